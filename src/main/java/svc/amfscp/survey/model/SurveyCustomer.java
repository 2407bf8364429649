/*
 * One customer's submitted survey: who created and last changed it and when, their user name, and
 * one answer string per step, with a single field for step 4 and step 5 split into a main and a
 * sub answer. SurveyCustomerLocalServiceUtil stores it by id and finds a user's latest one through
 * createBy and createDate.
 */
package svc.amfscp.survey.model;

import java.io.Serializable;
import java.util.Date;

public class SurveyCustomer implements Serializable {

    private long surveyCustomerId;
    private long groupId;
    private long companyId;
    /**
     * User id that getByCreateBy matches to find this user's submissions.
     */
    private long createBy;
    private long modifiedBy;
    /**
     * getByCreateBy picks the latest of a user's records by this date, and its comparator cannot
     * take a null date, so set it before a user has two stored records. The test moves it eight
     * days back so that the user is offered the survey again.
     */
    private Date createDate;
    private Date modifiedDate;
    private String userName;
    private String step1Answer;
    private String step2Answer;
    private String step3Answer;
    private String step4Answer;
    private String step5Answer;
    private String step5SubAnswer;

    /**
     * Only the id is set; the other fields stay null or zero until their setters run.
     */
    public SurveyCustomer(long surveyCustomerId) {
        this.surveyCustomerId = surveyCustomerId;
    }

    public long getPrimaryKey() {
        return surveyCustomerId;
    }

    public long getSurveyCustomerId() {
        return surveyCustomerId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(long createBy) {
        this.createBy = createBy;
    }

    public void setModifiedBy(long modifiedBy) {
        this.modifiedBy = modifiedBy;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStep1Answer() {
        return step1Answer;
    }

    public void setStep1Answer(String step1Answer) {
        this.step1Answer = step1Answer;
    }

    public String getStep2Answer() {
        return step2Answer;
    }

    public void setStep2Answer(String step2Answer) {
        this.step2Answer = step2Answer;
    }

    public String getStep3Answer() {
        return step3Answer;
    }

    public void setStep3Answer(String step3Answer) {
        this.step3Answer = step3Answer;
    }

    public String getStep4Answer() {
        return step4Answer;
    }

    public void setStep4Answer(String step4Answer) {
        this.step4Answer = step4Answer;
    }

    public String getStep5Answer() {
        return step5Answer;
    }

    public void setStep5Answer(String step5Answer) {
        this.step5Answer = step5Answer;
    }

    public String getStep5SubAnswer() {
        return step5SubAnswer;
    }

    public void setStep5SubAnswer(String step5SubAnswer) {
        this.step5SubAnswer = step5SubAnswer;
    }

}
