package svc.amfscp.loyalty.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
        List<PolicyDto> list = new ArrayList<>();
        for (String policyNumber : policies.getProperty(String.valueOf(userId), "").split(",")) {
            if (!policyNumber.isBlank()) {
                list.add(new PolicyDto(policyNumber.trim()));
            }
        }
        return list;
    }

}
