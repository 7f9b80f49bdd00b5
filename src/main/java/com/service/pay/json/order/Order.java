/*
 * One class serves as both request and answer: the setters fill the fields Gson sends, and the
 * getters read code, msg and data from an answer parsed into the same type. Serializable lets an
 * order be put in an Intent extra or a Bundle.
 */
package com.service.pay.json.order;

import java.io.Serializable;

/**
 * Places an order (or asks for the order history); the answer carries the trade.
 */
public class Order implements Serializable {
    private String sp_id, uid;
    /**
     * Primitives are always serialized, so an unset uuid goes out as 0 and iap as false.
     */
    private long uuid;
    private int service;
    private boolean iap;
    /**
     * Null in a request, so Gson's default leaves them out of the JSON; they are filled only when
     * an answer is parsed.
     */
    private String code, msg;
    private Data data;

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setService(int service) {
        this.service = service;
    }

    public void setIap(boolean iap) {
        this.iap = iap;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String trade_no;
        private double amount_usd, amount_cny;

        public String getTrade_no() {
            return trade_no;
        }

        public double getamount_usd() {
            return amount_usd;
        }

        public double getamount_cny() {
            return amount_cny;
        }
    }
}
