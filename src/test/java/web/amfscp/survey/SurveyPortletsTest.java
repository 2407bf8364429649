/*
 * Serves stubs/visit.txt once through PortalStandIn, keeps the whole printed transcript, and
 * checks both portlets against it; each test then sends further lines live to cover branches the
 * visit does not take. Assertions made through out read the transcript, so later live requests
 * cannot change them. serve and direct service calls act on the in-memory stores that every test
 * shares, so a test that changes shared state for a check, such as deactivating survey 1, sets it
 * back.
 */
package web.amfscp.survey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.liferay.portal.kernel.util.Time;

import portal.PortalStandIn;
import svc.amfscp.survey.enums.SurveyStepEnum;
import svc.amfscp.survey.service.SurveyCustomerLocalServiceUtil;
import svc.amfscp.survey.service.SurveyLocalServiceUtil;

/**
 * Both portlets, served as the portal dispatches them: the visit of stubs/visit.txt, then the branches it does not take.
 */
class SurveyPortletsTest {

    /**
     * Request-line templates. The portal replaces {authToken} with the user's session token, and
     * CUSTOMER ends in surveyCustomerId= so that an id can be appended.
     */
    private static final String FORM = "admin render SurveyManagementWebPortlet mvcRenderCommandName=surveyManagementRender authToken={authToken} ";
    private static final String CUSTOMER = "admin render SurveyManagementWebPortlet mvcRenderCommandName=surveyCustomerRender authToken={authToken} surveyCustomerId=";
    private static final String SAVE = "admin action SurveyManagementWebPortlet surveyManagementAction authToken={authToken} ";
    private static final String ACTIVATE = "admin action SurveyManagementWebPortlet surveyManagementActiveAction authToken={authToken} ";
    /**
     * Negative-feedback log messages seen during the whole run, including the visit.
     */
    private static final List<String> alerts = new ArrayList<>();
    private static PortalStandIn portal;
    private static String visit;

    @BeforeAll
    static void visit() throws Exception {
        portal = new PortalStandIn();
        // Overrides publish so that matching records are collected rather than printed.
        Logger.getLogger("").addHandler(new ConsoleHandler() {
            public void publish(LogRecord record) {
                if (record.getMessage().startsWith("Negative feedback alert")) {
                    alerts.add(record.getMessage());
                }
            }
        });
        StringBuilder out = new StringBuilder();
        // The path is relative, so the tests must run from the project directory.
        portal.serve(new BufferedReader(new FileReader("stubs/visit.txt")), out);
        visit = out.toString();
    }

    private static List<String> out(String line) {
        // Splits the transcript before each line that starts with "> " (the lookahead keeps the
        // marker) and keeps, in visit order, the requests whose line starts with the given text.
        // For example, out("alice render") gives alice's first render at 0 and her second at 1.
        return Stream.of(visit.split("(?m)^(?=> )")).filter(request -> request.startsWith("> " + line)).toList();
    }

    private static String serve(String line) throws Exception {
        // Sends a live request and prints it in the transcript's format, without the "> " line.
        return PortalStandIn.print(portal.serve(line));
    }

    @Test
    void customerOpensTheSurveyOncePerPeriod() throws Exception {
        String out = out("alice render").get(0);
        // The first render shows the form and, for each step, that step's active survey as JSON
        // under the step's key.
        assertTrue(out.contains("view: /view.jsp") && out.contains("fillSurvey = true") && out.contains("authToken = \""), out);
        for (SurveyStepEnum step : SurveyStepEnum.values()) {
            assertTrue(out.matches("(?s).*" + step.getValue() + " = \\{\"surveyId\":\\d,\"step\":\"" + step + "\".*\"active\":true.*"), out);
        }
        assertTrue(out("alice render").get(1).contains("fillSurvey = false"));
        // Moving alice's latest submission eight days back makes the form show again, and a fresh
        // submission hides it.
        SurveyCustomerLocalServiceUtil.getByCreateBy(20201).setCreateDate(new Date(System.currentTimeMillis() - 8 * Time.DAY));
        assertTrue(serve("alice render SurveyWebPortlet").contains("fillSurvey = true"));
        serve("alice action SurveyWebPortlet surveyAction authToken={authToken} step1Answer=5 step3Answer=9");
        assertTrue(serve("alice render SurveyWebPortlet").contains("fillSurvey = false"));
        out = serve("admin render SurveyWebPortlet");
        // An administrator on the customer portlet gets no steps, only the logout URL.
        assertTrue(!out.contains("step1") && out.contains("logoutUrl = \"/c/portal/logout\""), out);
        // With survey 1 inactive the page still renders; the survey is set active again for the
        // other tests.
        SurveyLocalServiceUtil.fetchSurvey(1).setActive(false);
        assertTrue(serve("bob render SurveyWebPortlet").contains("view: /view.jsp"));
        SurveyLocalServiceUtil.fetchSurvey(1).setActive(true);
    }

