package cn.sylato.ubllplus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cysatec.callback.WxBindCallbackHolder;
import com.tencent.b.a.b.a_2;
import com.tencent.b.a.b.b_2;
import com.tencent.b.a.f.c_2;
import com.tencent.b.a.f.d_2;

/**
 * Handles callbacks from the c_2 API held in WxModule.api. initWxAPI must have run first, or api
 * is null here.
 */
public class WXEntryActivity extends Activity implements d_2 {

	private static final String TAG = "dev..WXPEntryActivity";
	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	private c_2 api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WxModule.getInstance();
		// This is the only place the launch intent is handed to the API. onNewIntent only replaces
		// the stored intent and does not dispatch it.
		WxModule.api.a(getIntent(),this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onReq(a_2 req) {
		Toast.makeText(this, "openid = " + req.b, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(b_2 resp) {
		Log.d(TAG, "onResp, errCode = " + resp.a + ",Type=" + resp.a());
		// Any nonzero error code closes the screen without notifying WxBindCallbackHolder.
		if (resp.a != 0) {
			finish();
			return;
		}
		switch (resp.a()) {
			case RETURN_MSG_TYPE_LOGIN:
				// The cast relies on type 1 responses being com.tencent.b.a.d.c_2.b_2 objects; e
				// holds the login code.
				String code = ((com.tencent.b.a.d.c_2.b_2) resp).e;
				Log.d(TAG, "onResp, Code = " + code);
				bindWx(code);
				break;
			case RETURN_MSG_TYPE_SHARE:
				finish();
				break;
		}

	}

	public void bindWx(String code){
		WxBindCallbackHolder.getInstance().wxBindResultCallback(code);
		finish();
	}
}
