package cn.sylato.activity.my;

import android.os.Bundle;
import android.view.View;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.SharedPreferencesMaganger;

/**
 * Guide screen; any tapped control turns every guide on again and closes.
 */
public class MyGuideActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_guide);
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.guide_more_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All six guide flags are set at once, so each screen shows its own guide again.
		SharedPreferencesMaganger.setGuided(this, "GUIDE_MAIN", true);
		SharedPreferencesMaganger.setGuided(this, "GUIDE_CLOUD", true);
		SharedPreferencesMaganger.setGuided(this, "GUIDE_PHOTO", true);
		SharedPreferencesMaganger.setGuided(this, "GUIDE_MY", true);
		SharedPreferencesMaganger.setGuided(this, "GUIDE_LIVE", true);
		SharedPreferencesMaganger.setGuided(this, "GUIDE_LIVE_EXT", true);
		// Result code 100 tells the caller the guide was dismissed.
		setResult(100);
		finish();
	}
}
