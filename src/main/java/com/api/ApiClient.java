package com.api;

import android.content.Context;
import android.net.Uri;

import com.cysatec.api.ApiConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.service.pay.json.PayloadResult;
import com.service.pay.json.order.Order;
import com.service.pay.json.product.ServiceList;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;

/**
 * The payment cloud: services on sale, orders, pay signatures, verification and history. Calls
 * POST JSON to ApiConfig's base URL plus the paths below; PAYPAL is the page a browser opens to
 * pay a trade.
 */
public class ApiClient {
    /**
     * Each path is appended to the base URL as it stands, so the base URL must not end in "/".
     */
    public static final String SERVICE_LIST = "/api/pay/services";
    public static final String ORDER = "/api/pay/order";
    public static final String PAY_SIGN = "/api/pay/sign";
    public static final String VERIFY = "/api/pay/verify";
    public static final String WEIXIN_ORDER = "/api/pay/wxorder";
    public static final String ORDER_HISTORY = "/api/pay/history";
    public static final String PAYPAL = "/pay/paypal";

    private static ApiClient instance;

    /**
     * Built on first call and kept until reset().
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Drops the shared client; the next getInstance() builds a new one. */
    public static void reset() {
        instance = null;
    }

    /** The PayPal page of a trade, for the account of token. */
    public String sign(String token, String tradeNo) {
        return Uri.parse(ApiConfig.getBaseUrl() + PAYPAL).buildUpon().appendQueryParameter("token", token)
                .appendQueryParameter("trade_no", tradeNo).build().toString();
    }

    /**
     * Each request posts its bean as JSON, with the stored token as a header, and the answer goes
     * to handler.
     */
    public void requestServiceList(Context context, AsyncHttpResponseHandler handler, ServiceList bean) {
        ApiConfig.post(context, SERVICE_LIST, bean, handler);
    }

    public void requestOrder(Context context, AsyncHttpResponseHandler handler, Order bean) {
        ApiConfig.post(context, ORDER, bean, handler);
    }

    public void requestPaySign(Context context, AsyncHttpResponseHandler handler, PaySign bean) {
        ApiConfig.post(context, PAY_SIGN, bean, handler);
    }

    public void requestVerify(Context context, AsyncHttpResponseHandler handler, PayloadResult bean) {
        ApiConfig.post(context, VERIFY, bean, handler);
    }

    public void requestWeixinOrder(Context context, AsyncHttpResponseHandler handler, WeixinOrder bean) {
        ApiConfig.post(context, WEIXIN_ORDER, bean, handler);
    }

    /**
     * The history is asked for with the same Order bean as placing an order, only on another path.
     */
    public void requestOrderHistory(Context context, AsyncHttpResponseHandler handler, Order bean) {
        ApiConfig.post(context, ORDER_HISTORY, bean, handler);
    }
}
