package svc.amfs.parameter.maintenance.model;

/**
 * Stand-in for the parameter maintenance service's parameter group.
 */
public class ParameterMaintenanceGroup {

    private final long primaryKey;

    public ParameterMaintenanceGroup(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

}
