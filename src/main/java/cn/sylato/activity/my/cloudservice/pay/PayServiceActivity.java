/*
 * Sells cloud-service products for one device: it loads a service catalogue, shows each service as
 * an expandable group of products, and tracks which product ids the user has checked. Pressing the
 * open button places an order, and once the order reply arrives a bottom sheet lets the user
 * choose PayPal, Alipay or WeChat Pay, each of which takes its own path to a payment screen or
 * URL. Replies to the PayManager requests come back as messages on payHandler, which moves the
 * flow from list to order to signing to result. For Alexa services the activity may first connect
 * the camera session and waits for the device state callback before ordering; after a successful
 * payment it fetches the Alexa status and hands its id and end time to the session. onCreate
 * registers the activity with three callback holders, and onDestroy disconnects the session.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.AlexaJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.ubllplus.wxapi.WxModule;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.ServiceListAdapter;

import com.cysatec.api.ApiEndpoints;
import com.cysatec.callback.PayCallback;
import com.cysatec.callback.PayCallbackHolder;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.pay.PayChannel;
import com.service.pay.PayManager;
import com.service.pay.alipay.AlipayHelper;
import com.service.pay.json.PayloadResult;
import com.service.pay.json.order.Order;
import com.service.pay.json.product.Products;
import com.service.pay.json.product.ServiceList;
import com.service.pay.json.product.ServiceListResult;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import com.sylato.p4p.UBICAPIs;

public class PayServiceActivity extends BaseActivity implements View.OnClickListener, PayCallback, DeviceUiCallback, IoctrlCallback {
    /**
     * Message codes read by payHandler. HANDLER_CONNECT is posted by this activity from the device
     * state callback, and the other handled codes arrive as replies to the PayManager requests
     * that are given payHandler.
     */
    public final static int    HANDLER_SERVICE     = 1;
    public final static int    HANDLER_ADDORDER    = 2;
    public final static int    HANDLER_ALIPAYSIGN  = 3;
    public final static int    HANDLER_VERIFYORDER = 4;
    public final static int    HANDLER_WEIXINSIGN  = 5;
    public final static int    HANDLER_HISTORY     = 6;
    public final static int    HANDLER_CONNECT     = 7;
    /**
     * A failure reply carries a "msg" string in its bundle, which is shown to the user as is.
     */
    public final static int    HANDLER_FAIL        = -1;
    @BindView(R.id.right_tv)
    public TextView            rightTv;
    @BindView(R.id.service_lv)
    public ExpandableListView  serviceLv;
    @BindView(R.id.device_name_tv)
    public TextView            nameTv;
    @BindView(R.id.open_btn)
    public Button              openBtn;
    /**
     * Optional service data from the intent extras under "slist". When it is present it supplies
     * the uid and goes to the adapter, and when it is absent the uid comes from the "uid" extra
     * instead.
     */
    private DeviceServiceJsonBean.Resp.DataBean sList;
    private String             uid;
    /**
     * Camera session looked up by uid, so it may be null. It filters the catalogue, drives the
     * Alexa connect step and receives the Alexa key, and onDestroy disconnects it.
     */
    private CameraSession      device;
    /**
     * Set only by a HANDLER_ADDORDER reply. showPayDialog and gotoPay read its amounts and trade
     * number, so they must run after an order has been stored.
     */
    private Order              order;
    private ProgressDialog     progressDialog;
    /**
     * Starts as PayPal, switches to Alipay in onCreate for a CN setting, is reset in showPayDialog
     * and is changed by the dialog rows. gotoPay picks the channel from it, and showPayAmount
     * picks the currency from it.
     */
    private com.service.pay.PayChannel     payType          = PayChannel.PAYPAL;
    /**
     * Kept in a field so the pay button's listener can dismiss the sheet after starting the
     * payment.
     */
    private com.rey.material.app.BottomSheetDialog    bottomPaydDialog;
    ApiEndpoints                                    httpClient     = ApiEndpoints.getInstance();
    private List<ServiceList>  serviceList;
    private ServiceListAdapter listAdapter;
    /**
     * Product ids, as strings, of the currently checked products, kept in step with the adapter's
     * statusHashMap by the expand, collapse and child listeners. addAliPayOrder orders only the
     * first entry.
     */
    private List<String>       pidList        = new ArrayList<String>();
    /**
     * True while the most recently expanded group has ident "Alexa". It picks order type 3 over 1,
     * decides whether the open button connects the device first, and decides whether goPayResult
     * and payCompleteCallback close the screen.
     */
    private boolean            isAlexa;
    /**
     * 支付宝处理
     */
    private Handler            alipayHandler  = new Handler((new Handler.Callback() {
                                                  @Override
                                                  public boolean handleMessage(android.os.Message msg) {
                                                      // Only message code 99 is acted on. Its obj is cast
                                                      // to String without a check, and a text containing
                                                      // "Success" (case-sensitive) opens the success page
                                                      // while any other text opens the failure page.
                                                      switch (msg.what) {
                                                          case 99:
                                                              if (((String) msg.obj).contains("Success")) {
                                                                  goPayResult(true);
                                                              } else {
                                                                  goPayResult(false);
                                                              }
                                                              break;
                                                          default:
                                                              break;
                                                      }
                                                      return false;
                                                  }
                                              }));
    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity.
     * Every message first dismisses the wait dialog, so each reply ends the spinner before its
     * case runs, and a case may start a new one.
     */
    Handler                    payHandler     = new Handler(new Handler.Callback() {
                                                  @Override
                                                  public boolean handleMessage(Message msg) {
                                                      dismissWaitDialog();
                                                      switch (msg.what) {
                                                          // Drops services the device cannot use: FaceID when
                                                          // deviceInfo.noAI is 1 and Alexa when alexaSupport
                                                          // is 0. Example: [Cloud, FaceID, Alexa] with noAI 1
                                                          // and alexaSupport 1 becomes [Cloud, Alexa]. The two
                                                          // idents differ, so each item is removed at most
                                                          // once, which Iterator.remove requires.
                                                          case HANDLER_SERVICE:
                                                              Bundle b = msg.getData();
                                                              ServiceListResult s = (ServiceListResult) b
                                                                      .getSerializable("serviceList");
                                                              serviceList = s.getService_list();
                                                              if (serviceList != null) {
                                                                  // With no session or no device info the full list is
                                                                  // shown unfiltered.
                                                                  if ((device != null) && (device.deviceInfo != null)) {
                                                                      Iterator<ServiceList> it = serviceList.iterator();
                                                                      while (it.hasNext()) {
                                                                          ServiceList data = it.next();
                                                                          if ((device.deviceInfo.noAI == 1)
                                                                                  && data.getIdent().equals("FaceID")) {
                                                                              it.remove();
                                                                          }
                                                                          if ((device.deviceInfo.alexaSupport == 0)
                                                                                  && data.getIdent().equals("Alexa")) {
                                                                              it.remove();
                                                                          }
                                                                      }
                                                                  }
                                                                  Log.d("dev..alipay", "serviceList)=" + serviceList);
                                                                  fillProductToUI();
                                                              }
                                                              break;
                                                          case HANDLER_ADDORDER:
                                                              Bundle b1 = msg.getData();
                                                              order = (Order) b1.getSerializable("order");
                                                              // The code arrives as text and is parsed here, so it
                                                              // must be numeric. For example, "0" opens the pay
                                                              // dialog, while any other number shows the server's
                                                              // message and no dialog appears.
                                                              if (Integer.valueOf((order.getCode())) != 0) {
                                                                  getHelper().showMessage((order.getMsg()));
                                                              } else {
                                                                  showPayDialog();
                                                              }
                                                              break;
                                                          case HANDLER_ALIPAYSIGN:
                                                              Bundle b2 = msg.getData();
                                                              PaySign paySign = (PaySign) b2.getSerializable("sign");
                                                              // A reply without a sign does nothing further; the
                                                              // wait dialog was already dismissed at the top of
                                                              // handleMessage.
                                                              if (paySign != null) {
                                                                  payAli(paySign.getData());
                                                              }
                                                              break;
                                                          case HANDLER_VERIFYORDER:
                                                              Bundle bundle2 = msg.getData();
                                                              // The verify text is matched against lowercase
                                                              // "success", while the Alipay handler matches
                                                              // "Success".
                                                              if (bundle2.getString("verify").contains("success")) {
                                                                  goPayResult(true);
                                                              } else {
                                                                  goPayResult(false);
                                                              }
                                                              break;
                                                          case HANDLER_WEIXINSIGN:
                                                              Bundle b3 = msg.getData();
                                                              WeixinOrder paySign1 = (WeixinOrder) b3
                                                                      .getSerializable("sign");
                                                              if (paySign1 != null) {
                                                                  payWeixin(paySign1);
                                                              }
                                                              break;
                                                          case HANDLER_FAIL:
                                                              Bundle bundle = msg.getData();
                                                              String error = bundle.getString("msg");
                                                              getHelper().showMessage(error);
                                                              dismissWaitDialog();
                                                              break;
                                                          // Reached only through the delayed message posted
                                                          // when the device session comes online, so the order
                                                          // is placed once the connection is up.
                                                          case HANDLER_CONNECT:
                                                              addAliPayOrder();
                                                              break;
                                                      }
                                                      return false;
                                                  }
                                              });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the @BindView fields such as nameTv are
        // used a few lines later, so they must be bound by the time super.onCreate returns.
        setContentView(R.layout.activity_my_cloud_pay);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_cloud));
        // getExtras() must not be null here. The "slist" entry itself may be missing, and the else
        // branch covers that case.
        sList = (DeviceServiceJsonBean.Resp.DataBean) getIntent().getExtras().getSerializable("slist");
        String name = getIntent().getStringExtra("name");
        if (sList != null) {
            nameTv.setText(name);
            uid = sList.getUid();
        } else {
            uid = getIntent().getStringExtra("uid");
            nameTv.setText(name);
        }
        // The channel chosen here is what fillProductToUI passes to the adapter together with the
        // list.
        if (UbiaUtil.isCN(PayServiceActivity.this)) {
            payType = PayChannel.ALIPAY;
        }
        // device can be null when no session has this uid; the Alexa paths check it before use.
        device = DeviceRegistry.findByUid(uid);
        setRightTitle(getString(R.string.my_cloud_pay_record));
        // Registers this activity with all three holders before any connect or payment starts, so
        // device state, ioctrl results and pay results reach the callbacks further down.
        DeviceUiCallbackHolder.getInstance().setListener(this);
        PayCallbackHolder.getInstance().setListener(this);
        IoctrlCallbackHolder.getInstance().setListener(this);
        initEventListener();
        initListView();
        // The catalogue request comes last because its reply calls fillProductToUI, which needs
        // the listAdapter built just above.
        getServiceList();
    }

    private void initListView() {
        listAdapter = new ServiceListAdapter(PayServiceActivity.this, sList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free-trial button's tag holds the group position, which freeTrial uses as an
                // index into serviceList.
                int pos = (int) v.getTag();
                freeTrial(pos);
            }
        });
        serviceLv.setAdapter(listAdapter);
        // 监听展开和折叠
        serviceLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves expanding and collapsing to the list's default handling,
                // so the expand and collapse listeners below still fire.
                return false;
            }
        });
        serviceLv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Unchecks every product of the collapsed group. If that leaves pidList empty, the
                // open button is greyed out and disabled.
                List<Products> prods = serviceList.get(groupPosition).getProducts();
                for (Products p : prods) {
                    listAdapter.statusHashMap.put(p.getId(), false);
                    pidList.remove(String.valueOf(p.getId()));
                }
                listAdapter.notifyDataSetChanged();
                if (pidList.size() == 0) {
                    openBtn.setEnabled(false);
                    openBtn.setTextColor(getResources().getColor(R.color.gray_color));
                }
            }
        });
        serviceLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding one group collapses all the others. Each collapseGroup call runs the
                // collapse listener above, which clears that group's picks, so checked products
                // stay within the open group.
                for (int i = 0; i < serviceList.size(); i++) {
                    if (i != groupPosition) {
                        serviceLv.collapseGroup(i);
                    }
                }
                if (serviceList.get(groupPosition).getIdent().equals("Alexa")) {
                    isAlexa = true;
                    if ((device != null) && (device.deviceInfo.alexaStatus == 0)) {
                        DialogHelper.getInstance().showTextTipDialog(PayServiceActivity.this,
                                getString(R.string.pay_alexaid_first_tip), getString(R.string.ok), null);
                    }
                } else {
                    isAlexa = false;
                }
                // The first product of the group is checked on expand. For example, a group with
                // products 12 and 13 puts "12" into pidList, and the open button is enabled at
                // once. The product list must not be empty.
                String pid = String.valueOf(serviceList.get(groupPosition).getProducts().get(0).getId());
                listAdapter.statusHashMap.put(Integer.valueOf(pid), true);
                pidList.add(pid);
                listAdapter.notifyDataSetChanged();
                openBtn.setEnabled(true);
                openBtn.setTextColor(getResources().getColor(R.color.orange));
            }
        });
        // 子项目的选中状态
        serviceLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // 获取点击的子项目
                int pid = serviceList.get(groupPosition).getProducts().get(childPosition).getId();
                List<Products> prods = serviceList.get(groupPosition).getProducts();
                for (Products p : prods) {
                    if (pid == p.getId()) {
                        // 判断该项目是否被选中
                        if (listAdapter.statusHashMap.get(p.getId())) {
                            listAdapter.statusHashMap.put(p.getId(), false);
                            pidList.remove(String.valueOf(p.getId()));
                            Log.d("dev..", "onChildClick 取消选定产品 :" + p.getId());
                        } else {
                            listAdapter.statusHashMap.put(p.getId(), true);
                            pidList.add(String.valueOf(p.getId()));
                            Log.d("dev..", "onChildClick 已选定产品 :" + p.getId());
                        }
                    } else {
                        listAdapter.statusHashMap.put(p.getId(), false);
                        pidList.remove(String.valueOf(p.getId()));
                        Log.d("dev..", "onChildClick 取消选定产品:" + p.getId());
                    }
                }
                listAdapter.notifyDataSetChanged();
                boolean chosen = pidList.size() > 0;
                openBtn.setEnabled(chosen);
                openBtn.setTextColor(getResources().getColor(chosen ? R.color.orange : R.color.gray_color));
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    private void initEventListener() {
        openBtn.setOnClickListener(this);
        // The pay-record title opens PayHistoryActivity for the same uid.
        rightTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.setClass(PayServiceActivity.this, PayHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * PayManager builds a URL from the login token and the trade number, and a VIEW intent opens
     * it outside this activity. No result comes back to this method.
     */
    private void showPayPal(String order) {
        dismissWaitDialog();
        String token = getHelper().getConfig("TOKEN");
        String url = PayManager.getInstance(this).computeSign(token, order);
        Uri uri = Uri.parse(url);
        Log.d("dev..paypal", uri.toString());
        startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    /**
     * Asks the server for a free trial of the service at the given group position. Code 0 shows a
     * success message and closes the screen, 40001 starts a token refresh, and any other code only
     * ends the spinner.
     */
    private void freeTrial(int index) {
        DeviceServiceJsonBean.Request request = (new DeviceServiceJsonBean()).new Request();
        request.setToken(getHelper().getConfig("TOKEN"));
        request.setDevice_uid(uid);
        request.setService_ident(serviceList.get(index).getIdent());
        Log.d("dev..freeTrial", "Service_ident=" + serviceList.get(index).getIdent());
        httpClient.requestFreeTrial(this, request, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "freeTrial response:" + response.toString());
                dismissWaitDialog();
                int result = response.optInt("code");
                switch (result) {
                    case 0:
                        getHelper().showMessage(R.string.my_cloud_free_success);
                        finish();// 关闭页面
                        break;
                    case 40001:// 刷新toke
                        ApiEndpoints.refreshToken(PayServiceActivity.this, result);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                Log.d("dev..", "freeTrial onFailure:" + throwable.getMessage());
                getHelper().showMessage(R.string.connection_fail);
                dismissWaitDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        // Ends the spinner whenever the screen leaves the foreground, for example when the PayPal
        // URL or another payment screen opens.
        dismissWaitDialog();
        super.onPause();
    }

    private void getServiceList() {
        // The reply returns on payHandler as HANDLER_SERVICE (or HANDLER_FAIL), whose first step
        // dismisses the wait dialog shown here.
        PayManager.getInstance(this).fetchServiceList(this, payHandler);
        showWaitDialog();
    }

    private void addAliPayOrder() {
        // Used for every channel, because the channel is chosen only later in the dialog. Alexa
        // services use order type 3 and the others use 1. Only pidList's first id is ordered, so
        // the list must not be empty; the open button is enabled only while it holds an id.
        PayManager.getInstance(this).addOrder(this, isAlexa ? 3 : 1, pidList.get(0), uid, payHandler);
        showWaitDialog();
    }

    private void wxOrderInfo(int pid) {
        PayManager.getInstance(this).fetchWeixinOrderInfo(getHelper().getConfig("TOKEN"), pid, payHandler);
    }

    private void signWxOrder(Context mContext, String orderinfo) {
        // Same request as signOrder but with type 3. gotoPay uses it for WeChat, and the reply is
        // read as a WeixinOrder under HANDLER_WEIXINSIGN.
        PayManager.getInstance(this).signOrder(mContext, 3, orderinfo, payHandler);
    }

    private void signOrder(Context mContext, String orderinfo) {
        // Type 1 signing, used for Alipay. The reply is read as a PaySign under
        // HANDLER_ALIPAYSIGN.
        PayManager.getInstance(this).signOrder(mContext, 1, orderinfo, payHandler);
    }

    private void verifyOrder(PayloadResult result) {
        PayManager.getInstance(this).verifyOrder(result, payHandler);
    }

    /**
     * Opens the success or failure screen and normally closes this one. For an Alexa purchase with
     * a known device whose alexaStatus is 0 or less it stays open, and payCompleteCallback closes
     * it later. Example: alexaStatus 1 closes now, and a null device also closes now.
     */
    private void goPayResult(boolean success) {
        Intent intent = new Intent();
        if (success) {
            intent.setClass(this, PaySuccessActivity.class);
        } else {
            intent.setClass(this, PayFailedActivity.class);
        }
        startActivity(intent);
        if (isAlexa) {
            if ((device != null) && (device.deviceInfo.alexaStatus <= 0)) {
                return;
            }
        }
        finish();
    }

    /**
     * Copies the signed fields of the WeChat order into a PayReq and hands it to WxModule. No
     * result comes back to this method.
     */
    private void payWeixin(WeixinOrder order) {
        com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
        req.appId = order.getData().getAppid();
        Log.d("dev..payWeixin", "appId=" + order.getData().getAppid() + " #############");
        req.partnerId = order.getData().getPartnerid();
        Log.d("dev..payWeixin", "partnerId=" + order.getData().getPartnerid() + " #############");
        req.prepayId = order.getData().getPrepayid();
        Log.d("dev..payWeixin", "prepayId=" + order.getData().getPrepayid() + " #############");
        req.packageValue = order.getData().getPkg();
        Log.d("dev..payWeixin", "packageValue=" + order.getData().getPkg() + " #############");
        req.nonceStr = order.getData().getNoncestr();
        Log.d("dev..payWeixin", "nonceStr=" + order.getData().getNoncestr() + " #############");
        req.timeStamp = order.getData().getTimestamp();
        Log.d("dev..payWeixin", "timeStamp=" + order.getData().getTimestamp() + " #############");
        req.sign = order.getData().getSign();
        Log.d("dev..payWeixin", "sign=" + order.getData().getSign());
        WxModule.getInstance().sendPayReq(req);
    }

    private void payAli(final String orderInfo) {
        Log.d("dev..orderInfo", "orderInfo=" + orderInfo);
        // AlipayHelper is given alipayHandler, whose code-99 case turns the outcome into the
        // result screen.
        new AlipayHelper().pay(this, orderInfo, alipayHandler);
    }

    private void fillProductToUI() {
        // Hands the filtered list and the current channel to the adapter, then ends the spinner.
        listAdapter.setData(serviceList, payType);
        dismissWaitDialog();
    }

    private void gotoPay() {
        // PayPal opens its URL directly. Alipay and WeChat first request a signature, so they show
        // the spinner until payHandler gets the sign reply.
        switch (payType) {
            case PAYPAL:
                showPayPal(order.getData().getTrade_no());
                break;
            case WEIXIN:
                showWaitDialog();
                signWxOrder(PayServiceActivity.this, order.getData().getTrade_no());
                break;
            case ALIPAY:
                showWaitDialog();
                signOrder(PayServiceActivity.this, order.getData().getTrade_no());
                break;
            default:
                break;
        }
    }

    private void showPayDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_cloud_pay, null);
        // Under a CN setting the sheet starts on Alipay. The PayPal row is shown only for an Alexa
        // purchase on a device with alexaSupport 1, or when the lowercased language tag contains
        // "tw", "hk" or "hant". Example: "zh-tw" shows it, while "zh-cn" hides it unless the Alexa
        // case holds.
        if (UbiaUtil.isCN(PayServiceActivity.this)) {
            String country = Locale.getDefault().toLanguageTag().toLowerCase();
            Log.d("dev..", "country=" + country);
            payType = PayChannel.ALIPAY;
            if ((isAlexa && (device != null) && (device.deviceInfo.alexaSupport == 1))// 支持alexa时
                    || (country.contains("tw") || country.contains("hk") || country.contains("hant"))) {// 是台湾地区或香港特别行政区
                view.findViewById(R.id.cloud_pay_paypal_rl).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.cloud_pay_paypal_rl).setVisibility(View.GONE);
            }
        } else {// 其他地区用paypal
            // Outside CN only the PayPal row stays, and it is shown checked.
            payType = PayChannel.PAYPAL;
            view.findViewById(R.id.cloud_pay_weixin_rl).setVisibility(View.GONE);
            view.findViewById(R.id.cloud_pay_alipay_rl).setVisibility(View.GONE);
            view.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
        }
        bottomPaydDialog = new com.rey.material.app.BottomSheetDialog(PayServiceActivity.this);
        // Both durations are zero, so the sheet appears and leaves at once and the interpolators
        // have no visible effect.
        bottomPaydDialog.contentView(view).inDuration(0).outDuration(0).inInterpolator(new BounceInterpolator())
                .outInterpolator(new AnticipateInterpolator()).cancelable(true).show();
        TextView amountTv = view.findViewById(R.id.pay_amount_tv);
        // Both amounts are captured so the row listeners can redraw the price in the matching
        // currency whenever the channel changes.
        final double amountUsd = order.getData().getamount_usd();
        final double amountCny = order.getData().getamount_cny();
        showPayAmount(amountTv, amountUsd, amountCny);
        setPayOnClickListener(view, amountUsd, amountCny, amountTv);
    }

    /**
     * PayPal shows the USD amount after "$", and every other channel shows the CNY amount after
     * "￥". The double is joined as is, so 30.0 yields "￥30.0".
     */
    private void showPayAmount(TextView tv, double amountUsd, double amountCny) {
        if (payType == PayChannel.PAYPAL) {
            tv.setText("$" + amountUsd);
        } else {
            tv.setText("￥" + amountCny);
        }
    }

    private void setPayOnClickListener(final View view, final double amountUsd, final double amountCny,
            final TextView amountTv) {
        // When PayPal is the starting channel its check mark is set and the dollar price is
        // redrawn.
        if (payType == PayChannel.PAYPAL) {
            view.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
            view.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
            view.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
            showPayAmount(amountTv, amountUsd, amountCny);
        }
        // Each of the three rows moves the check mark to itself, sets payType and redraws the
        // price. The pay button uses whichever row was tapped last.
        view.findViewById(R.id.cloud_pay_alipay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.alipay_check_img).setVisibility(View.VISIBLE);
                view.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
                view.findViewById(R.id.paypal_check_img).setVisibility(View.GONE);
                payType = PayChannel.ALIPAY;
                showPayAmount(amountTv, amountUsd, amountCny);
            }
        });
        view.findViewById(R.id.cloud_pay_weixin_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
                view.findViewById(R.id.weixin_check_img).setVisibility(View.VISIBLE);
                view.findViewById(R.id.paypal_check_img).setVisibility(View.GONE);
                payType = PayChannel.WEIXIN;
                showPayAmount(amountTv, amountUsd, amountCny);
            }
        });
        view.findViewById(R.id.cloud_pay_paypal_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
                view.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
                view.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
                payType = PayChannel.PAYPAL;
                showPayAmount(amountTv, amountUsd, amountCny);
            }
        });
        view.findViewById(R.id.cloud_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment starts with the channel in effect when the button is pressed, and
                // then the sheet closes.
                gotoPay();
                bottomPaydDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_btn:
                // For an Alexa service on a device whose alexaStatus is 0, the session is
                // connected first, and the order waits for DeviceStateCallbackToUiInterface. In
                // every other case the order is placed immediately.
                if (isAlexa) {
                    if ((device != null) && (device.deviceInfo.alexaStatus == 0)) {
                        showWaitDialog();
                        device.connect();
                    } else {
                        addAliPayOrder();
                    }
                } else {
                    addAliPayOrder();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the session that the open button may have connected. The device can be null when
        // no session matched the uid.
        if (device != null) {
            device.disconnect();
        }
        super.onDestroy();

    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] loginData, String iccid) {

    }

    @Override
    public void DeviceStateCallbackToUiInterface(String deviceUid, int state) {
        // Any state report ends the spinner that the open button started before connecting.
        dismissWaitDialog();
        switch (state) {
            // States 3, 4 and 5 all lead to the same delayed order request; any other state
            // dismisses the wait dialog and says the connection failed, on the main thread.
            case UBICAPIs.CLI_SESSION_ONLINE:
            case UBICAPIs.CLI_SESSION_P2P:
            case UBICAPIs.CLI_SESSION_LAN:
                // The hasMessages check keeps several online reports that arrive within the
                // one-second delay from placing more than one order. For example, ONLINE followed
                // by P2P still produces a single HANDLER_CONNECT.
                if (!payHandler.hasMessages(HANDLER_CONNECT)) {
                    payHandler.sendEmptyMessageDelayed(HANDLER_CONNECT, 1000);
                }
                break;
            default:
                runOnUiThread(() -> getHelper().showMessage(getString(R.string.connection_fail)));
                break;
        }

    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int msgType, byte[] data, int size) {
        // Alexa command result
        if (msgType == 55) {
            // data must hold at least seven bytes here. Only a zero at index 6 leads to
            // updateAlexaStatus; any other value is ignored.
            if (data[6] == 0) {
                runOnUiThread(this::updateAlexaStatus); // loopj answers on the thread that asks, which needs a Looper
            }
        }
    }

    @Override
    public void payResultCallback(int i) {
        // Only result 0 during an Alexa purchase triggers the Alexa status fetch; other results
        // and other services do nothing here.
        if (i == 0) {
            if (isAlexa) {
                getAlexaStatus();
            }
        }
    }

    @Override
    public void payCompleteCallback() {
        // Closes the screen that goPayResult left open for an Alexa purchase. For other services
        // this callback does nothing.
        if (isAlexa) {
            finish();
        }

    }

    /**
     * Fetches the device's Alexa record. On code 0 the reply is parsed with Gson, and its Alexa id
     * and end time are passed to the session's setWifiKey when a device exists. Other codes and
     * failures only end the spinner.
     */
    private void getAlexaStatus() {
        ApiEndpoints httpClient = ApiEndpoints.getInstance();
        AlexaJsonBean.Alexa alexa = (new AlexaJsonBean()).new Alexa();
        alexa.setDevice_uid(uid);
        alexa.setToken(getHelper().getConfig("TOKEN"));
        httpClient.requestAlexaStatus(this, alexa, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getAlexaStatus response:" + response.toString());
                dismissWaitDialog();
                int code = response.optInt("code");
                switch (code) {
                    case 0:
                        AlexaJsonBean.Alexa.Resp bean = new com.google.gson.Gson().fromJson(response.toString(),
                                AlexaJsonBean.Alexa.Resp.class);
                        AlexaJsonBean.Alexa.Resp.DataBean data = bean.getData();
                        if (device != null) {
                            device.sessionHelper.setWifiKey(data.getAlexa_id(), data.getTimestamp_end());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
            }
        });
    }

    /**
     * Sends the Alexa update request after the device's command result. The reply is only logged,
     * and on failure the method just dismisses the wait dialog.
     */
    private void updateAlexaStatus() {
        ApiEndpoints httpClient = ApiEndpoints.getInstance();
        AlexaJsonBean.AlexaUst alexa = (new AlexaJsonBean()).new AlexaUst();
        alexa.setDevice_uid(uid);
        alexa.setToken(getHelper().getConfig("TOKEN"));

        httpClient.requestAlexaUpdate(this, alexa, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getSimCardService response:" + response.toString());
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
            }
        });
    }
}
