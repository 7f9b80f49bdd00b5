/*
 * Wraps one event record, ListBean. Every field of ListBean can be read and written through it,
 * except type.
 */
package cn.sylato.bean.json;

/**
 * Push events as the local push log keeps them.
 */
public class OamPushAckBean {

    /**
     * ListBean is non-static, so code can create one only from an enclosing OamPushAckBean
     * instance.
     */
    public class ListBean {
        /**
         * type has a getter but no setter, so this class can read it but never assign it.
         */
        private String device_uid, type, account, uuid;
        /**
         * event_time and channel are ints that stay 0 until set.
         */
        private int event_time, channel;

        public String getDevice_uid() {
            return device_uid;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public String getType() {
            return type;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getEvent_time() {
            return event_time;
        }

        public void setEvent_time(int event_time) {
            this.event_time = event_time;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }
    }
}
