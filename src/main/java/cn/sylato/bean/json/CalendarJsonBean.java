/*
 * Request and result for asking which days of a month hold recordings; the request names the
 * device, the month and a token.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * The days of a month ("Y-M") that hold cloud recordings of a device.
 */
public class CalendarJsonBean {
    private String token, date, device_uid;
    private int time_diff;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    /**
     * Sent as set; CloudList in CloudSaveListJsonBean carries a field with the same name.
     */
    public void setTime_diff(int time_diff) {
        this.time_diff = time_diff;
    }

    public static class Result {
        private int code;
        private Data data;

        public int getCode() {
            return code;
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            private List<String> days;

            /**
             * The days come back as strings, and the list is null if the reply had none.
             */
            public List<String> getDays() {
                return days;
            }
        }
    }
}
