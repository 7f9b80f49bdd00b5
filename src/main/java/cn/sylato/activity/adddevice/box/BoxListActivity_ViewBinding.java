/*
 * Finds BoxListActivity's list and empty-tip views by id in a view tree and assigns them to its
 * fields. Either lookup fails if the view is missing or has the wrong type, and unbind clears both
 * fields again.
 */
package cn.sylato.activity.adddevice.box;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

/**
 * 盒子列表
 */

public class BoxListActivity_ViewBinding implements Unbinder {

	private BoxListActivity target;

	@UiThread
	public BoxListActivity_ViewBinding(BoxListActivity target) {
		// Without an explicit view, lookups search the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BoxListActivity_ViewBinding(BoxListActivity target, View source) {
		this.target = target;
		target.boxLv = Utils.findRequiredViewAsType(source, R.id.box_lv, "field 'boxLv'", ExpandableListView.class);
		target.emptyTipTv = Utils.findRequiredViewAsType(source, R.id.empty_tip_tv, "field 'emptyTipTv'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BoxListActivity target = this.target;
		// A second unbind throws, because the first one nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		target.boxLv = null;
		target.emptyTipTv = null;
	}
}
