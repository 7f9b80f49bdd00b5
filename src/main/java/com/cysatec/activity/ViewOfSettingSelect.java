/*
 * Shows a single-choice list and returns the tapped row's index. The caller passes the item texts,
 * the current text to mark, a title and a code, and code 2 adds an extra tip. Tapping a row marks
 * it in the adapter and finishes at once with RESULT_OK and the index under "result". Back
 * finishes without setting a result.
 */
package com.cysatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.widget.SelectListAdapter;

public class ViewOfSettingSelect extends BaseActivity {
	/**
	 * Defaults to 0 and is set only by a row tap before select runs.
	 */
	private int selectedIndex;
	private String selectedText;
	private String title;
	private  int code;
	private String[] items;

	private ListView listView;
	private TextView tipView;

	private SelectListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_select);
		items = getIntent().getStringArrayExtra("item");
		code = getIntent().getIntExtra("code", 0);
		selectedText = getIntent().getStringExtra("text");
		title = getIntent().getStringExtra("title");

		// Logs the whole item list, whatever its length.
		Log.d("dev..SettingSelect", "selText:" + selectedText + ",code:"
				+ code + ",itemInfo:" + Arrays.toString(items));
		adapter = new SelectListAdapter(this, items, selectedText);

		listView = findViewById(R.id.setting_select_list);
		tipView=findViewById(R.id.tip_tv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SettingItemClickListener());
		setTitle(title);
		if(2==code )
			tipView.setText(R.string.page10_alarm_pirmode_tip);

	}

	class SettingItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectedIndex = position;
			// Updates the adapter's marked name so the redraw shows the tapped row as selected
			// before the screen closes.
			adapter.selectedName = items[selectedIndex];
			adapter.notifyDataSetChanged();
			select(null);
		}
	}

	/**
	 * Also usable as a view click handler; the view argument is not read, so the row listener
	 * passes null.
	 */
	public void select(View v) {
		Intent data = new Intent();
		data.putExtra("result", selectedIndex);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No result is set here, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
