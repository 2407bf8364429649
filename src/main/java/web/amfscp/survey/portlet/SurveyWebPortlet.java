/*
 * Renders the customer-facing survey. Only users with the Customer role get the survey steps, a
 * CSRF token and a fillSurvey flag; every user gets the isCustomer flag and the logout path. Each
 * of the seven steps resolves to the first active survey for that step and is cached in the
 * portlet session under the step's value, so later renders in the same session skip the lookup.
 * fillSurvey compares the whole days since the user's SurveyCustomer record was created with a
 * period read from parameter maintenance, which defaults to 7.
 */
package web.amfscp.survey.portlet;

import api.common.amfscp.util.CSRFValidationUtil;

import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Time;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfs.parameter.maintenance.model.ParameterMaintenance;
import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceGroupLocalServiceUtil;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceLocalServiceUtil;
import svc.amfscp.survey.enums.SurveyStepEnum;
import svc.amfscp.survey.model.Survey;
import svc.amfscp.survey.model.SurveyCustomer;
import svc.amfscp.survey.service.SurveyCustomerLocalServiceUtil;
import svc.amfscp.survey.service.SurveyLocalServiceUtil;
import web.amfscp.survey.constants.SurveyWebPortletKeys;

@Component(immediate = true, property = {
        "com.liferay.portlet.display-category=AMFSCP Survey",
        "com.liferay.portlet.header-portlet-css=/css/main.css",
        "com.liferay.portlet.instanceable=true",
        "javax.portlet.display-name=Survey Web",
        "javax.portlet.init-param.template-path=/",
        "javax.portlet.init-param.view-template=/view.jsp",
        "javax.portlet.name=" + SurveyWebPortletKeys.SURVEY_WEB,
        "javax.portlet.resource-bundle=content.Language",
        "javax.portlet.version=3.0",
        "javax.portlet.security-role-ref=power-user,user"
}, service = Portlet.class)
public class SurveyWebPortlet extends MVCPortlet {

