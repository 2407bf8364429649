/*
 * Holds the shared string keys: portlet names used by the components, role names checked with
 * isUserInRole, request attribute names, parameter-maintenance codes and the portal logout path.
 */
package web.amfscp.survey.constants;

public class SurveyWebPortletKeys {

    public static final String SURVEY_WEB = "web_amfscp_survey_SurveyWebPortlet";

    public static final String SURVEY_MANAGEMENT_WEB = "web_amfscp_survey_SurveyManagementWebPortlet";

    public static final String ROLE_ADMINISTRATOR = "Administrator";

    public static final String ROLE_CUSTOMER = "Customer";

    public static final String IS_ADMINISTRATOR = "isAdmin";

	public static final String IS_CUSTOMER = "isCustomer";
    
    /**
     * Group and parameter codes that are looked up to override the default 7-day survey period.
     */
    public static final String PARAM_GROUP_SURVEY = "SURVEY_CUSTOMER";

    public static final String PARAM_SURVEY_PERIOD = "SURVEY_PERIOD";

    public static final String LOGOUT_URL = "/c/portal/logout";

}
