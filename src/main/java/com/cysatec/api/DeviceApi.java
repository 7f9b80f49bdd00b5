/*
 * Sends each device-cloud request by passing its path and bean to ApiConfig.post, which attaches
 * the stored token and serializes the bean with Gson. The answer goes to the caller's handler
 * untouched. getZoneId builds its body from a single argument, and getAppInfo picks one of two
 * paths for the same bean. The two download methods use the shared client directly, with a plain
 * GET to a full URL and no token header. They turn the library's callbacks into FileCallback or
 * BitmapCallback calls: downloadFile writes the body to a file before reporting success, and
 * downloadBitmap decodes the body into a Bitmap.
 */
package com.cysatec.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sylato.bean.json.APPInfoBean;
import cn.sylato.bean.json.CalendarJsonBean;
import cn.sylato.bean.json.Card4GInfo;
import cn.sylato.bean.json.CheckVerJsonBean;
import cn.sylato.bean.json.CloudSaveListJsonBean;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceEditBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.bean.json.ServiceDeviceBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.bean.json.ShareTagAddJsonBean;
import cn.sylato.bean.json.ShareTagJsonBean;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The device cloud: devices, shares, services, cloud recordings, firmware and app registration.
 * Each call POSTs its bean as JSON to ApiConfig's base URL plus the path below; the answer is
 * {"code":int, "msg":String, "data":...}.
 */
public class DeviceApi {
    public static final String ADD_DEVICE = "/api/device/add";
    public static final String DELETE_DEVICE = "/api/device/delete";
    public static final String UPDATE_DEVICE = "/api/device/update";
    public static final String DEVICE_STATUS = "/api/device/status";
    public static final String SERVICE_DEVICE = "/api/device/bound";
    public static final String CHECK_VERSION = "/api/firmware/check";
    public static final String DEVICE_SERVICE = "/api/service/device";
    public static final String DEVICE_SHARES = "/api/share/list";
    public static final String SHARE_TAG_EDIT = "/api/share/tag/edit";
    public static final String SHARE_TAG_LIST = "/api/share/tag/list";
    public static final String CARD_4G = "/api/card4g/query";
    public static final String CARD_4G_PACKAGES = "/api/card4g/packages";
    public static final String ZONE_ID = "/api/zone";
    public static final String APP_REGISTER = "/api/app/register";
    public static final String APP_UPDATE = "/api/app/update";
    public static final String CLOUD_CALENDAR = "/api/cloud/calendar";
    public static final String CLOUD_LIST = "/api/cloud/list";
    public static final String CLOUD_DELETE = "/api/cloud/delete";

    /**
     * Made on the first getInstance call; every method here works only from its arguments.
     */
    private static DeviceApi instance;

    public static DeviceApi getInstance() {
        if (instance == null) {
            instance = new DeviceApi();
        }
        return instance;
    }

    /**
     * Reports a file download: onStart when the request begins, then either onSuccess once the
     * bytes are already on disk, or onFailure for an HTTP error or a failed write.
     */
    public interface FileCallback {
        void onStart();

        void onSuccess(int statusCode, Header[] headers, byte[] data);

        void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error);
    }

    /**
     * Works like FileCallback, but success hands over a decoded Bitmap instead of the raw bytes.
     */
    public interface BitmapCallback {
        void onStart();

        void onBitmapLoaded(int statusCode, Bitmap bitmap);

        void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error);
    }

    public void addDevice(Context context, DeviceAddBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, ADD_DEVICE, bean, handler);
    }

    public void deleteDevice(Context context, DeviceAddBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, DELETE_DEVICE, bean, handler);
    }

    public void updateDevice(Context context, DeviceEditBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, UPDATE_DEVICE, bean, handler);
    }

    public void setDeviceStatus(Context context, DeviceListJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, DEVICE_STATUS, bean, handler);
    }

    public void getServiceDevice(Context context, ServiceDeviceBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, SERVICE_DEVICE, bean, handler);
    }

    public void checkVersion(Context context, CheckVerJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, CHECK_VERSION, bean, handler);
    }

    public void getDeviceService(Context context, DeviceServiceJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, DEVICE_SERVICE, bean, handler);
    }

    public void getDeviceShares(Context context, ShareJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, DEVICE_SHARES, bean, handler);
    }

    public void addUpdateShareTag(Context context, ShareTagAddJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, SHARE_TAG_EDIT, bean, handler);
    }

    public void getShareTagList(Context context, ShareTagJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, SHARE_TAG_LIST, bean, handler);
    }

    public void query4GCard(Context context, Card4GInfo bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, CARD_4G, bean, handler);
    }

    /** The data packages on sale for the SIM card of bean's uid; the answer is read as SImCardPackages. */
    public void getCardPackages(Context context, Card4GInfo bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, CARD_4G_PACKAGES, bean, handler);
    }

    /**
     * Sends a one-entry JSON object instead of a bean, for example "DE" posts
     * {"country_code":"DE"}.
     */
    public void getZoneId(Context context, String countryCode, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, ZONE_ID, Collections.singletonMap("country_code", countryCode), handler);
    }

    /** Without a uuid yet (isGetUUID false) the install registers and gets one. */
    public void getAppInfo(Context context, boolean isGetUUID, APPInfoBean bean, AsyncHttpResponseHandler handler) {
        // When isGetUUID is true, the same bean goes to APP_UPDATE instead of APP_REGISTER.
        ApiConfig.post(context, isGetUUID ? APP_UPDATE : APP_REGISTER, bean, handler);
    }

    public void getCalendar(Context context, CalendarJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, CLOUD_CALENDAR, bean, handler);
    }

    public void getCloudSaveList(Context context, CloudSaveListJsonBean.CloudList bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, CLOUD_LIST, bean, handler);
    }

    public void deleteCloud(Context context, CloudSaveListJsonBean.DeleteCloud bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, CLOUD_DELETE, bean, handler);
    }

    /** GETs url into file. */
    public void downloadFile(final File file, String url, final FileCallback callback) {
        // url is used as given, not joined to the base URL, so it can point at any host, such as
        // object storage.
        ApiConfig.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // Opening the stream empties any existing file, and try-with-resources closes the
                // stream on both the success and the failure path.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    // A failed write is reported as a failure that carries the HTTP success
                    // status, and the return skips onSuccess.
                    callback.onFailure(statusCode, headers, data, e);
                    return;
                }
                // Reached only after the whole body has been written and the stream closed.
                callback.onSuccess(statusCode, headers, data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                callback.onFailure(statusCode, headers, data, error);
            }
        });
    }

    public void downloadBitmap(String url, final BitmapCallback callback) {
        ApiConfig.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // decodeByteArray returns null for a body it cannot read as an image, so that case
                // reaches onBitmapLoaded with a null bitmap rather than onFailure.
                callback.onBitmapLoaded(statusCode, BitmapFactory.decodeByteArray(data, 0, data.length));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                callback.onFailure(statusCode, headers, data, error);
            }
        });
    }
}
