package cn.sylato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.FileInfo;
import cn.sylato.fragment.CloudFragment;

import com.cysatec.callback.CloudFileCallback;
import com.cysatec.callback.CloudFileCallbackHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * The cloud recordings and SD-card events of the camera of extra "dev_uid"; plays the file that the
 * lists hand over.
 */
public class LiveEventActivity extends BaseActivity implements CloudFileCallback {
	private String uid;
	private CloudFragment fragment = new CloudFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_live_event);
		super.onCreate(savedInstanceState);
		uid = getIntent().getStringExtra("dev_uid");
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.live_event_fl, fragment).commit();
		else
			fragment = (CloudFragment) getSupportFragmentManager().findFragmentById(R.id.live_event_fl);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's header exists from here on; its back controls close this screen.
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		fragment.back.setOnClickListener(back);
		fragment.leftLL.setOnClickListener(back);
	}

	public String getUid() {
		return uid;
	}

	@Override
	protected void onResume() {
		super.onResume();
		CloudFileCallbackHolder.getInstance().setListener(this);
	}

	@Override
	protected void onDestroy() {
		if (CloudFileCallbackHolder.getInstance().getListener() == this)
			CloudFileCallbackHolder.getInstance().setListener(null);
		super.onDestroy();
	}

	@Override
	public void OnLiveCloudVideoFileCallback(FileInfo fileInfo) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		list.add(fileInfo);
		UbiaApplication.CloudFileList = list;
		Intent intent = new Intent(this, Mp4PlayActivity.class);
		intent.putExtra("dev_uid", uid);
		intent.putExtra("path", fileInfo.getFileLocatPath());
		intent.putExtra("position", 0);
		intent.putExtra("fileDate", fileInfo.getRecordTime());
		startActivity(intent);
	}

	@Override
	public void OnLiveEventVideoFileCallback(EventResult eventResult) {
		// An SD-card event plays from its copy in the album, which its row's download icon makes;
		// the copy is "UBellPlus_" + the device's file name, which holds the event's start time.
		// With no copy, the live view plays it from the camera's SD card.
		File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/UBellPlus Album/").listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith("UBellPlus_") && file.getName().contains(String.valueOf(eventResult.getStTime()))) {
					Intent intent = new Intent(this, Mp4PlayActivity.class);
					intent.putExtra("path", file.getPath());
					intent.putExtra("isFormAlumb", true);
					startActivity(intent);
					return;
				}
			}
		}
		startActivity(new Intent(this, LiveViewTemp.class).putExtra("dev_uid", uid).putExtra("play_time", eventResult.getStTime()));
	}
}
