package svc.amfscp.loyalty.dto;

/**
 * Stand-in for the loyalty service's policy.
 */
public class PolicyDto {

    private final String policyNumber;

    public PolicyDto(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

}
