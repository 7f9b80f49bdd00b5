// Stand-in for the haibin CalendarView library (com.haibin.calendarview): a marked date.
package com.haibin.calendarview;

public class Calendar {
    int year, month, day;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
