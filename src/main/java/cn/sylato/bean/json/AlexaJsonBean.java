/*
 * Groups the request and response shapes of the voice-service calls as inner classes. None of them
 * is static, so building one with new needs an enclosing instance, as in new AlexaJsonBean().new
 * Alexa().
 */
package cn.sylato.bean.json;

/**
 * Alexa service of a device: Alexa asks for its id and end time, AlexaUst reports that the
 * device took them.
 */
public class AlexaJsonBean {

    public class Alexa {
        private String device_uid, token;

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Resp is nested inside Alexa, so its full name is AlexaJsonBean.Alexa.Resp, and it also
         * needs an enclosing instance.
         */
        public class Resp {
            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public class DataBean {
                private String alexa_id;
                private int timestamp_end;

                public String getAlexa_id() {
                    return alexa_id;
                }

                public int getTimestamp_end() {
                    return timestamp_end;
                }
            }
        }
    }

    /**
     * AlexaUst carries the same two fields as Alexa but has no response type of its own.
     */
    public class AlexaUst {
        private String device_uid, token;

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
