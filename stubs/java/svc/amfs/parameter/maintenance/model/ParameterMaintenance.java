package svc.amfs.parameter.maintenance.model;

/**
 * Stand-in for the parameter maintenance service's parameter.
 */
public class ParameterMaintenance {

    private final String paramValue;

    public ParameterMaintenance(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getParamValue() {
        return paramValue;
    }

}
