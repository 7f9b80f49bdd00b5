package cn.sylato.bean.json;

/**
 * Body of the cloud's device edit calls (name, or time zone offset and DST flag).
 */
public class DeviceEditBean {
    private String uuid, uid, dev_name;
    /**
     * Both stay 0 unless set, so an edit that only renames still carries zeros here.
     */
    private int enable_dst, time_diff;

    /**
     * uuid is a String here, while DeviceAddBean holds it as a long.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public void setEnable_dst(int enable_dst) {
        this.enable_dst = enable_dst;
    }

    public void setTime_diff(int time_diff) {
        this.time_diff = time_diff;
    }

    public class Result {
    }
}
