package api.impl.amfscp;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

/**
 * Stand-in for the Salesforce CRM alert: it logs the alert; no Salesforce is called.
 */
public class SalesforceFeedbackAlertUtil {

    private static Log log = LogFactoryUtil.getLog(SalesforceFeedbackAlertUtil.class);

    public static void sendNegativeFeedback(String screenName, String policyNo, String feedback) {
        log.info("Negative feedback alert - screenName : " + screenName + " | policyNo : " + policyNo + " | feedback : " + feedback);
    }

}
