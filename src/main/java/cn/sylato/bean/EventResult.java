/*
 * Holds one entry of a device's SD-card event list or one piece of a file being received, along
 * with its thumbnail and a saved-in-album flag. The same type serves both uses: list rows use the
 * time, length, type and event fields, while segments carry offset, size and data. checkExist sets
 * the flag by scanning the names in a folder; setExist sets it directly without touching the disk.
 */
package cn.sylato.bean;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One SD-card event of a device (or one received segment of its file), with its thumbnail and
 * whether its clip is already saved in the album.
 */
public class EventResult {
    /**
     * stTime is both the event's start and the number that checkExist looks for in file names.
     */
    private int stTime, length, fileType, index, offset, size;
    private String devName, displayTime, thumbnailName, event, status;
    private byte srcEvent, srcStatus;
    private byte[] data;
    private Bitmap thumbnail;
    private boolean exist;

    /** A saved clip is "UBellPlus_" + the device's file name, which holds the event's start time. */
    public void checkExist(String dir) {
        // list returns null when the folder is missing or is not a folder, which leaves the flag
        // false.
        String[] names = new File(dir).list();
        // Cleared first, so a recheck after a clip is removed reports false.
        exist = false;
        if (names != null) {
            for (String n : names) {
                // The match is by substring, not exact: with stTime 12345, any name with the
                // saved-clip prefix that contains 12345 anywhere counts, for example one ending in
                // 12345.mp4.
                if (n.startsWith("UBellPlus_") && n.contains(String.valueOf(stTime))) {
                    exist = true;
                }
            }
        }
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public int getStTime() {
        return stTime;
    }

    public void setStTime(int stTime) {
        this.stTime = stTime;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public byte getSrcEvent() {
        return srcEvent;
    }

    public void setSrcEvent(byte srcEvent) {
        this.srcEvent = srcEvent;
    }

    public byte getSrcStatus() {
        return srcStatus;
    }

    public void setSrcStatus(byte srcStatus) {
        this.srcStatus = srcStatus;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
