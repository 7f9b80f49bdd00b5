/*
 * Holds the request and response shapes for device service queries. The outer object names an
 * account uuid and several device uids. Request targets one device and one service ident under a
 * token. Resp returns a message plus a list of device uid entries.
 */
package cn.sylato.bean.json;

import java.io.Serializable;
import java.util.List;

/**
 * The cloud services of the user's devices, and the free trial request of one service.
 */
public class DeviceServiceJsonBean {
    private long uuid;
    private String[] uid;

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setUid(String[] uid) {
        this.uid = uid;
    }

    public class Request {
        private String token, device_uid, service_ident;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setService_ident(String service_ident) {
            this.service_ident = service_ident;
        }
    }

    public static class Resp {
        private String msg;
        private List<DataBean> data;

        public String getMsg() {
            return msg;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * DataBean is the only Serializable class here, so its entries can go where Serializable
         * is required but Resp itself cannot.
         */
        public static class DataBean implements Serializable {
            private String uid;

            public String getUid() {
                return uid;
            }
        }
    }
}
