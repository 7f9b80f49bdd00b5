/*
 * Request naming the uuid, zone, model and the current host, Wi-Fi and 4G firmware versions, with
 * a response that describes the newest image.
 */
package cn.sylato.bean.json;

/**
 * Asks the cloud for the newest firmware of a model.
 */
public class CheckVerJsonBean {
    private long uuid;
    private String model_num, host_version, wifi_version, version_4g;
    /**
     * zone_id is an int here, while FileInfo keeps its zone as text.
     */
    private int zone_id;

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setModel_num(String model_num) {
        this.model_num = model_num;
    }

    public void setHost_version(String host_version) {
        this.host_version = host_version;
    }

    public void setWifi_version(String wifi_version) {
        this.wifi_version = wifi_version;
    }

    public void setVersion_4g(String version_4g) {
        this.version_4g = version_4g;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public static class Result {
        private Data data;

        public Data getData() {
            return data;
        }

        /** version is "a.b.c.d"; filename is the download URL */
        public static class Data {
            /**
             * md5 and file_size describe the image at filename, so a download can be checked
             * against both.
             */
            private String version, dsc, md5, filename;
            /**
             * file_size is an int, so a size above 2147483647 bytes cannot be held.
             */
            private int file_type, file_size;

            public String getVersion() {
                return version;
            }

            public String getDsc() {
                return dsc;
            }

            public String getMd5() {
                return md5;
            }

            public String getfilename() {
                return filename;
            }

            public int getfile_type() {
                return file_type;
            }

            public int getfile_size() {
                return file_size;
            }
        }
    }
}
