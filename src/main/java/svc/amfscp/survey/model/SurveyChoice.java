/*
 * One answer option of a survey, with its text and its English text; it belongs to the survey
 * whose id surveyId holds, and its own id is fixed at construction.
 */
package svc.amfscp.survey.model;

import java.io.Serializable;

public class SurveyChoice implements Serializable {

    private long surveyChoiceId;
    /**
     * getBySurveyId and updateSurveyChoices select a survey's choices by this field.
     */
    private long surveyId;
    private String choice;
    private String choiceEn;

    public SurveyChoice(long surveyChoiceId) {
        this.surveyChoiceId = surveyChoiceId;
    }

    public long getSurveyChoiceId() {
        return surveyChoiceId;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(long surveyId) {
        this.surveyId = surveyId;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getChoiceEn() {
        return choiceEn;
    }

    public void setChoiceEn(String choiceEn) {
        this.choiceEn = choiceEn;
    }

}
