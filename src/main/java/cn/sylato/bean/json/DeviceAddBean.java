/*
 * Holds one request body for adding or removing a device. Values go in only through the setters
 * and nothing in the class reads them back. Any field left unset keeps the Java default: 0 for the
 * numbers, null for the strings, false for clear_cloud.
 */
package cn.sylato.bean.json;

/**
 * Body of the cloud's device add and delete calls (delete: friend_uuid unshares, clear_cloud
 * also drops the cloud recordings).
 */
public class DeviceAddBean {
    private long uuid;
    private String uid, dev_name, app, friend_name, friend_uuid, icc_id;
    private int owner, zone_id;
    private boolean clear_cloud;

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public void setFriend_uuid(String friend_uuid) {
        this.friend_uuid = friend_uuid;
    }

    public void setIcc_id(String icc_id) {
        this.icc_id = icc_id;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public void setClear_cloud(boolean clear_cloud) {
        this.clear_cloud = clear_cloud;
    }
}
