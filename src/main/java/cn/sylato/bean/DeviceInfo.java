/*
 * A plain holder of a device's fields, read and written directly by other code. The full
 * constructor sets only identity, login, status text, snapshot, owner, role and permission fields;
 * the rest stay at zero, false or null until set.
 */
package cn.sylato.bean;

import android.graphics.Bitmap;

/**
 * A device's saved and reported state, as the lists, settings pages and the database read it.
 */
public class DeviceInfo {
    public long DBID;
    /**
     * Status (the text) and status (the int) are separate fields that differ only in case; setting
     * one leaves the other unchanged.
     */
    public String UID, UUID, nickName, viewAccount, viewPassword, Status;
    public String location, belong, iccid, permissions, role_name, lastVersion, firmwareVersion, ip, mac, model, vendor;
    public int status, owner, zoneid, familyId, modelNum, hardware_pkg, installmode, type;
    public int connect_count, device_connect_state, bind, dev_func, country, alexaStatus, alexaSupport, noAI;
    public int evMode, deviceType, defence, pir, plugOutDetect, reset, sleepMode, wifi, newMagic, downloadSd, localipaddr;
    public int fwVer, fwVer4G, fullFwVer, mcuVer, lastFwVer, uConWorkMode, uConWorkModeCur, uConWorkModeNew, firmwareVersionPrefix;
    public boolean online, offline, lineing, isPublic, isImport, is4GDevice, ShowTipsForFormatSDCard;
    public Bitmap snapshot;
    /**
     * Eight slots, all zero until set; each instance gets its own array.
     */
    public int[] function = new int[8];

    /**
     * Leaves every field at its Java default, except function, which still gets its array.
     */
    public DeviceInfo() {
    }

    public DeviceInfo(long dbId, String uid, String nickName, String uuid, String viewAccount, String viewPassword,
            String status, int eventNotification, int askFormatSdcard, Bitmap snapshot, int owner, String roleName,
            String permissions) {
        this.DBID = dbId;
        this.UID = uid;
        this.nickName = nickName;
        this.UUID = uuid;
        this.viewAccount = viewAccount;
        this.viewPassword = viewPassword;
        this.Status = status;
        this.snapshot = snapshot;
        this.owner = owner;
        this.role_name = roleName;
        this.permissions = permissions;
    }

    public void setDBID(long id) {
        DBID = id;
    }

    /** Cameras here have a single video channel. */
    public int getChannelIndex() {
        return 0;
    }
}
