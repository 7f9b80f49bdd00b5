/*
 * Groups the request and response shapes for device status and device list calls. The outer object
 * names an account uuid and several device uids, and Resp answers with DataBean entries that each
 * pair a uid with a status. DeviceList is the paged list request. Its Result, DData and DList
 * classes follow the nesting of the list answer, one DList per listed device.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Online status of the user's devices, and (DeviceList) the account's device list.
 */
public class DeviceListJsonBean {
    private long uuid;
    /**
     * uid is an array, so one request can name several devices at once.
     */
    private String[] uid;

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setUid(String[] uid) {
        this.uid = uid;
    }

    /**
     * DeviceList is a non-static inner class, so code can create one only from an existing outer
     * instance, as outer.new DeviceList().
     */
    public class DeviceList {
        private String token;
        /**
         * page and type stay 0 until set.
         */
        private int page, type;

        public void setToken(String token) {
            this.token = token;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setType(int type) {
            this.type = type;
        }

        public class Result {
            private DData data;

            public DData getData() {
                return data;
            }

            public class DData {
                private List<DList> list;

                /**
                 * Returns the stored list reference itself, so changes made through it change this
                 * object. It stays null unless something fills the field.
                 */
                public List<DList> getList() {
                    return list;
                }

                public class DList {
                    private String device_uid, name, cam_user, cam_pwd, location, belong, model_num;
                    private int zone_id, family;

                    public String getDevice_uid() {
                        return device_uid;
                    }

                    public String getName() {
                        return name;
                    }

                    public String getCam_user() {
                        return cam_user;
                    }

                    public String getCam_pwd() {
                        return cam_pwd;
                    }

                    public String getLocation() {
                        return location;
                    }

                    public String getBelong() {
                        return belong;
                    }

                    public String getModel_num() {
                        return model_num;
                    }

                    public int getZone_id() {
                        return zone_id;
                    }

                    public int getFamily() {
                        return family;
                    }
                }
            }
        }
    }

    /**
     * Resp and its DataBean are static, unlike DeviceList and its Result, so they can be created
     * without an enclosing instance.
     */
    public static class Resp {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String uid;
            private int status;

            public String getUid() {
                return uid;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
