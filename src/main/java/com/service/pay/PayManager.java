/*
 * Sends the pay flow's server requests through ApiClient and turns each answer into a Message for
 * the caller's Handler. A request method fills a request bean, mostly stamped with the stored
 * device UUID, and posts it. Its callback reads the JSON "code": a non-zero code goes to
 * dispatchError with the server's "msg". Zero goes to a dispatch method that parses the body with
 * Gson and sends it under a PayServiceActivity HANDLER_ code. verifyOrder and fetchWeixinOrderInfo
 * use the context stored at construction; the other requests take one per call.
 */
package com.service.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sylato.bean.json.SImCardPackages;
import cn.sylato.util.SharedPreferencesMaganger;

import com.api.ApiClient;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.pay.json.PayloadResult;
import com.service.pay.json.order.Order;
import com.service.pay.json.order.OrderList;
import com.service.pay.json.product.ServiceList;
import com.service.pay.json.product.ServiceListResult;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;

import org.apache.http.Header;
import org.json.JSONObject;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;

public class PayManager
{
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static PayManager instance;
	
	public static PayManager getInstance(Context context)
	{
		if(instance==null)
		{
			instance = new PayManager(context);
		}
		return instance;
	}
	
	/**
	 * Stored context, used by the requests that take no context parameter.
	 */
	private Context context;
	private ApiClient client;
	public PayManager(Context context) 
	{
		this.context = context;
		client = ApiClient.getInstance();
	}
	
	public String computeSign(String payInfo,String rsaPrivate)
	{
		return client.sign(payInfo, rsaPrivate);
	}
	
