/*
 * Help screen whose creation only calls the base class and whose click handler takes no action.
 */
package cn.sylato.activity.my;

import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseActivity;

public class MyHelpActivity extends BaseActivity implements View.OnClickListener{

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public void onClick(View v) {

	}

}