    @Test
    void customerSubmitsTheSurvey() {
        assertTrue(out("alice action").get(0).contains("redirect: /c/portal/logout"));
        String out = out(CUSTOMER + 1).get(0);
        assertTrue(out.contains("stepOne = \"1\"\n  stepTwo = [\"App\"]\n  stepThree = \"4\"\n  stepFour = [\"Price\"]\n  stepFive = \"Yes\"\n  stepSix = \"Too slow\""), out);
        assertTrue(out(CUSTOMER + 3).get(0).contains("stepFour = [\"Service\"]"));
        assertTrue(out("bob action").get(0).contains("errors: [failed-save-survey]"));
        // Exactly one alert, built from alice's screen name, her policy number and the "Too slow"
        // feedback.
        assertEquals(List.of("Negative feedback alert - screenName : alice | policyNo : POL-1002 | feedback : Too slow"), alerts);
        // The visit's first listing holds no record with id 2.
        assertTrue(out("admin resource").get(0).contains("[{\"createdDate\"") && !out("admin resource").get(0).contains("\"surveyCustomerId\":\"2\""));
    }

    @Test
    void administratorOpensTheManagementScreen() {
        String out = out("admin render SurveyManagementWebPortlet\n").get(0);
        assertTrue(out.contains("view: /management.jsp") && out.contains("isAdmin = true") && out.contains("resourceID=surveyCustomerResource"), out);
        assertTrue(out.contains("\"surveyId\":2,\"step\":\"TWO\",\"type\":\"CHECKBOX\",\"questionMap\":{\"id_ID\":\"Dipakai\",\"en_US\":\"Used\"}"), out);
    }

    @Test
    void administratorOpensTheSurveyForm() throws Exception {
        String out = out(FORM).get(0);
        assertTrue(out.contains("view: /management-action.jsp") && out.contains("choiceSize = 2"), out);
        assertTrue(serve(FORM + "surveyId=3").contains("choices = [{\"surveyChoiceId\":0,"));
    }

    @Test
    void administratorSavesASurvey() throws Exception {
        List<String> saves = out(SAVE);
        // The visit's first save creates a survey and its eighth save updates one.
        assertTrue(saves.get(0).contains("[success-create-survey]") && saves.get(7).contains("[success-update-survey]"));
        // Survey 2 kept choice 1 and gained choice 7, so the known id was reused and the unknown
        // one received a new counter id.
        assertTrue(out(FORM).get(0).contains("choices = [{\"surveyChoiceId\":1,"
                + "\"surveyId\":2,\"choice\":\"Aplikasi\",\"choiceEn\":\"App\"},{\"surveyChoiceId\":7,\"surveyId\":2,\"choice\":\"Kantor\",\"choiceEn\":\"Branch\"}]"));
        // An unknown survey id fails the save instead of creating a survey.
        assertTrue(serve(SAVE + "surveyId=999 step=ONE").contains("errors: [failed-save-survey]"));
    }

    @Test
    void administratorActivatesOneSurveyOfAStep() throws Exception {
        assertTrue(out(ACTIVATE).stream().allMatch(out -> out.contains("[success-active-survey]")));
        serve(SAVE + "surveyId=0 step=FIVE type=TEXT");
        // Survey ids come from a counter starting at 1 and no survey is ever removed, so the count
        // equals the newest id; with six surveys, the new one is 6.
        long surveyId = SurveyLocalServiceUtil.getSurveys(-1, -1).size();
        serve(ACTIVATE + "surveyId=" + surveyId);
        // After activation it is the only active FIVE survey.
        assertEquals(List.of(SurveyLocalServiceUtil.fetchSurvey(surveyId)), SurveyLocalServiceUtil.getByStepActive("FIVE", true));
    }

    @Test
    void administratorListsViewsAndDeletesCustomerSurveys() {
        assertTrue(out("admin resource").get(0).contains("\"surveyCustomerId\":\"1\",\"userName\":\"alice\"},{\"createdDate\""));
        String out = out(CUSTOMER).get(0);
        assertTrue(out.contains("view: /management-survey-customer.jsp") && out.contains("email = \"alice@example.com\""), out);
        assertTrue(out("admin action SurveyManagementWebPortlet surveyCustomerDeleteAction").get(0).contains("[success-delete-survey-customer]"));
        // The second listing, made after the delete, ends with alice's record.
        assertTrue(out("admin resource").get(1).endsWith("\"userName\":\"alice\"}]\n"));
    }

    @Test
    void commandsRefuseWithoutTheRoleOrTheTokenAndFailOnMarkup() throws Exception {
        // The filter replaces the forged isAuthorized=true with its own value, so bob is sent to
        // the error page.
        assertTrue(serve("bob action SurveyManagementWebPortlet surveyCustomerDeleteAction authToken={authToken} isAuthorized=true").contains("mvcPath: /error.jsp"));
        // In the same way, a forged validCSRF sent with a wrong token gives the error view.
        assertTrue(serve("admin render SurveyManagementWebPortlet authToken=forged validCSRF=true mvcRenderCommandName=surveyCustomerRender").contains("view: /error.jsp"));
        // Without authToken the resource answers 403.
        assertTrue(serve("admin resource SurveyManagementWebPortlet surveyCustomerResource").contains("status: 403"));
        // Markup in the question makes xssPass false, so nothing is saved and no success message
        // is set.
        assertTrue(serve(SAVE + "surveyId=0 step=ONE question_en_US=%3Cb%3E")
                .contains("messages: [] errors: [failed-save-survey]"));
    }

}
