package cn.sylato.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.ActivityManager;

/**
 * First step of adding a camera: asks for the device to be powered on and ready. A Wi-Fi camera
 * goes on to name and area; a 4G camera (extra "is4G") scans its QR code and returns the text to
 * the caller as "result".
 */
public class AddCarmeraReadyActivity extends BaseActivity implements View.OnClickListener {
	private static final int QR = 100;
	private boolean is4G;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered so the later steps can finish it by class once the camera is added.
		ActivityManager.getAppManager().addActivity(this);
		// The layout goes in before super.onCreate so that setTitle below can find the title bar
		// view. BaseActivity binds the views in either order.
		setContentView(R.layout.activity_add_ready);
		super.onCreate(savedInstanceState);
		is4G = getIntent().getBooleanExtra("is4G", false);
		setTitle(getString(R.string.add_device));
		if (is4G)
			((TextView) findViewById(R.id.content_text)).setText(R.string.add_4g_tip_note);
		findViewById(R.id.next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (is4G) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("is4G", true);
			startActivityForResult(intent, QR);
		} else {
			startActivity(new Intent(this, AddCameraInfoActivity.class));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan that returns an intent is passed on. When the scan is cancelled
		// or finds nothing, this screen stays open so the user can try again.
		if (requestCode == QR && resultCode == Activity.RESULT_OK && data != null) {
			// The scanner's intent is handed back unchanged, so the caller reads the code from
			// "result".
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
