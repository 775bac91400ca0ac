package com.share.validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions between the server's year-month-day text and the date shown on screen.
 */
public class TimeAndDateValidation {

    private static final String SERVER_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy";

    private static Date parse(String dateStr, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setLenient(false);
        return dateFormat.parse(dateStr.trim());
    }

    private static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /** Year-month-day, padded or not ("2026-1-5"), to the display date ("05 Jan 2026"). */
    public static String convertDateStrType2(String dateStr) {
        try {
            return format(parse(dateStr, "yyyy-M-d"), DISPLAY_FORMAT);
        } catch (Exception e) {
            return dateStr;
        }
    }

    /** The display date ("05 Jan 2026") back to yyyy-MM-dd; year-month-day comes back padded. */
    public static String convertDateStrType1(String dateStr) {
        try {
            return format(parse(dateStr, DISPLAY_FORMAT), SERVER_FORMAT);
        } catch (Exception e) {
            try {
                return format(parse(dateStr, "yyyy-M-d"), SERVER_FORMAT);
            } catch (Exception ex) {
                return dateStr;
            }
        }
    }

    /** Days from departure to arrival (both year-month-day): negative when arrival is before. */
    public static long getDifferenceTime(String arrivalDateStr, String departureDateStr) {
        try {
            long diff = parse(arrivalDateStr, "yyyy-M-d").getTime() - parse(departureDateStr, "yyyy-M-d").getTime();
            return Math.round(diff / (24 * 60 * 60 * 1000.0));
        } catch (ParseException e) {
            return -1;
        }
    }
}