    /**
     * Indicates to the portlet container the content fragment for the current request.
     */
    @Override
    public void render(RenderRequest renderRequest,
                       RenderResponse renderResponse) throws IOException, PortletException {
        /**
         * Defining the isCustomer flag.
         */
        boolean isCustomer = renderRequest.isUserInRole(SurveyWebPortletKeys.ROLE_CUSTOMER);
        // This is set for every user, non-customers included, so the view can branch on it;
        // everything inside the if block is customer-only.
        renderRequest.setAttribute(SurveyWebPortletKeys.IS_CUSTOMER, isCustomer);
        if (isCustomer) {
            /**
             * Getting the theme display.
             */
            ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);

            /**
             * Getting the portlet session.
             */
            PortletSession session = renderRequest.getPortletSession();

            /**
             * Defining the active steps for the survey, cached in the portlet session.
             */
            Survey step1 = (Survey) session.getAttribute(SurveyStepEnum.ONE.getValue());
            // A null from the session means the step is not cached yet, so the service is queried.
            // When no active survey exists, the stored null reads back as absent and the lookup
            // repeats on every render.
            if (step1 == null) {
                // Only the first active survey for the step is used; the query takes the enum's
                // name() while the session key uses its getValue().
                step1 = SurveyLocalServiceUtil.getByStepActive(SurveyStepEnum.ONE.name(), true).stream().findFirst().orElse(null);
                session.setAttribute(SurveyStepEnum.ONE.getValue(), step1);
            }
            Survey step2 = (Survey) session.getAttribute(SurveyStepEnum.TWO.getValue());
            if (step2 == null) {
                step2 = SurveyLocalServiceUtil.getByStepActive(SurveyStepEnum.TWO.name(), true).stream().findFirst().orElse(null);
                session.setAttribute(SurveyStepEnum.TWO.getValue(), step2);
            }

            Survey step3 = (Survey) session.getAttribute(SurveyStepEnum.THREE.getValue());
            if (step3 == null) {
                step3 = SurveyLocalServiceUtil.getByStepActive(SurveyStepEnum.THREE.name(), true).stream().findFirst().orElse(null);
                session.setAttribute(SurveyStepEnum.THREE.getValue(), step3);
            }

            Survey step4a = (Survey) session.getAttribute(SurveyStepEnum.FOUR_A.getValue());
            if (step4a == null) {
                step4a = SurveyLocalServiceUtil.getByStepActive(SurveyStepEnum.FOUR_A.name(), true).stream().findFirst().orElse(null);
                session.setAttribute(SurveyStepEnum.FOUR_A.getValue(), step4a);
            }

            Survey step4b = (Survey) session.getAttribute(SurveyStepEnum.FOUR_B.getValue());
            if (step4b == null) {
                step4b = SurveyLocalServiceUtil.getByStepActive(SurveyStepEnum.FOUR_B.name(), true).stream().findFirst().orElse(null);
                session.setAttribute(SurveyStepEnum.FOUR_B.getValue(), step4b);
            }

            Survey step5sub = (Survey) session.getAttribute(SurveyStepEnum.FIVE_SUB.getValue());
            if (step5sub == null) {
                // Unlike the other steps this uses get(0): an empty result throws, the exception
                // is caught, and the step ends up null, just as findFirst().orElse(null) would
                // give.
                try {
                    step5sub = SurveyLocalServiceUtil.getByStepActive(SurveyStepEnum.FIVE_SUB.name(), true).get(0);
                } catch (Exception e) {
                    step5sub = null;
                }
                session.setAttribute(SurveyStepEnum.FIVE_SUB.getValue(), step5sub);
            }

            Survey step5 = (Survey) session.getAttribute(SurveyStepEnum.FIVE.getValue());
            if (step5 == null) {
                step5 = SurveyLocalServiceUtil.getByStepActive(SurveyStepEnum.FIVE.name(), true).stream().findFirst().orElse(null);
                session.setAttribute(SurveyStepEnum.FIVE.getValue(), step5);
            }

            // The cached Survey objects are reused for the rest of the portlet session, so changes
            // to an active survey are not picked up until the session attribute is replaced or the
            // session ends.
            renderRequest.setAttribute("step1", step1);
            renderRequest.setAttribute("step2", step2);
            renderRequest.setAttribute("step3", step3);
            renderRequest.setAttribute("step4a", step4a);
            renderRequest.setAttribute("step4b", step4b);
            renderRequest.setAttribute("step5sub", step5sub);
            renderRequest.setAttribute("step5", step5);
            renderRequest.setAttribute("locale", renderRequest.getLocale());

            /**
             * Defining the AuthToken.
             */
            String authToken = CSRFValidationUtil.authToken(renderRequest);
            renderRequest.setAttribute("authToken", authToken);

            /**
             * Defining the validation for the survey period and get the survey customer of the user.
             */
            SurveyCustomer surveyCustomer = SurveyCustomerLocalServiceUtil.getByCreateBy(themeDisplay.getUserId());
            // The record found above is the one created by the logged-in user's ID; its create
            // date is the start of the waiting period.
            if (surveyCustomer != null) {
                /**
                 * Defining the days since the last survey, with a default period of 7 days.
                 */
                Date lastSurvey = surveyCustomer.getCreateDate();
                Calendar now = Calendar.getInstance();
                Calendar last = Calendar.getInstance();
                last.setTime(lastSurvey);
                // Milliseconds between now and the create date are integer-divided by Time.DAY
                // into whole elapsed days, dropping any partial day: 7 days 23 hours gives 7, and
                // 8 days 1 hour gives 8.
                long diff = now.getTimeInMillis() - last.getTimeInMillis();
                diff = diff / Time.DAY;
                // This default holds when the group or the parameter is missing. fillSurvey is
                // true only when the elapsed days strictly exceed the period, so with 7 the survey
                // reopens once 8 whole days have passed, not at 7.
                long period = 7;

                /**
                 * Getting the period from Parameter Maintenance.
                 */
                ParameterMaintenanceGroup group = ParameterMaintenanceGroupLocalServiceUtil.findByCode(SurveyWebPortletKeys.PARAM_GROUP_SURVEY);
                if (group != null) {
                    // The parameter is looked up inside the SURVEY_CUSTOMER group and scoped to
                    // the current site's group ID, so each site can set its own period.
                    ParameterMaintenance param = ParameterMaintenanceLocalServiceUtil.findByCode(
                            group.getPrimaryKey(), themeDisplay.getScopeGroupId(), SurveyWebPortletKeys.PARAM_SURVEY_PERIOD);
                    if (param != null) {
                        // The stored value must parse as a long; otherwise Long.parseLong throws
                        // NumberFormatException, which this method does not catch.
                        period = Long.parseLong(param.getParamValue());
                    }
                }
                // Defining the validation of days.
                renderRequest.setAttribute("fillSurvey", diff > period);
            } else {
                // Allow survey if there is no survey that created before.
                renderRequest.setAttribute("fillSurvey", true);
            }
        }
        /** Defining the logout url */
        renderRequest.setAttribute("logoutUrl", SurveyWebPortletKeys.LOGOUT_URL);
        // The logout path is set for customers and non-customers alike before the view template is
        // included.
        super.render(renderRequest, renderResponse);
    }

}
