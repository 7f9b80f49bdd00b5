/*
 * Receives WeChat SDK callbacks by handing its launch intent to the shared WxModule.api in
 * onCreate, which calls back onReq or onResp. A successful login response passes its code to
 * WxBindCallbackHolder and closes the activity. Errors and share responses close it at once.
 */
package cn.sylato.ubllplus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cysatec.callback.WxBindCallbackHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Handles callbacks from the IWXAPI held in WxModule.api. initWxAPI must have run first, or api
 * is null here.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "dev..WXPEntryActivity";
	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WxModule.getInstance();
		WxModule.api.handleIntent(getIntent(),this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is only stored for getIntent and is not passed to handleIntent here.
		setIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp, errCode = " + resp.errCode + ",Type=" + resp.getType());
		// Any non-zero errCode closes the activity without calling WxBindCallbackHolder.
		if (resp.errCode != 0) {
			finish();
			return;
		}
		// Types other than 1 and 2 fall through, and the activity stays open.
		switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				// The cast relies on type 1 responses being SendAuth.Resp objects; code
				// holds the login code.
				String code = ((com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) resp).code;
				Log.d(TAG, "onResp, Code = " + code);
				bindWx(code);
				break;
			case RETURN_MSG_TYPE_SHARE:
				finish();
				break;
		}

	}

	/**
	 * The code is forwarded before finish, so the holder receives it while this activity is still
	 * alive.
	 */
	public void bindWx(String code){
		WxBindCallbackHolder.getInstance().wxBindResultCallback(code);
		finish();
	}
}
