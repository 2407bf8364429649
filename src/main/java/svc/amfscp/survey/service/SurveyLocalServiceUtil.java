/*
 * Stores surveys in a static map, lists them, finds the active ones of a step, saves a survey
 * together with its choices, and activates one survey per step. saveSurvey stores the survey and
 * then hands the choices to SurveyChoiceLocalServiceUtil under the same id. activeSurvey relies on
 * getByStepActive to find the other active surveys of the step.
 */
package svc.amfscp.survey.service;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.ListUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import svc.amfscp.survey.dto.SurveyChoiceDto;
import svc.amfscp.survey.model.Survey;

/**
 * The surveys, kept by this module in memory, in the order they were created.
 */
public class SurveyLocalServiceUtil {

    private static final Map<Long, Survey> surveys = new ConcurrentSkipListMap<>();

    public static Survey fetchSurvey(long surveyId) {
        return surveys.get(surveyId);
    }

    public static List<Survey> getSurveys(int start, int end) {
        return ListUtil.subList(new ArrayList<>(surveys.values()), start, end);
    }

    public static List<Survey> getByStepActive(String step, boolean active) {
        // Compares the stored step string, which saveSurvey takes exactly as given; a stored
        // survey with a null step would throw here.
        return ListUtil.filter(new ArrayList<>(surveys.values()), survey -> survey.getStep().equals(step) && survey.isActive() == active);
    }

    /**
     * Creates the survey when surveyId is 0, else updates it; its choices become exactly the given ones.
     */
    public static Survey saveSurvey(long surveyId, String step, String type, Map<Locale, String> question,
                                    List<SurveyChoiceDto> dtos, ServiceContext serviceContext) throws PortalException {
        Date now = new Date();
        Survey survey;
        if (surveyId == 0) {
            // New surveys start inactive until activeSurvey is called for them.
            survey = new Survey(CounterLocalServiceUtil.increment(Survey.class.getName()));
            survey.setCreateDate(now);
            survey.setModifiedDate(now);
        } else {
            // An unknown id throws before anything changes; the test expects failed-save-survey
            // for id 999.
            survey = getSurvey(surveyId);
            // Keeps modified times strictly rising: a save at 1000 ms after one stamped 1000 ms is
            // stamped 1001.
            survey.setModifiedDate(new Date(Math.max(now.getTime(), survey.getModifiedDate().getTime() + 1)));
        }
        survey.setStep(step);
        survey.setType(type);
        survey.setQuestionMap(question);
        surveys.put(survey.getSurveyId(), survey);
        SurveyChoiceLocalServiceUtil.updateSurveyChoices(survey.getSurveyId(), dtos);
        return survey;
    }

    /**
     * Makes the survey the only active one of its step.
     */
    public static Survey activeSurvey(long surveyId, ServiceContext serviceContext) throws PortalException {
        Survey survey = getSurvey(surveyId);
        // Deactivates every active survey of the step, including this one if it is already active,
        // and then activates it, so exactly one survey of the step stays active.
        for (Survey stepSurvey : getByStepActive(survey.getStep(), true)) {
            stepSurvey.setActive(false);
        }
        survey.setActive(true);
        return survey;
    }

    private static Survey getSurvey(long surveyId) throws PortalException {
        Survey survey = fetchSurvey(surveyId);
        if (survey == null) {
            throw new PortalException("No Survey exists with the primary key " + surveyId);
        }
        return survey;
    }

}
