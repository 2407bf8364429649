package svc.amfs.parameter.maintenance.service;

import svc.amfs.parameter.maintenance.model.ParameterMaintenance;

/**
 * Stand-in for the parameter maintenance service: a parameter of a group, the same for every site.
 */
public class ParameterMaintenanceLocalServiceUtil {

    public static ParameterMaintenance findByCode(long groupId, long scopeGroupId, String code) {
        String value = ParameterMaintenanceGroupLocalServiceUtil.parameters.getProperty(
                ParameterMaintenanceGroupLocalServiceUtil.groupCodes.get((int) groupId - 1) + "." + code);
        return value == null ? null : new ParameterMaintenance(value);
    }

}
