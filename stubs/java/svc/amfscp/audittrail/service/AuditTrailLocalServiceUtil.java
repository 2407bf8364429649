/*
 * Serializes the object to JSON with a fresh Jackson mapper per call; serialization errors reach
 * the caller.
 */
package svc.amfscp.audittrail.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.util.Date;

import javax.portlet.PortletRequest;

/**
 * Stand-in for the platform's audit trail service: it logs the record.
 */
public class AuditTrailLocalServiceUtil {

    private static Log log = LogFactoryUtil.getLog(AuditTrailLocalServiceUtil.class);

    public static void saveAuditTrail(PortletRequest request, String className, String classPK, Object object, String action) throws JsonProcessingException {
        log.info("Audit trail - user : " + request.getRemoteUser() + " | time : " + new Date() + " | class : " + className
                + " | classPK : " + classPK + " | action : " + action + " | object : " + new ObjectMapper().writeValueAsString(object));
    }

}
