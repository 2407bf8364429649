/*
 * Runs before every action, render and resource request of the two survey portlets and computes
 * three "true"/"false" values: whether the user has the role this portlet needs, whether the
 * authToken parameter equals the session's token, and whether no parameter value looks like
 * markup. Each doFilter computes them once from the unwrapped request. It then passes down the
 * chain a wrapper whose getParameter gives the computed value for those three names, so a value
 * the client sends under the same name is not seen through getParameter. Any other name reads
 * through to the original.
 */
package web.amfscp.survey.filter;

import api.common.amfscp.util.CSRFValidationUtil;

import com.liferay.portal.kernel.util.JavaConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.filter.ActionFilter;
import javax.portlet.filter.ActionRequestWrapper;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.FilterConfig;
import javax.portlet.filter.PortletFilter;
import javax.portlet.filter.RenderFilter;
import javax.portlet.filter.RenderRequestWrapper;
import javax.portlet.filter.ResourceFilter;
import javax.portlet.filter.ResourceRequestWrapper;

import org.osgi.service.component.annotations.Component;

import web.amfscp.survey.constants.SurveyWebPortletKeys;

/**
 * Works out isAuthorized, validCSRF and xssPass on the server; the commands read them as request parameters.
 */
@Component(immediate = true, property = {
        "javax.portlet.name=" + SurveyWebPortletKeys.SURVEY_WEB,
        "javax.portlet.name=" + SurveyWebPortletKeys.SURVEY_MANAGEMENT_WEB
}, service = PortletFilter.class)
public class SurveyPortletFilter implements ActionFilter, RenderFilter, ResourceFilter {

    // Case-insensitive: "<" with optional spaces and then a letter, "/", "!" or "?", or the text
    // "javascript:". "<b>" and "< div" match; "3<5" and "a < 5" do not.
    private static final Pattern MARKUP = Pattern.compile("(?i)<\\s*[a-z/!?]|javascript:");

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ActionRequest request, ActionResponse response, FilterChain chain) throws IOException, PortletException {
        Map<String, String> flags = flags(request);
        chain.doFilter(new ActionRequestWrapper(request) {
            @Override
            public String getParameter(String name) {
                // Names other than the three fall through to the original request parameters.
                return flags.getOrDefault(name, super.getParameter(name));
            }
        }, response);
    }

    @Override
    public void doFilter(RenderRequest request, RenderResponse response, FilterChain chain) throws IOException, PortletException {
        Map<String, String> flags = flags(request);
        chain.doFilter(new RenderRequestWrapper(request) {
            @Override
            public String getParameter(String name) {
                return flags.getOrDefault(name, super.getParameter(name));
            }
        }, response);
    }

    @Override
    public void doFilter(ResourceRequest request, ResourceResponse response, FilterChain chain) throws IOException, PortletException {
        Map<String, String> flags = flags(request);
        chain.doFilter(new ResourceRequestWrapper(request) {
            @Override
            public String getParameter(String name) {
                return flags.getOrDefault(name, super.getParameter(name));
            }
        }, response);
    }

    private Map<String, String> flags(PortletRequest request) {
        PortletConfig portletConfig = (PortletConfig) request.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
        // The management portlet needs the administrator role and the other portlet needs the
        // customer role.
        String role = SurveyWebPortletKeys.SURVEY_MANAGEMENT_WEB.equals(portletConfig.getPortletName())
                ? SurveyWebPortletKeys.ROLE_ADMINISTRATOR : SurveyWebPortletKeys.ROLE_CUSTOMER;
        Map<String, String> flags = new HashMap<>();
        flags.put("isAuthorized", String.valueOf(request.isUserInRole(role)));
        // A request without authToken compares the token with null and gets "false".
        flags.put("validCSRF", String.valueOf(CSRFValidationUtil.authToken(request).equals(request.getParameter("authToken"))));
        // Scans every value of every parameter, including authToken and any submitted flag names;
        // null values are skipped, and a single match makes the flag "false" for the whole
        // request, as with question_en_US=<b>.
        flags.put("xssPass", String.valueOf(request.getParameterMap().values().stream()
                .flatMap(Arrays::stream).noneMatch(value -> value != null && MARKUP.matcher(value).find())));
        return flags;
    }

}
