/*
 * Asks for one device uid under an account uuid, and reads back a list whose entries hold only a
 * user uuid.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * The users a device is shared with.
 */
public class ShareJsonBean {
    private long uuid;
    private String uid;

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Resp and DataBean are non-static, so each needs an enclosing instance to be created in code.
     */
    public class Resp {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public class DataBean {
            private String uuid;

            public String getUuid() {
                return uuid;
            }
        }
    }
}
