package svc.amfs.parameter.maintenance.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;

/**
 * Stand-in for the parameter maintenance service: the parameters are read from parameters.properties
 * (GROUP_CODE.PARAM_CODE=value); a group's primary key is its place among the group codes, from 1.
 */
public class ParameterMaintenanceGroupLocalServiceUtil {

    static final Properties parameters = new Properties();

    static {
        try (InputStream in = ParameterMaintenanceGroupLocalServiceUtil.class.getResourceAsStream("/parameters.properties")) {
            parameters.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static final List<String> groupCodes = parameters.stringPropertyNames().stream()
            .map(key -> key.substring(0, key.indexOf('.'))).distinct().toList();

    public static ParameterMaintenanceGroup findByCode(String code) {
        return groupCodes.contains(code) ? new ParameterMaintenanceGroup(groupCodes.indexOf(code) + 1) : null;
    }

}
