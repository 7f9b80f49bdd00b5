/*
 * Request, identified by uuid and uid, and response for the plan of a 4G SIM: batch, dates, data
 * amounts, supplier and a package link.
 */
package cn.sylato.bean.json;

import com.google.gson.annotations.SerializedName;

/**
 * The data plan of a 4G device's SIM card.
 */
public class Card4GInfo {
    private long uuid;
    private String uid;

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /**
             * The dates arrive as text and are not parsed here.
             */
            private String batch, activated_at, expired_at, package_url;
            /**
             * import is a Java keyword, so the field is named importX, and Gson maps the "import"
             * key onto it; without the annotation, the flag would stay false.
             */
            @SerializedName("import")
            private boolean importX;
            /**
             * data_left is a double while data_total and data_used are floats, and the left value
             * is taken from the reply, not computed from the other two.
             */
            private double data_left;
            private float data_total, data_used;
            private int supplier;

            public String getBatch() {
                return batch;
            }

            public boolean isImportX() {
                return importX;
            }

            public String getActivated_at() {
                return activated_at;
            }

            public String getExpired_at() {
                return expired_at;
            }

            public double getData_left() {
                return data_left;
            }

            public float getData_total() {
                return data_total;
            }

            public float getData_used() {
                return data_used;
            }

            public String getPackage_url() {
                return package_url;
            }

            public int getSupplier() {
                return supplier;
            }
        }
    }
}
