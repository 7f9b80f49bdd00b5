// Stand-in for the othershe CalendarView library's DateBean (com.othershe.calendarview.bean).
package com.othershe.calendarview.bean;

public class DateBean {
    private int[] solar;

    public int[] getSolar() {
        return solar;
    }

    public void setSolar(int year, int month, int day) {
        this.solar = new int[]{year, month, day};
    }
}
