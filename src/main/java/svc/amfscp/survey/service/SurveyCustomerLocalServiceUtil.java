/*
 * Keeps customer surveys in a static map sorted by id and offers store, fetch, delete, paged
 * listing and a lookup of a user's latest submission.
 */
package svc.amfscp.survey.service;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.util.ListUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import svc.amfscp.survey.model.SurveyCustomer;

/**
 * The surveys the customers filled in, kept by this module in memory.
 */
public class SurveyCustomerLocalServiceUtil {

    private static final Map<Long, SurveyCustomer> surveyCustomers = new ConcurrentSkipListMap<>();

    public static SurveyCustomer createSurveyCustomer(long surveyCustomerId) {
        return new SurveyCustomer(surveyCustomerId);
    }

    /**
     * Inserts or replaces by id and returns the same object.
     */
    public static SurveyCustomer updateSurveyCustomer(SurveyCustomer surveyCustomer) {
        surveyCustomers.put(surveyCustomer.getSurveyCustomerId(), surveyCustomer);
        return surveyCustomer;
    }

    public static SurveyCustomer fetchSurveyCustomer(long surveyCustomerId) {
        return surveyCustomers.get(surveyCustomerId);
    }

    /**
     * Unlike fetchSurveyCustomer, a missing id throws PortalException here instead of giving null.
     */
    public static SurveyCustomer deleteSurveyCustomer(long surveyCustomerId) throws PortalException {
        SurveyCustomer surveyCustomer = surveyCustomers.remove(surveyCustomerId);
        if (surveyCustomer == null) {
            throw new PortalException("No SurveyCustomer exists with the primary key " + surveyCustomerId);
        }
        return surveyCustomer;
    }

    public static List<SurveyCustomer> getSurveyCustomers(int start, int end) {
        // Copies the values in id order; the resource passes -1, -1, which Liferay's ListUtil
        // treats as the whole list.
        return ListUtil.subList(new ArrayList<>(surveyCustomers.values()), start, end);
    }

    /**
     * The user's latest survey, or null.
     */
    public static SurveyCustomer getByCreateBy(long userId) {
        // On equal createDates the record with the lower id wins, because the stream runs in id
        // order and max keeps the first of two equal elements.
        return surveyCustomers.values().stream().filter(surveyCustomer -> surveyCustomer.getCreateBy() == userId)
                .max(Comparator.comparing(SurveyCustomer::getCreateDate)).orElse(null);
    }

}
