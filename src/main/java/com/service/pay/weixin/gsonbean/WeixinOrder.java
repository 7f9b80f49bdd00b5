/*
 * Works in two directions: the caller sets token and order_id for the request, and reads the
 * answer's prepay fields through getData, which stays null until something fills data. The nested
 * Data class has getters only and keeps every field as a string, the timestamp too. Data is itself
 * serializable so that the whole object can be serialized.
 */
package com.service.pay.weixin.gsonbean;

import java.io.Serializable;

/**
 * Asks for a WeChat order, and the signed prepay data that WeChat Pay needs.
 */
public class WeixinOrder implements Serializable {
    private String token;
    private int order_id;
    private Data data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String appid, partnerid, prepayid, pkg, noncestr, timestamp, sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPkg() {
            return pkg;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
