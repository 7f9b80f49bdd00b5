/*
 * Two request shapes, one for listing cloud recordings page by page and one for deleting them.
 * Both are non-static inner classes and need an enclosing instance to be constructed. CloudList
 * names the uuid, any number of device uids, a timestamp array, the page and a time difference.
 * Its Result carries a total count and the entries of that page.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * One page of the cloud recordings of some devices in a time window, and the deletion of
 * recordings.
 */
public class CloudSaveListJsonBean {

    public class CloudList {
        private long uuid;
        /**
         * An array, so one request can cover several devices; an empty array names none.
         */
        private String[] device_uid;
        private int[] timestamp;
        private int page, time_diff;

        public void setUuid(long uuid) {
            this.uuid = uuid;
        }

        public void setDevice_uid(String[] device_uid) {
            this.device_uid = device_uid;
        }

        public void setTimestamp(int[] timestamp) {
            this.timestamp = timestamp;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setTime_diff(int time_diff) {
            this.time_diff = time_diff;
        }

        /**
         * Result is an inner class of CloudList, so building it or its nested classes by hand
         * needs a CloudList instance.
         */
        public class Result {
            private Data data;

            public Data getData() {
                return data;
            }

            public class Data {
                private Count count;
                private List<DataList> dataList;

                public Count getCount() {
                    return count;
                }

                /**
                 * Null when the reply for the page carries no list.
                 */
                public List<DataList> getDataList() {
                    return dataList;
                }

                public class Count {
                    private int total;

                    public int getTotal() {
                        return total;
                    }
                }

                public class DataList {
                    /**
                     * Both id and guid identify an entry, and DeleteCloud takes arrays of each;
                     * event_time is an int.
                     */
                    private int id, status, type, cloud, event_time;
                    /**
                     * bucket_name, end_point and zoneId match the storage fields that FileInfo
                     * holds.
                     */
                    private String guid, device_uid, img, zoneId, bucket_name, end_point;

                    public int getId() {
                        return id;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public int getType() {
                        return type;
                    }

                    public int getCloud() {
                        return cloud;
                    }

                    public int getEvent_time() {
                        return event_time;
                    }

                    public String getGuid() {
                        return guid;
                    }

                    public String getDevice_uid() {
                        return device_uid;
                    }

                    public String getImg() {
                        return img;
                    }

                    public String getZoneId() {
                        return zoneId;
                    }

                    public String getBucket_name() {
                        return bucket_name;
                    }

                    public String getEnd_point() {
                        return end_point;
                    }
                }
            }
        }
    }

    public class DeleteCloud {
        private long uuid;
        /**
         * Unlike CloudList, the delete request also carries a token.
         */
        private String token;
        private int type;
        /**
         * id and guid are arrays, so one request can delete several recordings.
         */
        private int[] id;
        private String[] guid;

        public void setUuid(long uuid) {
            this.uuid = uuid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setId(int[] id) {
            this.id = id;
        }

        public void setGuid(String[] guid) {
            this.guid = guid;
        }
    }
}
