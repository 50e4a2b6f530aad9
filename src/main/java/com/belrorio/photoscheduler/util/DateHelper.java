package com.belrorio.photoscheduler.util;

public class DateHelper {

    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }

    /**
     * A schedule may only start after the current date (both in ms since the epoch).
     */
    public static boolean isValidSchedulingDateStart(long currentDate, long schedulingDateStart) {
        return schedulingDateStart > currentDate;
    }
}
