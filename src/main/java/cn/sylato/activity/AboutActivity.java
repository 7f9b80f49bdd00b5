package cn.sylato.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.UbiaUtil;

/**
 * Shows the app name and its installed version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.guild_main_my_app_tips));
		((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.app_name) + " " + UbiaUtil.getLocalVersionName(this));
	}
}
