/*
 * Id and texts of one choice, as updateSurveyChoices receives them.
 */
package svc.amfscp.survey.dto;

public record SurveyChoiceDto(long surveyChoiceId, String choice, String choiceEn) {
}
