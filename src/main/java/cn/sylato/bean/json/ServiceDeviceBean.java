/*
 * Sends the account uuid with the devices held on the phone and reads back the account's devices
 * from the server. The request entries (the inner ListBean) can be set and carry an extra status
 * field. The response entries (Resp.DataBean.ListBean) can only be read and have no status. The
 * two ListBean classes share a simple name, so code must use the qualified name to pick one.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * The phone's devices sent to the cloud, answered with the devices bound to the account.
 */
public class ServiceDeviceBean {
    private String uuid;
    /**
     * The setter stores the caller's list reference as given, so later changes to that list show
     * up here.
     */
    private List<ListBean> list;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** status: 1 = only on the server, 2 = on the phone and the server */
    public class ListBean {
        /**
         * Unlike the other strings, share_tag has a setter but no getter in this class.
         */
        private String uid, dev_name, icc_id, share_tag;
        /**
         * status stays 0 until set, and 0 is neither of the two documented values.
         */
        private int owner, zone_id, status;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getDev_name() {
            return dev_name;
        }

        public void setDev_name(String dev_name) {
            this.dev_name = dev_name;
        }

        public String getIcc_id() {
            return icc_id;
        }

        public void setIcc_id(String icc_id) {
            this.icc_id = icc_id;
        }

        public void setShare_tag(String share_tag) {
            this.share_tag = share_tag;
        }

        public int getOwner() {
            return owner;
        }

        public void setOwner(int owner) {
            this.owner = owner;
        }

        public int getZone_id() {
            return zone_id;
        }

        public void setZone_id(int zone_id) {
            this.zone_id = zone_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * This static ListBean is a separate type from the request ListBean above, so a value
             * of one cannot be assigned to the other.
             */
            public static class ListBean {
                private String uid, dev_name, icc_id, share_tag;
                private int owner, zone_id;

                public String getUid() {
                    return uid;
                }

                public String getDev_name() {
                    return dev_name;
                }

                public String getIcc_id() {
                    return icc_id;
                }

                public String getShare_tag() {
                    return share_tag;
                }

                public int getOwner() {
                    return owner;
                }

                public int getZone_id() {
                    return zone_id;
                }
            }
        }
    }
}
