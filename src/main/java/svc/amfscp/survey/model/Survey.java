/*
 * Holds one survey question in memory: its step and answer type as strings, the question text per
 * locale, an active flag, and its create and modified times. SurveyLocalServiceUtil fills these in
 * saveSurvey and flips the flag in activeSurvey; the id is fixed at construction.
 */
package svc.amfscp.survey.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Survey implements Serializable {

    private long surveyId;
    private String step;
    private String type;
    /**
     * Keyed by locale; getQuestion gives null for a locale with no entry, and getQuestionMap hands
     * out this live map rather than a copy.
     */
    private Map<Locale, String> questionMap = new HashMap<>();
    private boolean active;
    private Date createDate;
    private Date modifiedDate;

    public Survey(long surveyId) {
        this.surveyId = surveyId;
    }

    public long getPrimaryKey() {
        return surveyId;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestion(Locale locale) {
        return questionMap.get(locale);
    }

    public Map<Locale, String> getQuestionMap() {
        return questionMap;
    }

    public void setQuestionMap(Map<Locale, String> questionMap) {
        // Copies the entries, so later changes to the caller's map do not reach this survey; a
        // null map throws.
        this.questionMap = new HashMap<>(questionMap);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

}
