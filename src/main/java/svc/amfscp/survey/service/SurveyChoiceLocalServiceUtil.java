/*
 * Keeps survey choices in a static map for the life of the class, lists one survey's choices, and
 * replaces a survey's whole set of choices in one call.
 */
package svc.amfscp.survey.service;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import svc.amfscp.survey.dto.SurveyChoiceDto;
import svc.amfscp.survey.model.SurveyChoice;

/**
 * The choices of the surveys, kept by this module in memory.
 */
public class SurveyChoiceLocalServiceUtil {

    /**
     * Sorted by id, so getBySurveyId returns choices in ascending id order.
     */
    private static final Map<Long, SurveyChoice> choices = new ConcurrentSkipListMap<>();

    public static SurveyChoice createSurveyChoice(long surveyChoiceId) {
        return new SurveyChoice(surveyChoiceId);
    }

    public static List<SurveyChoice> getBySurveyId(long surveyId) {
        return ListUtil.filter(new ArrayList<>(choices.values()), choice -> choice.getSurveyId() == surveyId);
    }

    /**
     * Adds the choices with id 0, updates the others and removes the survey's choices that are not given.
     */
    public static void updateSurveyChoices(long surveyId, List<SurveyChoiceDto> dtos) {
        List<Long> kept = new ArrayList<>();
        for (SurveyChoiceDto dto : dtos) {
            SurveyChoice choice = choices.get(dto.surveyChoiceId());
            // An id that is unknown, or that belongs to another survey, gives a new choice with a
            // counter id, so choices never move between surveys. Example: survey 2 holds choices 1
            // and 5 and receives ids 1 and 0; choice 1 takes the new texts, a new choice such as 7
            // is added, and 5 is removed.
            if (choice == null || choice.getSurveyId() != surveyId) {
                choice = createSurveyChoice(CounterLocalServiceUtil.increment(SurveyChoice.class.getName()));
                choice.setSurveyId(surveyId);
            }
            choice.setChoice(dto.choice());
            choice.setChoiceEn(dto.choiceEn());
            choices.put(choice.getSurveyChoiceId(), choice);
            kept.add(choice.getSurveyChoiceId());
        }
        // Runs after the loop so that new ids are already in kept; an empty list removes every
        // choice of the survey.
        choices.values().removeIf(choice -> choice.getSurveyId() == surveyId && !kept.contains(choice.getSurveyChoiceId()));
    }

}
