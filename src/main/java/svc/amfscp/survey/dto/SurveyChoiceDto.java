package svc.amfscp.survey.dto;

public class SurveyChoiceDto {

    private final long surveyChoiceId;
    private final String choice;
    private final String choiceEn;

    public SurveyChoiceDto(long surveyChoiceId, String choice, String choiceEn) {
        this.surveyChoiceId = surveyChoiceId;
        this.choice = choice;
        this.choiceEn = choiceEn;
    }

    public long getSurveyChoiceId() {
        return surveyChoiceId;
    }

    public String getChoice() {
        return choice;
    }

    public String getChoiceEn() {
        return choiceEn;
    }

}
