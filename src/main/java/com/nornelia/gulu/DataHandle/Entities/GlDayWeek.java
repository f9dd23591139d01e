/*
 * Pairs a date string with its weekday number as read from the data.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlDayWeek {

    private String date;
    private int weekday;

    public String getDate() { return date; }
    public int getWeekday() { return weekday; }
}
