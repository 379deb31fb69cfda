/*
 * Converts a date string between two SimpleDateFormat patterns using the default locale and time
 * zone. If the input does not parse with fromFormat, the original string is returned unchanged.
 */
package com.solvenix.wrcore.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public abstract class DateFormatUtil {

    public static String reformatDate(String date, String fromFormat, String toFormat) {
        DateFormat reader = new SimpleDateFormat(fromFormat);
        DateFormat writer = new SimpleDateFormat(toFormat);
        try {
            date=writer.format(reader.parse(date));
        }
        catch (ParseException ignored) { }
        return date;
    }
}
