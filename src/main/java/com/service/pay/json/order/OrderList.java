/*
 * Describes the order-history answer: data.list holds one entry per order, and Gson fills the
 * private fields that the getters read. Any level is null when the answer lacks it.
 */
package com.service.pay.json.order;

import java.io.Serializable;
import java.util.List;

/**
 * The orders of a device's services.
 */
public class OrderList implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * Null, not empty, when the answer has no list, so callers must check before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /** status "0" = unpaid */
        public static class ListBean implements Serializable {
            /**
             * Gson fills these only from matching JSON keys, so renaming a field silently leaves
             * it null or 0.
             */
            private String status, subject, trade_no;
            private double amount_usd, amount_cny;

            public String getStatus() {
                return status;
            }

            public String getSubject() {
                return subject;
            }

            public String getTrade_no() {
                return trade_no;
            }

            public double getAmount_usd() {
                return amount_usd;
            }

            public double getAmount_cny() {
                return amount_cny;
            }
        }
    }
}
