/*
 * Shown when a camera search fails, and offers either closing the screen or scanning a QR code
 * with CaptureActivity. When the "is4G" extra is set, the Wi-Fi hints are swapped for SIM hints.
 * The scan comes back in onActivityResult under request code 100. There it is stripped of spaces
 * and line breaks and split on colons. If it has more than five fields and a 20-character first
 * field, the UID, user, password and package fields go to ApnInfoActivity, which replaces this
 * screen.
 */
package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.activity.adddevice.apn.ApnInfoActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;

public class AddCameraSearchFailActivity extends BaseActivity implements View.OnClickListener {
	private TextView contentTv;
	private ImageView back;
	private TextView title;
	private boolean is4G;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_search_fail);
		super.onCreate(savedInstanceState);
		contentTv = this.findViewById(R.id.content_text);
		// The extra defaults to false, so a launch without it shows the Wi-Fi layout.
		is4G = getIntent().getBooleanExtra("is4G", false);
		findViewById(R.id.btnNo).setOnClickListener(this);
		findViewById(R.id.btnapn).setOnClickListener(this);

		setTitle(this.getString(R.string.add_sonic_setupwifi_connecting));
		setTitle(this.getString(R.string.add_sonic_setupwifi_connecting));
		if (is4G) {
			contentTv.setText(R.string.add_4g_tip_note);
			// A line-spacing multiplier of 2 doubles the spacing for the longer 4G note.
			contentTv.setLineSpacing(0.0f, 2.0f);
			findViewById(R.id.wifi_ll).setVisibility(View.GONE);
			findViewById(R.id.sim_ll).setVisibility(View.VISIBLE);
		}


	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnNo:
			finish();
			break;
		case R.id.btnapn:
			Intent i3 = new Intent();
			i3.setClass(getApplicationContext(), CaptureActivity.class);
			// The scanner is always opened in 4G mode here, and request code 100 matches the check
			// in onActivityResult.
			i3.putExtra("is4G", true);
			startActivityForResult(i3, 100);
			break;
		default:
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 100) {
				Log.e("qrscan", "finished");

				String result = data.getStringExtra("SCAN_RESULT");
				String[] array = null;
				// array is filled only when the result comes from the "result" bundle entry; a
				// "SCAN_RESULT" string leaves it null, and nothing is done.
				if (result == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						result = bundle.getString("result");
						result = result.replace(" ", "");
						result = StringUtils.replaceNewLine(result);
						array = result.split(":");
					}
				}
				if (array != null) {
					Log.d("guo..4G", array.length + "." + array[0] + ".");

					// With exactly five fields and a 20-character first field, the no-APN-support
					// toast is shown. A sixth field or more leads to ApnInfoActivity. Fewer
					// fields, or a first field of any other length, gives the generic 4G failure
					// toast.
					if (array.length >= 5 && array[0].length() == 20) {
						if (array.length == 5) {
							Toast.makeText(this, R.string.add_4g_no_support_apn, Toast.LENGTH_LONG).show();
						} else {
							String selectUid = array[0];
							String user = array[1];
							String devpwd = array[2];
							String apn = array[3];
							String pkg = array[4];
							Intent intent = new Intent();
							intent.putExtra("selectUID", selectUid);
							intent.putExtra("devpwd", devpwd);
							intent.putExtra("pkg", pkg);
							intent.putExtra("user", user);

							intent.setClass(getApplicationContext(), ApnInfoActivity.class);
							startActivity(intent);
							// Finishing removes this failure screen, so pressing back from
							// ApnInfoActivity does not come back here.
							finish();
						}
					} else {
						Toast.makeText(this, R.string.add_4g_no, Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}
}
