package api.common.amfscp.util;

import java.util.UUID;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

/**
 * Stand-in for the platform's CSRF helper: one token a signed-in session, made when first asked.
 */
public class CSRFValidationUtil {

    public static String authToken(PortletRequest request) {
        PortletSession session = request.getPortletSession();
        String authToken = (String) session.getAttribute("authToken", PortletSession.APPLICATION_SCOPE);
        if (authToken == null) {
            authToken = UUID.randomUUID().toString();
            session.setAttribute("authToken", authToken, PortletSession.APPLICATION_SCOPE);
        }
        return authToken;
    }

}
