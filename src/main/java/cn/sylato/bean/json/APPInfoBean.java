/*
 * Request body for registering an install, with its nested response type. The request side has
 * only setters and the response side only getters. The private field names follow the same
 * underscore style as the Gson-mapped beans in this package.
 */
package cn.sylato.bean.json;

/**
 * Registers this install (push tokens, brand, notice type) with the cloud; a new install gets
 * its uuid back.
 */
public class APPInfoBean {
    /**
     * uuid is a long, as is the uuid the response returns; narrowing either to an int would cut
     * off large values.
     */
    private long uuid;
    /**
     * Each token_ and regid_ field holds the id for one push channel and stays null unless set;
     * brand and notice_type are sent with them.
     */
    private String client_id, token_hw, regid_oppo, token_fcm, regid_jg, regid_xm, brand;
    private int notice_type;

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setToken_hw(String token_hw) {
        this.token_hw = token_hw;
    }

    public void setRegid_oppo(String regid_oppo) {
        this.regid_oppo = regid_oppo;
    }

    public void setToken_fcm(String token_fcm) {
        this.token_fcm = token_fcm;
    }

    public void setRegid_jg(String regid_jg) {
        this.regid_jg = regid_jg;
    }

    public void setRegid_xm(String regid_xm) {
        this.regid_xm = regid_xm;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setNotice_type(int notice_type) {
        this.notice_type = notice_type;
    }

    public static class Resp {
        /**
         * code is the status number from the reply; data stays null when the reply carries none.
         */
        private int code;
        private Data data;

        public int getCode() {
            return code;
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            private long uuid;
            private int update_time;

            public long getUuid() {
                return uuid;
            }

            public int getUpdate_time() {
                return update_time;
            }
        }
    }
}
