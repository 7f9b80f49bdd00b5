/*
 * Describes friend entries that are only read: each Friend has its account, uid, id, status and
 * is_orig flag, plus a list of ShareDevices. Both classes are static and have getters only, so
 * their values cannot be set through this code.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * A friend of the account and the devices shared with them.
 */
public class FriendJsonBean {

    public static class Friend {
        private String friend_account, friend_uid;
        private int id, status, is_orig;
        private List<ShareDevices> share_devices;

        public String getFriend_account() {
            return friend_account;
        }

        public String getFriend_uid() {
            return friend_uid;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public int getIs_orig() {
            return is_orig;
        }

        public List<ShareDevices> getShare_devices() {
            return share_devices;
        }
    }

    /**
     * ShareDevices repeats id, status and is_orig at device level, so a friend and each of its
     * devices carry separate values.
     */
    public static class ShareDevices {
        private String name, device_uid, uuid;
        private int id, status, is_orig;

        public String getName() {
            return name;
        }

        public String getDevice_uid() {
            return device_uid;
        }

        public String getUuid() {
            return uuid;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public int getIs_orig() {
            return is_orig;
        }
    }
}
