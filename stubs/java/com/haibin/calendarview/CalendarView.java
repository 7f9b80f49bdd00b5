// Stand-in for the haibin CalendarView library (com.haibin.calendarview, early 1.x): a month grid with marked dates.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.List;

public class CalendarView extends View {

    public interface OnDateChangeListener {
        void onDateChange(int year, int month, int day, String lunar, String scheme);

        void onYearChange(int year);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, String lunar, String scheme);
    }

    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final java.util.Calendar shown = java.util.Calendar.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekDays = DateFormatSymbols.getInstance().getShortWeekdays();
    private int selectedDay;
    private List<Calendar> schemeDates;
    private OnDateChangeListener dateChangeListener;
    private OnDateSelectedListener dateSelectedListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown.set(java.util.Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        dateChangeListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setSchemeDate(List<Calendar> dates) {
        schemeDates = dates;
        invalidate();
    }

    /** Shows the given month, counted from January of the current year (13 is next January). */
    public void scrollToMonth(int month) {
        int oldYear = shown.get(java.util.Calendar.YEAR);
        shown.set(getCurYear(), month - 1, 1);
        selectedDay = 0;
        invalidate();
        int year = shown.get(java.util.Calendar.YEAR);
        if (dateChangeListener != null) {
            if (year != oldYear) {
                dateChangeListener.onYearChange(year);
            }
            // The lunar and scheme arguments are always null here, for both listeners, whereas the
            // library passes the day's lunar text and its marked scheme.
            dateChangeListener.onDateChange(year, shown.get(java.util.Calendar.MONTH) + 1, 1, null, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
    }

    private int firstCell() {
        return shown.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private boolean isScheme(int day) {
        if (schemeDates != null) {
            for (Calendar c : schemeDates) {
                if (c.year == shown.get(java.util.Calendar.YEAR) && c.month == shown.get(java.util.Calendar.MONTH) + 1 && c.day == day) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = getHeight() / 7f;
        paint.setTextSize(ch * 0.4f);
        for (int i = 0; i < 7; i++) {
            paint.setColor(Color.GRAY);
            canvas.drawText(weekDays[i + 1], cw * (i + 0.5f), ch * 0.65f, paint);
        }
        int days = shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = firstCell() + day - 1;
            float cx = cw * (cell % 7 + 0.5f), cy = ch * (cell / 7 + 1.5f);
            if (day == selectedDay) {
                paint.setColor(0xff3f8ef5);
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.45f, paint);
            }
            paint.setColor(day == selectedDay ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(day), cx, cy + ch * 0.15f, paint);
            if (isScheme(day)) {
                paint.setColor(Color.RED);
                canvas.drawCircle(cx, cy + ch * 0.32f, ch * 0.06f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
            int day = row * 7 + (int) (event.getX() / (getWidth() / 7f)) - firstCell() + 1;
            if (row >= 0 && day >= 1 && day <= shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
                selectedDay = day;
                invalidate();
                if (dateSelectedListener != null) {
                    dateSelectedListener.onDateSelected(shown.get(java.util.Calendar.YEAR), shown.get(java.util.Calendar.MONTH) + 1, day, null, null);
                }
            }
        }
        return true;
    }
}
