/*
 * Saves a customer's answers to a five-step survey as a new SurveyCustomer row, under the command
 * name surveyAction on the survey portlet. After the flag checks, it reads each step's answers,
 * builds the entity with a counter-issued id, scope group, company, user and one shared timestamp,
 * and persists it. When the first answer is "1", it looks up the user's policies and sends a
 * negative feedback alert with the last policy number and the step 5 text. It then records a
 * CREATE audit entry and redirects to /c/portal/logout.
 */
package web.amfscp.survey.action;

import api.impl.amfscp.SalesforceFeedbackAlertUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Date;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;
import svc.amfscp.survey.model.SurveyCustomer;
import svc.amfscp.survey.service.SurveyCustomerLocalServiceUtil;

@Component(immediate = true, property = {
		"mvc.command.name=surveyAction",
		"javax.portlet.name=web_amfscp_survey_SurveyWebPortlet"
}, service = MVCActionCommand.class)
public class SurveyWebAction extends BaseMVCActionCommand
{
	private static Log log = LogFactoryUtil.getLog(SurveyWebAction.class);

	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception
	{
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			// This user supplies the id for the policy lookup and the screen name for the feedback
			// alert.
			User user = themeDisplay.getUser();
			
			boolean isAuthorized = ParamUtil.getBoolean(actionRequest, "isAuthorized");
			boolean validCSRF = ParamUtil.getBoolean(actionRequest, "validCSRF");
			boolean xssPass = ParamUtil.getBoolean(actionRequest, "xssPass");
			
			// If either flag is false, the render goes to /error.jsp before any answer is read or
			// saved.
			if(!isAuthorized || !validCSRF) {
				log.error("surveyAction - isAuthorized : " + isAuthorized + " | validCSRF : " + validCSRF);
				actionResponse.getRenderParameters().setValue("mvcPath", "/error.jsp");
				return;
			}
			
			if(!xssPass) {
				PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
				String msg = LanguageUtil.format(portletConfig.getResourceBundle(themeDisplay.getLocale()), "xss-validation-not-pass", xssPass);
				throw new Exception(msg);
			}
			
			// Try create survey
			String step1Answer = ParamUtil.getString(actionRequest, "step1Answer");
			// The checkbox steps arrive as arrays of checked values. They are later joined with
			// StringUtil.merge into one comma-separated string per step.
			String[] step2Check = ParamUtil.getStringValues(actionRequest, "step2Check");
			String step3Answer = ParamUtil.getString(actionRequest, "step3Answer");
			String[] step4aCheck = ParamUtil.getStringValues(actionRequest, "step4aCheck");
			String[] step4bCheck = ParamUtil.getStringValues(actionRequest, "step4bCheck");
			String step5Answer = ParamUtil.getString(actionRequest, "step5Answer");
			// The step 5 sub-answer comes from the parameter named step5Radio.
			String step5SubAnswer = ParamUtil.getString(actionRequest, "step5Radio");
			
			// The counter is keyed by the SurveyCustomer class name, so ids follow one sequence
			// for this entity.
			long surveyCustomerId = CounterLocalServiceUtil.increment(SurveyCustomer.class.getName());
			
			// This only builds an unsaved entity carrying the id; nothing is stored until
			// updateSurveyCustomer below.
			SurveyCustomer surveyCustomer = SurveyCustomerLocalServiceUtil.createSurveyCustomer(surveyCustomerId);
			surveyCustomer.setGroupId(themeDisplay.getScopeGroupId());
			surveyCustomer.setCompanyId(themeDisplay.getCompanyId());
			surveyCustomer.setCreateBy(themeDisplay.getUserId());
			surveyCustomer.setModifiedBy(themeDisplay.getUserId());
			// A single Date is used so that the create and modified timestamps match exactly.
			Date now = new Date();
			surveyCustomer.setCreateDate(now);
			surveyCustomer.setModifiedDate(now);
			surveyCustomer.setUserName(themeDisplay.getUser().getScreenName());
			// Step 1
			surveyCustomer.setStep1Answer(step1Answer);
			// Step 2
			surveyCustomer.setStep2Answer(StringUtil.merge(step2Check));
			// Step 3
			surveyCustomer.setStep3Answer(step3Answer);
			// Step 4
			if(Long.valueOf(step3Answer) > 7) {
				// Step 3 is parsed as a number, and a value above 7, for example "9", stores the
				// step 4a checks. A non-numeric or empty step3Answer makes Long.valueOf throw
				// before the entity is saved.
				surveyCustomer.setStep4Answer(StringUtil.merge(step4aCheck));
			}else {
				// A value of 7 or below, for example "3", stores the step 4b checks. Only one of
				// the two sets is kept.
				surveyCustomer.setStep4Answer(StringUtil.merge(step4bCheck));
			}
			// Step 5
			surveyCustomer.setStep5Answer(step5Answer);
			surveyCustomer.setStep5SubAnswer(step5SubAnswer);
			
			// The entity is persisted here, and the returned instance replaces the local one for
			// the audit entry.
			surveyCustomer = SurveyCustomerLocalServiceUtil.updateSurveyCustomer(surveyCustomer);
			
			if(Validator.isNotNull(step1Answer) && step1Answer.equals("1")) {
				List<PolicyDto> list = LoyaltyLocalServiceUtil.getPolicyByUserId(user.getUserId());
				String policyNo = "";
				// With no policies, policyNo stays an empty string and the alert is still sent.
				if(list != null && !list.isEmpty()) {
					// The last element of the returned list supplies the policy number.
					PolicyDto policy = list.get(list.size() - 1);
					policyNo = policy.getPolicyNumber();
				}
				// This runs after the row is saved. If it throws, the row stays, but no audit
				// entry or redirect happens and failed-save-survey is added.
				SalesforceFeedbackAlertUtil.sendNegativeFeedback(user.getScreenName(), policyNo, step5Answer);
			}
			
			String action = "CREATE";
			AuditTrailLocalServiceUtil.saveAuditTrail(actionRequest, SurveyCustomer.class.getSimpleName(), String.valueOf(surveyCustomer.getPrimaryKey()), surveyCustomer, action);
			
			// The redirect to logout happens only on success; failures stay on the portlet with a
			// session error.
			actionResponse.sendRedirect("/c/portal/logout");
		}catch(Exception e) {
			log.error("Error while save survey customer: " + e.getMessage(), e);
			SessionErrors.add(actionRequest, "failed-save-survey");
		}
		
	}

}
