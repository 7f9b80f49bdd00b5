package cn.sylato.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.Card4GInfo;
import cn.sylato.bean.json.SImCardPackages;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import com.cysatec.CameraSession;
import com.cysatec.api.DeviceApi;
import com.cysatec.database.DeviceStore;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.pay.PayManager;
import com.service.pay.json.product.Products;

import org.json.JSONObject;

/**
 * In-app SIM data service of the 4G camera of extra "uid": shows its card, lists the data packages
 * that the cloud sells for it and orders the one chosen.
 */
public class SimCardServiceActivity extends BaseActivity implements View.OnClickListener {
	private static final int SERVICE_4G = 2;
	private String uid, iccid;
	private RadioGroup packageRg;
	private Handler payHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissWaitDialog();
			// PayManager posts 2 for a placed order and -1 with its message for an error.
			if (msg.what == 2)
				getHelper().showMessage(R.string.sim_ordered);
			else
				getHelper().showMessage(msg.getData().getString("msg", getString(R.string.fail)));
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sim_service);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.setting_4g_iccid));
		uid = getIntent().getStringExtra("uid");
		CameraSession device = new DeviceStore(this).getDevice(uid);
		iccid = device == null ? "" : device.deviceInfo.iccid;
		((TextView) findViewById(R.id.uid_tv)).setText(uid);
		((TextView) findViewById(R.id.iccid_tv)).setText("ICCID:" + iccid);
		findViewById(R.id.recharge_btn).setOnClickListener(this);
		packageRg = findViewById(R.id.package_rg);
		// the order button shows once a package is chosen
		packageRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				findViewById(R.id.recharge_btn).setVisibility(View.VISIBLE);
			}
		});
		getPackages();
	}

	private void getPackages() {
		Card4GInfo info = new Card4GInfo();
		info.setUid(uid);
		info.setUuid(SharedPreferencesMaganger.getUUID(this));
		DeviceApi.getInstance().getCardPackages(this, info, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (response.optInt("code") != 0) {
					getHelper().showMessage(response.optString("msg"));
					return;
				}
				for (Products p : new Gson().fromJson(response.toString(), SImCardPackages.class).getData()) {
					RadioButton button = new RadioButton(SimCardServiceActivity.this);
					button.setId(p.getId());
					button.setText(p.getName() + (UbiaUtil.isCN(SimCardServiceActivity.this) ? "  \uffe5" + p.getAmount_cny() : "  $" + p.getAmount_usd()));
					packageRg.addView(button);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		showWaitDialog();
		PayManager.getInstance(this).addFourGOrder(this, SERVICE_4G, String.valueOf(packageRg.getCheckedRadioButtonId()), uid, payHandler);
	}
}
