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
import com.tencent.b.a.b.a_2;
import com.tencent.b.a.b.b_2;
import com.tencent.b.a.f.c_2;
import com.tencent.b.a.f.d_2;

/**
 * Shows the result of a payment and reports it to PayCallbackHolder. WxModule.api must be
 * initialised before this activity starts.
 */
public class WXPayEntryActivity extends BaseActivity implements d_2{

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

	private c_2 api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate. Presumably BaseActivity binds the views
        // there, and setBtnOnClickListener needs them bound.
        setContentView(R.layout.activity_pay_result);
        super.onCreate(savedInstanceState);
		WxModule.getInstance();
		api = WxModule.api;
    	api.a(getIntent(), this);
		setBtnOnClickListener();
    }

	private void setBtnOnClickListener() {
    	// Back and OK both call payCompleteCallback before finishing. Continue only finishes.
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
        // New intents are passed to the API again, so a payment result delivered to a running
        // instance still reaches onResp.
        api.a(intent, this);
	}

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
	public void onReq(a_2 req) {
		Toast.makeText(this, "openid = " + req.b, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(b_2 resp) {
		Log.d("dev..WX", "onPayFinish, errCode = " + resp.a+",Type="+resp.a());
		// type 5 is the pay response
		if(resp.a()==5){
			// Any nonzero error code is reported as -1 and success as 0. Callers get no other
			// codes from here.
			if(resp.a != 0){
				PayCallbackHolder.getInstance().payResultCallback(-1);
				showPayResult(false);
			}else {
				PayCallbackHolder.getInstance().payResultCallback(0);
				showPayResult(true);
			}
		}
	}
}
