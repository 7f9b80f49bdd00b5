/*
 * Builds one share tag change for a device under an account. The answer's data reuses
 * ShareTagJsonBean.Resp.DataBean, so it carries a tag name, a permission and a status.
 */
package cn.sylato.bean.json;

/**
 * Adds (status 1), renames (status 1 with new_name) or removes (status 2) a share tag.
 */
public class ShareTagAddJsonBean {
    private String uuid, uid, name, new_name, permission;
    /**
     * status stays 0 until set, and 0 is neither the add value nor the remove value.
     */
    private int status;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew_name(String new_name) {
        this.new_name = new_name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public class Resp {
        private ShareTagJsonBean.Resp.DataBean data;

        public ShareTagJsonBean.Resp.DataBean getData() {
            return data;
        }
    }
}
