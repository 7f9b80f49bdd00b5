/*
 * Lets the user choose between a cable path and a Wi-Fi path for adding a box, and starts the
 * matching setup screen for a result. When that screen reports RESULT_OK, this chooser returns
 * RESULT_OK to its own caller and closes.
 */
package cn.sylato.activity.adddevice.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;

/**
 * 智能盒子添加选择页面
 */

public class BoxMain extends BaseActivity implements View.OnClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.activity_add_box_main);
        super.onCreate(savedInstanceState);
	    initView();
    }

    private void initView() {
	    setTitle(getString(R.string.add_repeater));
	    findViewById(R.id.cable_btn).setOnClickListener(this);
	    findViewById(R.id.wifi_btn).setOnClickListener(this);
    }

	@Override
    public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.cable_btn:
				startActivityForResult(new Intent(this, BoxCableReady.class), 1);
				break;
			case R.id.wifi_btn:
				startActivityForResult(new Intent(this, BoxWireReady.class), 1);
				break;
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result, cancel included, keeps the chooser open so another path can be tried.
		if (resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
