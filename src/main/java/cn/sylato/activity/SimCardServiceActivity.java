package cn.sylato.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import com.cysatec.CameraSession;
import com.cysatec.database.DeviceStore;
import com.service.pay.PayManager;

/**
 * In-app SIM data service of the 4G camera of extra "uid": shows its card and orders a data
 * package for it.
 */
public class SimCardServiceActivity extends BaseActivity implements View.OnClickListener {
	private static final int SERVICE_4G = 2;
	private String uid, iccid;
	private Handler payHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissWaitDialog();
			// PayManager posts 2 for a placed order and -1 with its message for an error.
			if (msg.what == 2)
				getHelper().showMessage(R.string.success);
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
	}

	@Override
	public void onClick(View v) {
		showWaitDialog();
		PayManager.getInstance(this).addFourGOrder(this, SERVICE_4G, iccid, uid, payHandler);
	}
}
