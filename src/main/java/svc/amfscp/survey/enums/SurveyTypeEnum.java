package svc.amfscp.survey.enums;

/**
 * The kinds of answer a survey step takes.
 */
public enum SurveyTypeEnum {

    /**
     * Survey.type stores the constant's name as a plain string, as in CHECKBOX.
     */
    RATING, CHECKBOX, SCORE, RADIO, TEXT

}
