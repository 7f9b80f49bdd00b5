/*
 * Shows the WeChat pay result screen. onCreate sets the layout and passes the launch intent to the
 * shared WxModule.api, and later intents go through onNewIntent. A pay response (type 5) reports 0
 * or -1 to PayCallbackHolder and shows the success or the failure panel. The back and ok buttons
 * call payCompleteCallback and then close; continue only closes.
 */
package cn.sylato.ubllplus.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;

import com.cysatec.callback.PayCallbackHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private static final String TAG = "WXPayEntryActivity";
	@BindView(R.id.back_btn)
	public Button backBtn;
	@BindView(R.id.pay_success_ll)
	public LinearLayout successLL;
	@BindView(R.id.pay_fail_ll)
	public LinearLayout failLL;
	@BindView(R.id.ok_btn)
	public Button okBtn;
	@BindView(R.id.continue_btn)
	public Button continueBtn;

	private IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onResp touches successLL and failLL, so these views must be bound before handleIntent
        // runs.
        setContentView(R.layout.activity_pay_result);
        super.onCreate(savedInstanceState);
		WxModule.getInstance();
		// This reads the static api set by WxModule.initWxAPI; without that call it is null and
		// handleIntent fails.
		api = WxModule.api;
    	api.handleIntent(getIntent(), this);
		setBtnOnClickListener();
    }

	/**
	 * The back and ok buttons act the same way. Continue skips payCompleteCallback.
	 */
	private void setBtnOnClickListener() {
    	backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayCallbackHolder.getInstance().payCompleteCallback();
				finish();
			}
		});

    	continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    	okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayCallbackHolder.getInstance().payCompleteCallback();
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // New intents are dispatched again, so a later pay result reaching this instance updates
        // the panels.
        api.handleIntent(intent, this);
	}

	/**
	 * This keeps exactly one of the two panels visible.
	 */
	private void showPayResult(boolean success){
    	if(success){
			successLL.setVisibility(View.VISIBLE);
			failLL.setVisibility(View.GONE);
		}else{
    		successLL.setVisibility(View.GONE);
			failLL.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("dev..WX", "onPayFinish, errCode = " + resp.errCode+",Type="+resp.getType());
		// type 5 is the pay response
		if(resp.getType()==5){
			// Every non-zero errCode is reported as -1 and a zero errCode as 0. Responses of any
			// other type leave the panels as they were.
			if(resp.errCode != 0){
				PayCallbackHolder.getInstance().payResultCallback(-1);
				showPayResult(false);
			}else {
				PayCallbackHolder.getInstance().payResultCallback(0);
				showPayResult(true);
			}
		}
	}
}
