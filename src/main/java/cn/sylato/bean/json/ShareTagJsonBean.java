/*
 * Requests the share tags of one device by account uuid and device uid. Resp lists them, and each
 * DataBean holds a name, a permission string and a status.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * The share tags (named permission sets) of a device.
 */
public class ShareTagJsonBean {
    private String uuid, uid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public class Resp {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        /**
         * ShareTagAddJsonBean.Resp also uses this type for its data, so changing its fields
         * changes what both answers read. status has a getter but no setter.
         */
        public class DataBean {
            private String name, permission;
            private int status;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPermission() {
                return permission;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
