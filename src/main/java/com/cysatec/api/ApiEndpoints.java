/*
 * Builds most account-cloud requests by handing a path and a bean to ApiConfig.post, which adds
 * the stored token header and sends the bean as JSON; the caller's handler receives the answer.
 * getIpLocation instead goes straight to the shared client with a GET and no token header.
 * refreshToken is static and brings its own handler: it reads TOKEN and TOKEN_SECRET from the
 * stored config, posts them, and saves the new token only when the answer has code 0 and a data
 * object. The two Alexa request methods simply call the matching post methods.
 */
package com.cysatec.api;

import android.content.Context;

import cn.sylato.bean.json.AlexaJsonBean;
import cn.sylato.bean.json.DeviceEditBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.bean.json.WxBindBean;
import cn.sylato.util.ActivityHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * The account cloud: device list and names, location, WeChat binding, Alexa, free trials and the
 * token refresh. Calls POST JSON to ApiConfig's base URL plus the paths below (IP_LOCATION is a
 * GET whose answer has no envelope: {"countryCode", "regionName"}).
 */
public class ApiEndpoints {
    public static final String DEVICE_LIST = "/api/account/devices";
    public static final String EDIT_DEVICE = "/api/account/device/edit";
    public static final String IP_LOCATION = "/api/iplocation";
    public static final String BIND_WX = "/api/account/wx/bind";
    public static final String ALEXA_STATUS = "/api/alexa/status";
    public static final String ALEXA_UPDATE = "/api/alexa/update";
    public static final String FREE_TRIAL = "/api/service/trial";
    public static final String REFRESH_TOKEN = "/api/account/token/refresh";

    /**
     * The one shared instance, made on the first getInstance call; it keeps no state of its own.
     */
    private static ApiEndpoints instance;

    public static ApiEndpoints getInstance() {
        if (instance == null) {
            instance = new ApiEndpoints();
        }
        return instance;
    }

    /**
     * Trades the stored TOKEN and TOKEN_SECRET for a new token (data.token), which is stored. code is the answer
     * that found the old token expired.
     */
    public static void refreshToken(Context context, int code) {
        // Captured by the answer handler below, which saves the new token through it.
        final ActivityHelper helper = new ActivityHelper(context);
        // The token pair travels as an ApiConfig, which Gson writes as its token and token_secret
        // fields. post also puts the old token in the header, read from the same store.
        ApiConfig.post(context, REFRESH_TOKEN, new ApiConfig(helper.getConfig("TOKEN"), helper.getConfig("TOKEN_SECRET")),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        // An answer with any other code, or without data, leaves the stored token
                        // as it was. A data object without a token field stores an empty string,
                        // because optString returns "" when the key is missing.
                        if (response.optInt("code") == 0 && data != null) {
                            helper.saveConfig("TOKEN", data.optString("token"));
                        }
                    }
                });
    }

    public void getDeviceList(Context context, DeviceListJsonBean.DeviceList bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, DEVICE_LIST, bean, handler);
    }

    public void editDevice(Context context, DeviceEditBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, EDIT_DEVICE, bean, handler);
    }

    public void getIpLocation(Context context, AsyncHttpResponseHandler handler) {
        // Sends no body and no token header, and the answer reaches the handler exactly as the
        // server returns it.
        ApiConfig.client.get(context, ApiConfig.getBaseUrl() + IP_LOCATION, handler);
    }

    public void bindWx(Context context, WxBindBean bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, BIND_WX, bean, handler);
    }

    public void postAlexa(Context context, AlexaJsonBean.Alexa bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, ALEXA_STATUS, bean, handler);
    }

    /**
     * Sends the same request as postAlexa, to ALEXA_STATUS.
     */
    public void requestAlexaStatus(Context context, AlexaJsonBean.Alexa bean, AsyncHttpResponseHandler handler) {
        postAlexa(context, bean, handler);
    }

    public void postAlexaUst(Context context, AlexaJsonBean.AlexaUst bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, ALEXA_UPDATE, bean, handler);
    }

    /**
     * Sends the same request as postAlexaUst, to ALEXA_UPDATE.
     */
    public void requestAlexaUpdate(Context context, AlexaJsonBean.AlexaUst bean, AsyncHttpResponseHandler handler) {
        postAlexaUst(context, bean, handler);
    }

    public void requestFreeTrial(Context context, DeviceServiceJsonBean.Request bean, AsyncHttpResponseHandler handler) {
        ApiConfig.post(context, FREE_TRIAL, bean, handler);
    }
}
