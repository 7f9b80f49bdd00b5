/*
 * Carries one recording through the cloud list: where its image and video are stored, its times,
 * its thumbnail, and the state of its local copy. Fields are set one by one through setters, and
 * none is derived from another, so a caller that changes one must keep the related ones
 * consistent. Its storage fields match those of a cloud list entry: id, status, cloud, image,
 * bucket, end point and zone.
 */
package cn.sylato.bean;

import android.graphics.Bitmap;

import cn.sylato.oss.OssService;

import java.util.Date;

/**
 * A cloud recording (or a clip found in the local cloudVideo folder): where its image and video
 * are stored, its thumbnail, and whether it is downloaded.
 */
public class FileInfo {
    /**
     * fileImgCloudPath and fileCloudPath locate the image and the video in storage; fileLocatPath
     * and fileLocatUri point at the downloaded copy.
     */
    private String uid, fileImgCloudPath, zoneID, fileImgName, fileCloudPath, duration, fileName, uuid;
    private String bucket_name, end_point, fileLocatPath, fileLocatUri;
    /**
     * timestamp and fileTimeLength are plain ints kept as set; duration is held separately as
     * text.
     */
    private int fileType, id, cloud, status, index, timestamp, fileTimeLength;
    /** 0 = not downloaded, 1 = a local copy exists */
    private int syncState;
    /** 0 = idle, 1 = downloading */
    private int downloadStates;
    /**
     * getOss returns whatever was set, and null until something is.
     */
    private OssService oss;
    /**
     * recordTime is a Date separate from the int timestamp; setting one does not update the other.
     */
    private Date recordTime;
    /**
     * The thumbnail bitmap stays in memory for as long as this object is referenced.
     */
    private Bitmap thumbnailImg;

    /** The list is sorted on this: the name starts with the recording's date and time. */
    public String getDisplayName() {
        // Returns fileName unchanged, so changing the file name moves the entry in the sorted
        // list.
        return fileName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileImgCloudPath() {
        return fileImgCloudPath;
    }

    public void setFileImgCloudPath(String fileImgCloudPath) {
        this.fileImgCloudPath = fileImgCloudPath;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public void setFileImgName(String fileImgName) {
        this.fileImgName = fileImgName;
    }

    public String getFileCloudPath() {
        return fileCloudPath;
    }

    public void setFileCloudPath(String fileCloudPath) {
        this.fileCloudPath = fileCloudPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCloud() {
        return cloud;
    }

    public void setCloud(int cloud) {
        this.cloud = cloud;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public void setEnd_point(String end_point) {
        this.end_point = end_point;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public OssService getOss() {
        return oss;
    }

    public void setOss(OssService oss) {
        this.oss = oss;
    }

    public int getFileTimeLength() {
        return fileTimeLength;
    }

    public void setFileTimeLength(int fileTimeLength) {
        this.fileTimeLength = fileTimeLength;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public Bitmap getThumbnailImg() {
        return thumbnailImg;
    }

    public void setThumbnailImg(Bitmap thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    public String getFileLocatPath() {
        return fileLocatPath;
    }

    public void setFileLocatPath(String fileLocatPath) {
        this.fileLocatPath = fileLocatPath;
    }

    public void setFileLocatUri(String fileLocatUri) {
        this.fileLocatUri = fileLocatUri;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        // Stored unchecked; nothing here stops values other than the 0 and 1 in the field comment.
        this.syncState = syncState;
    }

    public int getDownloadStates() {
        return downloadStates;
    }

    public void setDownloadStates(int downloadStates) {
        // Stored unchecked, like syncState.
        this.downloadStates = downloadStates;
    }
}
