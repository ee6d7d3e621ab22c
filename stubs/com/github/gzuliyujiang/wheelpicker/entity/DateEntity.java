// Stand-in for the unserved AndroidPicker WheelPicker library (com.github.gzuliyujiang.wheelpicker.entity.DateEntity):
// a year / month (1-12) / day value.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

/**
 * Holds a year, month and day; today() reads the current date from Calendar and shifts its
 * zero-based month to 1-12.
 */
public class DateEntity {

    private int year;
    private int month;
    private int day;

    public static DateEntity today() {
        Calendar calendar = Calendar.getInstance();
        DateEntity entity = new DateEntity();
        entity.setYear(calendar.get(Calendar.YEAR));
        entity.setMonth(calendar.get(Calendar.MONTH) + 1);
        entity.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        return entity;
    }

    /** Today's date the given number of years ahead. */
    public static DateEntity yearOnFuture(int years) {
        DateEntity entity = today();
        entity.setYear(entity.getYear() + years);
        return entity;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
