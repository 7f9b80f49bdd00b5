package cn.sylato.bean;

import java.util.List;

/**
 * One motion-detection time slot; a Task is a weekly plan of up to four slots.
 */
public class PirTime {
    public int startHour, startMin, endHour, endMin, valid;

    /**
     * Not static, so a Task can only be created through a PirTime instance.
     */
    public class Task {
        public int num;
        /** bit i stands for weekday i, Sunday first */
        public int day;
        public int valid;
        public List<PirTime> timeList;
    }
}
