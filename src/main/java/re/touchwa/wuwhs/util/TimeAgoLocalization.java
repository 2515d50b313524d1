/*
 * Translates an English relative-time phrase by swapping each known English fragment for the entry
 * at the same index of the TIME_AGO_STRINGS resource array.
 */
package re.touchwa.wuwhs.util;

import android.content.Context;

import re.touchwa.wuwhs.R;

public class TimeAgoLocalization {

    private static String AGO = "ago";
    private static String DAY = "a day";
    private static String DAYS = "days";
    private static String HOUR = "about an hour";
    private static String HOURS= "hours";
    private static String MINUTE = "about a minute";
    private static String MINUTES = "minutes";
    private static String MONTH = "about a month";
    private static String MONTHS = "months";
    private static String SECONDS = "less than a minute";
    private static String SUFFIX_FROM_NOW = "from now";
    private static String YEAR = "about a year";
    private static String YEARS = "years";

    // Order must match the R.array.TIME_AGO_STRINGS resource
    static String[] TIME_AGO = {AGO, DAY, DAYS, HOUR, HOURS, MINUTE, MINUTES, MONTH, MONTHS, SECONDS, SUFFIX_FROM_NOW, YEAR, YEARS};

    /**
     * Substrings are replaced in TIME_AGO order, so in '5 minutes ago' 'ago' becomes entry 0, then
     * 'minutes' becomes entry 6, while 'about a minute' is not matched by the 'minutes' key. The
     * resource array needs at least 13 entries.
     */
    public static String localizeTimeAgo(Context context, String timeAgoString) {

        String nTimeAgo = timeAgoString;

        String[] TRANSLATIONS = context.getResources().getStringArray(R.array.TIME_AGO_STRINGS);

        for (int i = 0; i<TIME_AGO.length; i++) {
            if(nTimeAgo.contains(TIME_AGO[i])) {
                nTimeAgo = nTimeAgo.replace(TIME_AGO[i], TRANSLATIONS[i]);
            }
        }

        return nTimeAgo;
    }
}
