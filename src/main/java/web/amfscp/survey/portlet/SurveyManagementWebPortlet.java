/*
 * Renders the survey management view. Before handing off to the MVCPortlet view template, render
 * puts every survey, the step and type enum values, an admin flag, tab-selection flags and a
 * resource URL into request attributes. One CSRF token is made per render and shared between the
 * authToken attribute and the resource URL's parameters, so both carry the same value. The
 * surveyManagementRender and surveyCustomerRender command components register under this portlet's
 * name and serve its other pages.
 */
package web.amfscp.survey.portlet;

import api.common.amfscp.util.CSRFValidationUtil;

import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceURL;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.survey.enums.SurveyStepEnum;
import svc.amfscp.survey.enums.SurveyTypeEnum;
import svc.amfscp.survey.model.Survey;
import svc.amfscp.survey.service.SurveyLocalServiceUtil;
import web.amfscp.survey.constants.SurveyWebPortletKeys;

@Component(immediate = true, property = {
        "com.liferay.portlet.display-category=AMFSCP Survey",
        "com.liferay.portlet.header-portlet-css=/css/main.css",
        "com.liferay.portlet.instanceable=true",
        "javax.portlet.display-name=Survey Management Web",
        "javax.portlet.init-param.template-path=/",
        "javax.portlet.init-param.view-template=/management.jsp",
        "javax.portlet.name=" + SurveyWebPortletKeys.SURVEY_MANAGEMENT_WEB,
        "javax.portlet.resource-bundle=content.Language",
        "javax.portlet.version=3.0",
        "javax.portlet.security-role-ref=power-user,user"
}, service = Portlet.class)
public class SurveyManagementWebPortlet extends MVCPortlet {

    /**
     * Indicates to the portlet container the content fragment for the current request.
     */
    @Override
    public void render(RenderRequest renderRequest,
                       RenderResponse renderResponse) throws IOException, PortletException {

        /**
         * Defining the steps and the survey types.
         */
        SurveyStepEnum[] steps = SurveyStepEnum.values();
        // values() returns the constants in declaration order, and the view receives them in that
        // order.
        SurveyTypeEnum[] types = SurveyTypeEnum.values();
        renderRequest.setAttribute("steps", steps);
        renderRequest.setAttribute("types", types);

        /**
         * Getting all the existing surveys.
         */
        List<Survey> surveys = SurveyLocalServiceUtil.getSurveys(-1, -1);
        // With -1 as both start and end no paging is applied, so the whole table is loaded on
        // every render of this view.
        renderRequest.setAttribute("surveys", surveys);

        /**
         * Defining the AuthToken.
         */
        String authToken = CSRFValidationUtil.authToken(renderRequest);
        renderRequest.setAttribute("authToken", authToken);

        /**
         * Defining the isAdministrator flag.
         */
        boolean isAdministrator = renderRequest.isUserInRole(SurveyWebPortletKeys.ROLE_ADMINISTRATOR);
        renderRequest.setAttribute(SurveyWebPortletKeys.IS_ADMINISTRATOR, isAdministrator);

        /**
         * Defining the flag for tab of survey and survey customer.
         */
        renderRequest.setAttribute("tabSurvey", ParamUtil.getBoolean(renderRequest, "tabSurvey", true));
        // With no request parameters the survey tab is selected and the survey-customer tab is
        // not; passing either boolean parameter overrides its default.
        renderRequest.setAttribute("tabSurveyCustomer", ParamUtil.getBoolean(renderRequest, "tabSurveyCustomer", false));

        /**
         * Getting the theme display.
         */
        ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
        /**
         * Defining the resource url for a particular resource id and parameters.
         */
        ResourceURL resourceUrl = PortletURLFactoryUtil.create(
                renderRequest, PortalUtil.getPortletId(renderRequest), themeDisplay.getPlid(), PortletRequest.RESOURCE_PHASE);
        // The URL targets this portlet instance on the current page (plid) in the resource phase
        // and names the resource by ID; the token set below travels with it as a resource
        // parameter.
        resourceUrl.setResourceID("surveyCustomerResource");
        resourceUrl.getResourceParameters().setValue("authToken", authToken);
        renderRequest.setAttribute("resourceUrl", resourceUrl.toString());

        // All attributes must be set before this call, because MVCPortlet includes the view
        // template here and the JSP reads them then.
        super.render(renderRequest, renderResponse);

    }

}
