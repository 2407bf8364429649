/*
 * Prepares the read-only page for one customer's survey answers in the management portlet, chosen
 * by the surveyCustomerId parameter. The request must carry true isAuthorized, validCSRF and
 * xssPass parameters, or the error page is returned. Otherwise the record's creator email, its
 * formatted dates and its answers become request attributes for the detail JSP.
 */
package web.amfscp.survey.render;

import api.common.amfscp.util.DateUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.survey.model.SurveyCustomer;
import svc.amfscp.survey.service.SurveyCustomerLocalServiceUtil;
import web.amfscp.survey.constants.SurveyWebPortletKeys;

@Component(immediate = true, property = {
		"mvc.command.name=surveyCustomerRender",
		"javax.portlet.name=" + SurveyWebPortletKeys.SURVEY_MANAGEMENT_WEB
}, service = MVCRenderCommand.class)
public class SurveyCustomerRender implements MVCRenderCommand {

    private static Log log = LogFactoryUtil.getLog(SurveyCustomerRender.class);

    public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {

        try {
            boolean isAuthorized = ParamUtil.getBoolean(renderRequest, "isAuthorized");
            boolean validCSRF = ParamUtil.getBoolean(renderRequest, "validCSRF");
            boolean xssPass = ParamUtil.getBoolean(renderRequest, "xssPass");

            // ParamUtil.getBoolean gives false for an absent or unparsable parameter, so leaving
            // out any one of the three flags routes to the error page.
            if (!isAuthorized || !validCSRF || !xssPass) {
                return "/error.jsp";
            }

            long surveyCustomerId = ParamUtil.getLong(renderRequest, "surveyCustomerId");
            SurveyCustomer surveyCustomer = SurveyCustomerLocalServiceUtil.fetchSurveyCustomer(surveyCustomerId);
            if (surveyCustomer != null) {
                // The email comes from the portal user whose ID is stored as the record's creator;
                // when no such user exists, a dash is shown.
                User user = UserLocalServiceUtil.fetchUser(surveyCustomer.getCreateBy());
                if (user != null) {
                    renderRequest.setAttribute("email", user.getEmailAddress());
                } else {
                    renderRequest.setAttribute("email", "-");
                }
                renderRequest.setAttribute("createdDate", DateUtil.toString(surveyCustomer.getCreateDate()));
                renderRequest.setAttribute("modifiedDate", DateUtil.toString(surveyCustomer.getModifiedDate()));
                renderRequest.setAttribute("stepOne", surveyCustomer.getStep1Answer());
                // Steps two and four hold comma-separated answers that are split into arrays, so
                // "A,B" becomes ["A", "B"]. The names shift after step four: stepFive gets the
                // step 5 sub answer and stepSix the step 5 answer.
                renderRequest.setAttribute("stepTwo", surveyCustomer.getStep2Answer().split(","));
                renderRequest.setAttribute("stepThree", surveyCustomer.getStep3Answer());
                renderRequest.setAttribute("stepFour", surveyCustomer.getStep4Answer().split(","));
                renderRequest.setAttribute("stepFive", surveyCustomer.getStep5SubAnswer());
                renderRequest.setAttribute("stepSix", surveyCustomer.getStep5Answer());
            }
        } catch (Exception e) {
            // Any failure is only logged, and the detail JSP is still returned with whatever
            // attributes were set before it. An unknown ID likewise yields the JSP with none of
            // them set.
            log.error("Error while rendering survey customer: " + e.getMessage(), e);
        }
        return "/management-survey-customer.jsp";
    }

}
