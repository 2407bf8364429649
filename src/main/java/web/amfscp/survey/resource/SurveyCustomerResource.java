/*
 * Serves the management portlet's surveyCustomerResource as a JSON array of every stored customer
 * survey in id order, each with its id, user name and formatted creation date. It reads the three
 * flags that SurveyPortletFilter computes and answers 403 with no body unless all three are true.
 */
package web.amfscp.survey.resource;

import api.common.amfscp.util.DateUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.survey.model.SurveyCustomer;
import svc.amfscp.survey.service.SurveyCustomerLocalServiceUtil;
import web.amfscp.survey.constants.SurveyWebPortletKeys;

@Component(immediate = true, property = {
		"mvc.command.name=surveyCustomerResource",
		"javax.portlet.name=" + SurveyWebPortletKeys.SURVEY_MANAGEMENT_WEB
}, service = MVCResourceCommand.class)
public class SurveyCustomerResource implements MVCResourceCommand {

    private static Log log = LogFactoryUtil.getLog(SurveyCustomerResource.class);

    public boolean serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {

        try {
            // ParamUtil gives false for a missing value, so a request that did not pass through
            // the filter is refused.
            boolean isAuthorized = ParamUtil.getBoolean(resourceRequest, "isAuthorized");
            boolean validCSRF = ParamUtil.getBoolean(resourceRequest, "validCSRF");
            boolean xssPass = ParamUtil.getBoolean(resourceRequest, "xssPass");

            // A refused request still returns true, with status 403 and no body written.
            if (!isAuthorized || !validCSRF || !xssPass) {
                resourceResponse.setStatus(403);
                return true;
            }

            JSONArray surveyCustomers = JSONFactoryUtil.createJSONArray();
            // -1, -1 asks for every record.
            for (SurveyCustomer surveyCustomer : SurveyCustomerLocalServiceUtil.getSurveyCustomers(-1, -1)) {
                // The key is createdDate, not createDate; the test looks for it under this name.
                surveyCustomers.put(JSONFactoryUtil.createJSONObject()
                        .put("surveyCustomerId", surveyCustomer.getSurveyCustomerId())
                        .put("userName", surveyCustomer.getUserName())
                        .put("createdDate", DateUtil.toString(surveyCustomer.getCreateDate())));
            }
            resourceResponse.setContentType("application/json");
            resourceResponse.getWriter().write(surveyCustomers.toString());
        } catch (Exception e) {
            // Any failure is only logged; the command still returns true, and the response keeps
            // whatever status and body it already had.
            log.error("Error while serving survey customers: " + e.getMessage(), e);
        }
        return true;
    }

}
