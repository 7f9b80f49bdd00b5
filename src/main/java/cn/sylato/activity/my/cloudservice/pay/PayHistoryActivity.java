/*
 * Lists a camera's cloud-service orders, fetched by the uid from the launching intent, and lets
 * the user pay those still pending. Fetch, signing, verification and connect results all arrive as
 * messages on payHandler, which dismisses the wait dialog and then dispatches on msg.what. Tapping
 * a pending row opens a bottom-sheet dialog where payType is chosen, and its pay button either
 * requests a signed order or opens a PayPal URL in the browser. Orders with subject "Alexa" also
 * need a connected camera with alexaSupport, and a successful pay result for them fetches an Alexa
 * id that is handed to the camera session.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.AlexaJsonBean;
import cn.sylato.bean.json.AlexaJsonBean.Alexa.Resp.DataBean;
import cn.sylato.ubllplus.wxapi.WxModule;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.ServiceHistoryListAdapter;

import com.cysatec.api.ApiEndpoints;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.callback.PayCallback;
import com.cysatec.callback.PayCallbackHolder;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.pay.PayChannel;
import com.service.pay.PayManager;
import com.service.pay.alipay.AlipayHelper;
import com.service.pay.json.PayloadResult;
import com.service.pay.json.order.OrderList;
import com.service.pay.json.order.OrderList.DataBean.ListBean;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.sylato.p4p.UBICAPIs;

public class PayHistoryActivity extends BaseActivity implements PayCallback,
    DeviceUiCallback, IoctrlCallback {
  /**
   * Replaced with a fresh list each time the history message arrives; row clicks index it by list
   * position, so it must stay in step with the adapter's rows.
   */
  private List<ListBean> historyList;
  private ServiceHistoryListAdapter adapter;
  private ProgressDialog progressDialog;
  private CameraSession device;
  /**
   * Set to ALIPAY for CN users in initView and changed by the dialog's rows; it is not reset when
   * a new dialog opens, so the last choice carries over.
   */
  private PayChannel payType = PayChannel.PAYPAL;
  private com.rey.material.app.BottomSheetDialog bottomPaydDialog;
  private String uid;
  /**
   * -1 means no order is waiting for a camera connection; a row click sets it and HANDLER_CONNECT
   * uses it and resets it.
   */
  private int index = -1;
  /**
   * Set from the most recently tapped row and read later by payResultCallback to decide whether
   * Alexa data must be fetched.
   */
  private boolean isAlexa;

  @BindView(R.id.history_lv)
  public ListView historyLv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_pay_record);
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.my_cloud_pay_record));
    uid = getIntent().getStringExtra("uid");
    device = DeviceRegistry.findByUid(uid);
    initView();
    // Registering on the three shared holders routes device state, pay results and ioctrl messages
    // to this activity.
    DeviceUiCallbackHolder.getInstance().setListener(this);
    PayCallbackHolder.getInstance().setListener(this);
    IoctrlCallbackHolder.getInstance().setListener(this);
  }

  /**
   * History is refetched on every resume, so the list reflects payments made in the browser,
   * another app or the result screens.
   */
  @Override protected void onResume() {
    super.onResume();
    if (uid != null) {
      initData(uid);
    }
  }

  private void initData(String uid) {
    getPayHistory(uid);
  }

  private void initView() {
    if (UbiaUtil.isCN(this)) {
      payType = PayChannel.ALIPAY;
    }
    adapter = new ServiceHistoryListAdapter(this);
    historyLv.setAdapter(adapter);
    historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        // Status comes as a string; only 0 opens a payment path, and any other status ignores the
        // tap.
        int status = Integer.valueOf(historyList.get(position).getStatus());
        isAlexa = historyList.get(position).getSubject().equals("Alexa");
        if (status == 0) {  //待支付
          if (isAlexa) {
            // With no registered device for this uid, tapping an Alexa order does nothing.
            if (device != null) {
              if (device.deviceInfo.alexaSupport != 0 && device.connected) {
                showPayDialog(position);
              } else {
                // The position is stored because the dialog opens later, through payHandler
                // message 7, once DeviceStateCallbackToUiInterface reports a connection. A camera
                // whose session is not connected is connected first, so the paid id can reach it.
                index = position;
                device.connectDelayed();
              }
            }
          } else {
            showPayDialog(position);
          }
        }
      }
    });
  }

  private void getPayHistory(String uid) {
    // The wait dialog stays up until payHandler receives any message.
    showWaitDialog();
    PayManager.getInstance(this).fetchPayHistory(this, uid, payHandler);
  }

  private void showPayDialog(int position) {
    View rootView = getLayoutInflater().inflate(R.layout.dialog_cloud_pay, null);
    // CN users see only the WeChat and Alipay rows; everyone else sees only the PayPal row.
    if (UbiaUtil.isCN(this)) {
      rootView.findViewById(R.id.cloud_pay_paypal_rl).setVisibility(View.GONE);
    } else {
      rootView.findViewById(R.id.cloud_pay_weixin_rl).setVisibility(View.GONE);
      rootView.findViewById(R.id.cloud_pay_alipay_rl).setVisibility(View.GONE);
    }
    bottomPaydDialog = new com.rey.material.app.BottomSheetDialog(this);
    bottomPaydDialog.contentView(rootView).inDuration(0).outDuration(0).inInterpolator(new BounceInterpolator())
        .outInterpolator(new AnticipateInterpolator()).cancelable(true).show();
    TextView mTvPrice = rootView.findViewById(R.id.pay_amount_tv);
    showPayAmount(mTvPrice, position);

    setPayOnClickListener(rootView, position, mTvPrice);
  }

  /**
   * For example, a PAYPAL choice with amount_usd 4.99 shows "$4.99"; any other channel shows
   * amount_cny with a different prefix.
   */
  private void showPayAmount(TextView mTvPrice, int position) {
    if (payType == PayChannel.PAYPAL) {
      mTvPrice.setText("$" + String.valueOf(historyList.get(position).getAmount_usd()));
    } else {
      mTvPrice.setText("\uffe5" + String.valueOf(historyList.get(position).getAmount_cny()));
    }
  }

  private void setPayOnClickListener(final View rootView, final int position,
      final TextView priceTv) {
    // Only the PAYPAL choice gets its check mark set here; for ALIPAY the check images stay as the
    // layout defines them until a row is tapped.
    if (payType == PayChannel.PAYPAL) {
      rootView.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
      rootView.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
      rootView.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
      showPayAmount(priceTv, position);
    }
    rootView.findViewById(R.id.cloud_pay_alipay_rl).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        rootView.findViewById(R.id.alipay_check_img).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
        rootView.findViewById(R.id.paypal_check_img).setVisibility(View.GONE);
        payType = PayChannel.ALIPAY;
        showPayAmount(priceTv, position);
      }
    });
    rootView.findViewById(R.id.cloud_pay_weixin_rl).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        rootView.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
        rootView.findViewById(R.id.weixin_check_img).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.paypal_check_img).setVisibility(View.GONE);
        payType = PayChannel.WEIXIN;
        showPayAmount(priceTv, position);
      }
    });
    rootView.findViewById(R.id.cloud_pay_paypal_rl).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        rootView.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
        rootView.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
        rootView.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
        payType = PayChannel.PAYPAL;
        showPayAmount(priceTv, position);
      }
    });
    // The sheet is dismissed before gotoPay so the wait dialog or browser is not covered by it.
    rootView.findViewById(R.id.cloud_pay_btn).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        bottomPaydDialog.dismiss();
        gotoPay(position);
      }
    });
  }

  /**
   * WEIXIN and ALIPAY show the wait dialog because their signed order comes back through
   * payHandler; PAYPAL opens the browser at once and needs none.
   */
  private void gotoPay(int position) {
    String trade_no = historyList.get(position).getTrade_no();
    switch (payType) {
      case WEIXIN:
        showWaitDialog();
        signWxOrder(trade_no);
        break;
      case ALIPAY:
        showWaitDialog();
        signOrder(trade_no);
        break;
      case PAYPAL:
        showPayPal(trade_no);
        break;
      default:
        break;
    }
  }

  /**
   * The URL is built by computeSign from the stored TOKEN config and the order number; the outcome
   * is not reported back here, and the next onResume refetches the history.
   */
  private void showPayPal(String orderNO) {
    String token = getHelper().getConfig("TOKEN");
    Uri uri = Uri.parse(PayManager.getInstance(this).computeSign(token, orderNO));
    Log.d("jax..paypal", uri.toString());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
  }

  private void signWxOrder(String orderNo) {
    // Channel code 3 is used for the WEIXIN path; signOrder below uses 1 for the ALIPAY path; both
    // replies come as messages to payHandler.
    PayManager.getInstance(this).signOrder(this, 3, orderNo, payHandler);
  }

  private void signOrder(String orderNo) {
    PayManager.getInstance(this).signOrder(this, 1, orderNo, payHandler);
  }

  private void verifyOrder(PayloadResult result) {
    PayManager.getInstance(this).verifyOrder(result, payHandler);
  }

  /**
   * Receives the Alipay result passed to AlipayHelper.pay; only what 99 is handled, and its String
   * obj counts as success if it contains "Success" (case-sensitive), anything else as failure.
   */
  private Handler alipayHandler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 99:
          String info = (String) msg.obj;
          if (info.contains("Success")) {
            goPayResult(true);
          } else {
            goPayResult(false);
          }
          break;
      }
      return false;
    }
  });

  /**
   * finish() closes the history so returning from the result screen does not land on a stale list.
   */
  private void goPayResult(boolean isSuccess) {
    Intent intent = new Intent();
    if (isSuccess) {
      intent.setClass(this, PaySuccessActivity.class);
    } else {
      intent.setClass(this, PayFailedActivity.class);
    }
    startActivity(intent);
    finish();
  }

  Handler payHandler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      // Dismissed first for every message, including HANDLER_CONNECT, which clears the wait dialog
      // left by a connect attempt.
      dismissWaitDialog();
      Bundle data = msg.getData();
      switch (msg.what) {
        case PayServiceActivity.HANDLER_FAIL:
          String mErr = data.getString("msg");
          getHelper().showMessage(mErr);
          break;
        case PayServiceActivity.HANDLER_ALIPAYSIGN:   //签名 阿里支付
          // A null sign is ignored, leaving the user on the list with no feedback.
          PaySign paySign = (PaySign) data.getSerializable("sign");
          if (paySign != null) {
            payAli(paySign.getData());
          }
          break;
        case PayServiceActivity.HANDLER_VERIFYORDER:            //验证订单 阿里支付
          String verify = data.getString("verify");
          // Here the check is for lowercase "success", unlike the "Success" check in
          // alipayHandler.
          if (verify.contains("success")) {
            goPayResult(true);
          } else {
            goPayResult(false);
          }
          break;
        case PayServiceActivity.HANDLER_WEIXINSIGN:       //设置微信支付参数
          WeixinOrder weixinOrder = (WeixinOrder) data.getSerializable("sign");
          if (weixinOrder != null) {
            payWeixin(weixinOrder);
          }
          break;
        case PayServiceActivity.HANDLER_HISTORY:         //查询支付历史记录
          OrderList orderList = (OrderList) data.getSerializable("history");
          if (orderList != null) {
            // The rows are copied into a new list, but the adapter is given data only when at
            // least one order exists; an empty reply leaves the adapter as it was.
            List<ListBean> list = orderList.getData().getList();
            historyList = new ArrayList<>();
            for (ListBean listBean : list) {
              historyList.add(listBean);
            }
            if (historyList.size() > 0) {
              adapter.setData(historyList);
            }
          }
          break;
        case PayServiceActivity.HANDLER_CONNECT:
          // Runs one second after a connected state; it opens the dialog for the order stored by
          // the row click and then marks that no order is waiting.
          showPayDialog(index);
          index = -1;
          break;
        default:
          break;
      }
      return false;
    }
  });

  /**
   * Copies each field of the server-signed order into a WeChat PayReq and hands it to WxModule;
   * the payment result does not come back through payHandler.
   */
  private void payWeixin(WeixinOrder bean) {
    com.tencent.mm.opensdk.modelpay.PayReq request = new com.tencent.mm.opensdk.modelpay.PayReq();
    request.appId = bean.getData().getAppid();
    Log.d("jax..payWeixin", "appId=" + bean.getData().getAppid() + " #############");
    request.partnerId = bean.getData().getPartnerid();
    Log.d("jax..payWeixin", "partnerId=" + bean.getData().getPartnerid() + " #############");
    request.prepayId = bean.getData().getPrepayid();
    Log.d("jax..payWeixin", "prepayId=" + bean.getData().getPrepayid() + " #############");
    request.packageValue = bean.getData().getPkg();
    Log.d("jax..payWeixin", "packageValue=" + bean.getData().getPkg() + " #############");
    request.nonceStr = bean.getData().getNoncestr();
    Log.d("jax..payWeixin", "nonceStr=" + bean.getData().getNoncestr() + " #############");
    request.timeStamp = bean.getData().getTimestamp();
    Log.d("jax..payWeixin", "timeStamp=" + bean.getData().getTimestamp() + " #############");
    request.sign = bean.getData().getSign();
    Log.d("jax..payWeixin", "sign=" + bean.getData().getSign());
    WxModule.getInstance().sendPayReq(request);
  }

  /**
   * AlipayHelper reports its outcome as a message on alipayHandler.
   */
  private void payAli(String orderInfo) {
    Log.d("jax..orderInfo", "orderInfo=" + orderInfo);
    AlipayHelper aliHelper = new AlipayHelper();
    aliHelper.pay(this, orderInfo, alipayHandler);
  }

  @Override
  public void payCompleteCallback() {

  }

  @Override
  public void DeviceStateCallbackToUiInterface(String uid, int status) {
    // Any state change clears the wait dialog, whether or not the camera is now connected.
    dismissWaitDialog();
    switch (status) {
      case UBICAPIs.CLI_SESSION_ONLINE:
      case UBICAPIs.CLI_SESSION_P2P:
      case UBICAPIs.CLI_SESSION_LAN:
        // reopen the pay dialog for the selected order
        if (index >= 0 && !payHandler.hasMessages(PayServiceActivity.HANDLER_CONNECT)) {
          payHandler.sendEmptyMessageDelayed(PayServiceActivity.HANDLER_CONNECT, 1000);
        }
        break;
      // Every status other than the three connected ones shows a failure message, posted with
      // runOnUiThread so the UI update runs on the main thread.
      default:
        runOnUiThread(() -> getHelper().showMessage(getString(R.string.connection_fail)));
        break;
    }
  }

  @Override
  public void DeviceLoginCallbackToUiInterface(String uid, byte[] result, String strPsk) {

  }

  /**
   * ioctrl message.
   */
  @Override
  public void IOCtrlResultCallback(int sessionId, int channelId,
                                   int avIOCtrlMsgType, byte[] ioContent, int strMsg) {
    // Only type 55 is handled, and only when byte 6 of its content is 0, so the content must hold
    // at least seven bytes.
    switch (avIOCtrlMsgType) {
      case 55:
        if (ioContent[6] == 0) {
          runOnUiThread(this::updateAlexaStatus); // loopj answers on the thread that asks, which needs a Looper
        }
        break;
    }
  }

  @Override public void payResultCallback(int payResult) {
    // A result of 0 fetches Alexa data only if the last tapped order was an Alexa one; any other
    // result does nothing here.
    if (payResult == 0) {
      if (isAlexa) {
        getAlexaStatus();
      }
    }
  }

  /**
   * Posts the uid and stored TOKEN; a response whose code is 0 is parsed with Gson and its Alexa
   * id and end timestamp go to the session's setWifiKey. device is not null on this path, since
   * Alexa orders reach payment only when a device was found.
   */
  private void getAlexaStatus() {
    ApiEndpoints endpoints = ApiEndpoints.getInstance();
    AlexaJsonBean jsonBean = new AlexaJsonBean();
    AlexaJsonBean.Alexa postData = jsonBean.new Alexa();
    postData.setDevice_uid(uid);
    postData.setToken(getHelper().getConfig("TOKEN"));
    endpoints.postAlexa(this, postData, new JsonHttpResponseHandler() {
      @Override
      public void onStart() {
        super.onStart();
        showWaitDialog();
      }

      @Override
      public void onSuccess(int statusCode, JSONObject response) {
        Log.d("jax..", "getAlexaStatus response:" + response.toString());
        dismissWaitDialog();
        int code = response.optInt("code");
        if (code == 0) {
          Gson gson = new Gson();
          AlexaJsonBean.Alexa.Resp resp = gson.fromJson(response.toString(),
              AlexaJsonBean.Alexa.Resp.class);
          DataBean data = resp.getData();
          device.sessionHelper.setWifiKey(data.getAlexa_id(), data.getTimestamp_end());
        }
      }

      @Override
      public void onFailure(Throwable throwable, JSONObject response) {
        dismissWaitDialog();
      }
    });
  }

  /**
   * Posts the uid and TOKEN; a successful reply is only logged, and a failure just clears any wait
   * dialog, as none is shown here.
   */
  private void updateAlexaStatus() {
    ApiEndpoints endpoints = ApiEndpoints.getInstance();
    AlexaJsonBean jsonBean = new AlexaJsonBean();
    AlexaJsonBean.AlexaUst postData = jsonBean.new AlexaUst();
    postData.setDevice_uid(uid);
    postData.setToken(getHelper().getConfig("TOKEN"));
    endpoints.postAlexaUst(this, postData, new JsonHttpResponseHandler() {
      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onSuccess(int statusCode, JSONObject response) {
        Log.d("jax..", "getSimCardService response:" + response.toString());
      }

      @Override
      public void onFailure(Throwable throwable, JSONObject response) {
        dismissWaitDialog();
      }
    });
  }

}