	public void fetchServiceList(Context context,final Handler handler)
	{
		// The concatenation always yields a String, so a null UUID is sent as the text "null".
		ServiceList serviceList = new ServiceList();
		String uuid= ""+SharedPreferencesMaganger.getUUID(context);
		serviceList.setUuid(uuid);
		serviceList.setIap(false);
		
		client.requestServiceList(context, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try
				{
					// Bytes are decoded with the platform default charset; if parsing throws, the
					// trace is printed and the handler receives no message.
					String json = new String(arg2);
					JSONObject jsonObject = new JSONObject(json);
					// optInt returns 0 when "code" is absent, so a body without it is treated as
					// success.
					int code = jsonObject.optInt("code");
					Log.d("dev..", "getServiceList response:"+json+".."+"code="+code);
					if(code!=0)
						dispatchError(jsonObject.optString("msg"),handler);
					else
						dispatchServiceList(json, handler);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				super.onSuccess(arg0, arg1, arg2);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
				// Transport failures are reported to the handler here, as for an order.
				dispatchError(arg3.getMessage(),handler);
				Log.d("dev..", "fail="+arg3.getMessage()+"."+arg0);	
				super.onFailure(arg0, arg1,arg2, arg3);
			}
			
		}, serviceList);
	}
	
	/**
	 * Sends imei as sp_id, imsi as uid and the stored UUID with iap false; on success the reply is
	 * parsed as SImCardPackages.Order.Resp.
	 */
	public void addFourGOrder(Context context,int serviceType,String imei,String imsi,final Handler handler)
	{
		Order order = new Order();
		order.setSp_id(imei);
		order.setUid(imsi);
		order.setUuid(SharedPreferencesMaganger.getUUID(context));
		order.setService(serviceType);
		order.setIap(false);
		client.requestOrder(context, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response) 
			{
				String json = response.toString();
				int code = response.optInt("code");
				Log.d("dev..", "add4GOrder response:"+json+".."+"code="+code);
				if(code!=0)
					dispatchError(response.optString("msg"),handler);
				else
					dispatchOrderResp(json, handler);
				super.onSuccess(response);
			}
			
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				super.onFailure(arg0, arg1);
				// The throwable's message can be null, and dispatchError passes it on as is.
				dispatchError(arg0.getMessage(),handler);
			}

			
			
		}, order);
	}
	
	
	
	/**
	 * Same request as addFourGOrder, but the reply is parsed as Order; both send HANDLER_ADDORDER
	 * under key "order", so the receiver must know which type arrives.
	 */
	public void addOrder(Context context,int serviceType,String imei,String imsi,final Handler handler)
	{
		Order order = new Order();
		order.setSp_id(imei);
		order.setUid(imsi);
		order.setUuid(SharedPreferencesMaganger.getUUID(context));
		order.setService(serviceType);
		order.setIap(false);
		client.requestOrder(context, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response) 
			{
				String json = response.toString();
				int code = response.optInt("code");
				Log.d("dev..", "addOrder response:"+json+".."+"code="+code);
				if(code!=0)
					dispatchError(response.optString("msg"),handler);
				else
					dispatchOrder(json, handler);
				super.onSuccess(response);
			}
			
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				super.onFailure(arg0, arg1);
				dispatchError(arg0.getMessage(),handler);
			}
			
		}, order);
	}
	
	/**
	 * payWay is final because the success callback reads it to choose the reply type.
	 */
	public void signOrder(Context context,final int payWay,String tradeNo,final Handler handler)
	{
		PaySign paySign = new PaySign();
		paySign.setPay_way(payWay);
		paySign.setTrade_no(tradeNo);
		paySign.setUuid(SharedPreferencesMaganger.getUUID(context));
		client.requestPaySign(context, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response) 
			{
				String json = response.toString();
				int code = response.optInt("code");
				Log.d("dev..", "signOrder response:"+json);
				if(code!=0)
					dispatchError(response.optString("msg"),handler);
				else
				{
					// pay way 1 answers with a PaySign, every other way with a Weixin order
					if(payWay==1)
					{
						dispatchSign(json, handler);
					}else
					{
						dispatchWeixinSign(json, handler);
					}
				}
				super.onSuccess(response);
			}
			
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) 
			{
				super.onFailure(arg0, arg1);
				dispatchError(arg0.getMessage(),handler);
				Log.d("dev..", "signOrder fail="+arg0.getMessage());
			}
			
		}, paySign);
	}
	
	/**
	 * Sends the caller's payload with the stored context; on code 0 the whole reply JSON text goes
	 * under "verify".
	 */
	public void verifyOrder(PayloadResult payloadResult,final Handler handler)
	{
		client.requestVerify(context, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject arg0) 
			{
				String result = arg0.toString();
				int code = arg0.optInt("code");
				if(code!=0)
					dispatchError(arg0.optString("msg"),handler);
				else
				{
					Log.d("dev..verifyOrder", "result="+result);
					dispatchVerify(result, handler);
				}
				super.onSuccess(arg0);
			}
			
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) 
			{
				super.onFailure(arg0, arg1);
				// A transport failure is sent as the literal "fail" under HANDLER_VERIFYORDER, not
				// HANDLER_FAIL, so the receiver must compare the string.
				dispatchVerify("fail", handler);
				Log.d("dev.. verifyOrder", "fail="+arg1);
			}
			
		}, payloadResult);
	}
	
	/**
	 * Posts the token and order id; success only logs the reply and sends nothing to the handler,
	 * while failure goes to dispatchError.
	 */
	public void fetchWeixinOrderInfo(String orderId,int id,final Handler handler)
	{
		WeixinOrder weixinOrder= new WeixinOrder();
		weixinOrder.setToken(orderId);
		weixinOrder.setOrder_id(id);
		client.requestWeixinOrder(context, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject arg0) {
				Log.d("dev..", "wxOrderInfo response ="+arg0.toString());
				super.onSuccess(arg0);
			}
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) 
			{
				super.onFailure(arg0, arg1);
				dispatchError(arg0.getMessage(),handler);
				Log.d("dev..signWxOrder", "fail="+arg0.getMessage());
			}
			
		}, weixinOrder);
	}
	
	/**
	 * Requests order history for service 1, this imsi and the stored UUID; replies go out under
	 * key "history".
	 */
	public void fetchPayHistory(Context context, String imsi,final Handler handler)
	{
		Order order = new Order();
		order.setUuid(SharedPreferencesMaganger.getUUID(context));
		order.setUid(imsi);
		order.setService(1);
		
		// A fresh ApiClient is built here; the shared client field is not used.
		ApiClient client = new ApiClient();
		client.requestOrderHistory(context, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response) 
			{
				String json = response.toString();
				int code = response.optInt("code");
				Log.d("dev..", "getPayHistory response ="+json);
				if(code!=0)
					dispatchError(response.optString("msg"),handler);
				else
					dispatchOrderList(json, handler);
				super.onSuccess(response);
			}
			
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				super.onFailure(arg0, arg1);
				// Failures are only logged, so the handler receives no message for them.
				Log.d("dev..signWxOrder", "fail="+arg0.toString());
			}
			
		}, order);
	}
	
	/**
	 * Each dispatch method parses into a Serializable bean, puts it in a Bundle under a fixed key
	 * and sends it; sendMessage queues it on the Handler's Looper thread.
	 */
	private void dispatchServiceList(String json,Handler handler)
	{
		Gson mGson = new Gson();
		ServiceListResult serviceListResult = mGson.fromJson(json,ServiceListResult.class);
		Log.d("dev..", "parseServiceListJson result ="+serviceListResult);
		
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("serviceList", serviceListResult);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_SERVICE;
		handler.sendMessage(msg);
	}
	
	private void dispatchOrderResp(String json,Handler handler)
	{
		Gson mGson = new Gson();
		SImCardPackages.Order.Resp orderResp = mGson.fromJson(json,SImCardPackages.Order.Resp.class);
		
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("order", orderResp);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_ADDORDER;
		handler.sendMessage(msg);
	}
	
	private void dispatchOrder(String json,Handler handler)
	{
		Gson mGson = new Gson();
		Order order = mGson.fromJson(json,Order.class);
		
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("order", order);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_ADDORDER;
		handler.sendMessage(msg);
	}
	
	/**
	 * The key "sign" is shared with dispatchWeixinSign; only the what code tells the receiver
	 * whether it holds a PaySign or a WeixinOrder.
	 */
	private void dispatchSign(String json,Handler handler)
	{
		Gson mGson = new Gson();
		PaySign paySign = mGson.fromJson(json,PaySign.class);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("sign", paySign);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_ALIPAYSIGN;
		handler.sendMessage(msg);
	}
	
	/**
	 * Unlike the others, it carries a plain string: either the reply JSON or "fail".
	 */
	private void dispatchVerify(String result,Handler handler)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("verify", result);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_VERIFYORDER;
		handler.sendMessage(msg);
	}
	
	private void dispatchWeixinSign(String json,Handler handler)
	{
		Gson mGson = new Gson();
		WeixinOrder result = mGson.fromJson(json,WeixinOrder.class);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("sign", result);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_WEIXINSIGN;
		handler.sendMessage(msg);
	}
	
	private void dispatchOrderList(String json,Handler handler)
	{
		Gson mGson = new Gson();
		OrderList orderlist = mGson.fromJson(json,OrderList.class);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("history", orderlist);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_HISTORY;
		handler.sendMessage(msg);
	}
	
	/**
	 * The text is whatever the caller passed: optString gives an empty string for a missing "msg",
	 * and a throwable's message may be null.
	 */
	private void dispatchError(String error,Handler handler)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("msg", error);
		msg.setData(b);
		msg.what = PayServiceActivity.HANDLER_FAIL;
		handler.sendMessage(msg);
	}
}
