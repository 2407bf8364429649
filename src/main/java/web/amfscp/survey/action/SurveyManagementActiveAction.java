/*
 * Activates one survey for the survey management portlet, under the command name
 * surveyManagementActiveAction. It makes the same isAuthorized, validCSRF and xssPass checks as
 * the other survey actions, sending a failed authorization or CSRF check to /error.jsp. It then
 * passes the survey id and a ServiceContext to SurveyLocalServiceUtil.activeSurvey, records the
 * returned survey in the audit trail as ACTIVE, and adds a success key. Any exception, including a
 * false xssPass, is logged and becomes the failed-active-survey session error.
 */
package web.amfscp.survey.action;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.survey.model.Survey;
import svc.amfscp.survey.service.SurveyLocalServiceUtil;

@Component(immediate = true, property = {
		"mvc.command.name=surveyManagementActiveAction",
		"javax.portlet.name=web_amfscp_survey_SurveyManagementWebPortlet"
}, service = MVCActionCommand.class)
public class SurveyManagementActiveAction extends BaseMVCActionCommand
{
	private static Log log = LogFactoryUtil.getLog(SurveyManagementActiveAction.class);

	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception
	{
		try {
			// This is built before the checks, so if it fails the failure goes through the catch
			// block.
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Survey.class.getName(), actionRequest);
			ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
			boolean isAuthorized = ParamUtil.getBoolean(actionRequest, "isAuthorized");
			boolean validCSRF = ParamUtil.getBoolean(actionRequest, "validCSRF");
			boolean xssPass = ParamUtil.getBoolean(actionRequest, "xssPass");
			
			if(!isAuthorized || !validCSRF) {
				log.error("surveyManagementActiveAction - isAuthorized : " + isAuthorized + " | validCSRF : " + validCSRF);
				actionResponse.getRenderParameters().setValue("mvcPath", "/error.jsp");
				return;
			}
			
			// Throwing here, rather than returning, sends a false xssPass to the catch block and
			// its session error.
			if(!xssPass) {
				PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
				String msg = LanguageUtil.format(portletConfig.getResourceBundle(themeDisplay.getLocale()), "xss-validation-not-pass", xssPass);
				throw new Exception(msg);
			}
			
			// A missing surveyId reads as 0 and is passed on unchanged.
			long surveyId = ParamUtil.getLong(actionRequest, "surveyId");
			
			// The audit entry records the survey exactly as activeSurvey returns it.
			Survey survey = SurveyLocalServiceUtil.activeSurvey(surveyId, serviceContext);
			
			String action = "ACTIVE";
			// The record key is the survey's primary key as a string.
			AuditTrailLocalServiceUtil.saveAuditTrail(actionRequest, Survey.class.getSimpleName(), String.valueOf(survey.getPrimaryKey()), survey, action);
			
			SessionMessages.add(actionRequest, "success-active-survey");
		}catch(Exception e) {
			log.error("Error while save survey: " + e.getMessage(), e);
			SessionErrors.add(actionRequest, "failed-active-survey");
		}
		
	}

}
