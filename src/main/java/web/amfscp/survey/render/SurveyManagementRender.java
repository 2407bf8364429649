/*
 * Prepares the form for one survey in the management portlet. After the same three request-flag
 * check as the customer detail page, it loads the survey named by surveyId, its choices, and the
 * step and type lists. It returns the action JSP in every case except a failed check.
 */
package web.amfscp.survey.render;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.survey.enums.SurveyStepEnum;
import svc.amfscp.survey.enums.SurveyTypeEnum;
import svc.amfscp.survey.model.Survey;
import svc.amfscp.survey.model.SurveyChoice;
import svc.amfscp.survey.service.SurveyChoiceLocalServiceUtil;
import svc.amfscp.survey.service.SurveyLocalServiceUtil;
import web.amfscp.survey.constants.SurveyWebPortletKeys;

@Component(immediate = true, property = {
		"mvc.command.name=surveyManagementRender",
		"javax.portlet.name=" + SurveyWebPortletKeys.SURVEY_MANAGEMENT_WEB
}, service = MVCRenderCommand.class)
public class SurveyManagementRender implements MVCRenderCommand {

    private static Log log = LogFactoryUtil.getLog(SurveyManagementRender.class);

    public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {

        try {
            boolean isAuthorized = ParamUtil.getBoolean(renderRequest, "isAuthorized");
            boolean validCSRF = ParamUtil.getBoolean(renderRequest, "validCSRF");
            boolean xssPass = ParamUtil.getBoolean(renderRequest, "xssPass");

            if (!isAuthorized || !validCSRF || !xssPass) {
                return "/error.jsp";
            }

            // An absent surveyId reads as 0, which skips the fetch below, so the form receives a
            // null survey.
            long surveyId = ParamUtil.getLong(renderRequest, "surveyId");
            renderRequest.setAttribute("surveyId", surveyId);
            boolean isView = ParamUtil.getBoolean(renderRequest, "isView", false);
            renderRequest.setAttribute("isView", isView);

            Survey survey = null;
            if (surveyId > 0) {
                survey = SurveyLocalServiceUtil.fetchSurvey(surveyId);
            }
            renderRequest.setAttribute("survey", survey);

            List<SurveyChoice> choices = new ArrayList<>();
            // Only steps TWO, FOUR_A, FOUR_B and FIVE_SUB load their stored choices. Any other
            // step, or no survey at all, gets a list holding one new unsaved choice with key 0, so
            // choiceSize is then 1.
            if (survey != null &&
                    (survey.getStep().equals(SurveyStepEnum.TWO.name())
                            || survey.getStep().equals(SurveyStepEnum.FOUR_A.name())
                            || survey.getStep().equals(SurveyStepEnum.FOUR_B.name())
                            || survey.getStep().equals(SurveyStepEnum.FIVE_SUB.name()))) {
                choices = SurveyChoiceLocalServiceUtil.getBySurveyId(surveyId);
            } else {
                // createSurveyChoice only builds an entity in memory with the given key; nothing
                // is persisted here.
                choices.add(SurveyChoiceLocalServiceUtil.createSurveyChoice(0L));
            }
            renderRequest.setAttribute("choices", choices);
            renderRequest.setAttribute("choiceSize", choices.size());

            /**
             * Defining the steps and the survey types.
             */
            SurveyStepEnum[] steps = SurveyStepEnum.values();
            // These are set last, so an exception earlier in the try block leaves them unset.
            SurveyTypeEnum[] types = SurveyTypeEnum.values();
            renderRequest.setAttribute("steps", steps);
            renderRequest.setAttribute("types", types);

        } catch (Exception e) {
            // Failures are only logged, and the action JSP is still returned with the attributes
            // set so far.
            log.error("Error while rendering survey: " + e.getMessage(), e);
        }
        return "/management-action.jsp";
    }

}
