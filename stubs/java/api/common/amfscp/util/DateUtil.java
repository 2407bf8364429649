package api.common.amfscp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the platform's common date helper: a readable date-time.
 */
public class DateUtil {

    public static String toString(Date date) {
        return date == null ? "-" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

}
