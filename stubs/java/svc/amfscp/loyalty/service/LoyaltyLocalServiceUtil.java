/*
 * An unlisted user gets an empty list; blank comma-separated entries are skipped; the list is
 * unmodifiable.
 */
package svc.amfscp.loyalty.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import svc.amfscp.loyalty.dto.PolicyDto;

/**
 * Stand-in for the loyalty service: a user's policies, in order, from loyalty.properties (userId=policy numbers).
 */
public class LoyaltyLocalServiceUtil {

    private static final Properties policies = new Properties();

    static {
        try (InputStream in = LoyaltyLocalServiceUtil.class.getResourceAsStream("/loyalty.properties")) {
            policies.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static List<PolicyDto> getPolicyByUserId(long userId) {
        return Arrays.stream(policies.getProperty(String.valueOf(userId), "").split(","))
                .filter(policyNumber -> !policyNumber.isBlank()).map(PolicyDto::new).toList();
    }

}
