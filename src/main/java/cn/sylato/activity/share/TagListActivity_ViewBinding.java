/*
 * Binds the tag list and the add-button layout of a TagListActivity, by default from the window's
 * decor view, and throws if either id is missing or has another type. unbind drops the target
 * before clearing both fields, so a second call throws instead of clearing them again.
 */
package cn.sylato.activity.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class TagListActivity_ViewBinding implements Unbinder {
  private TagListActivity target;

  @UiThread
  public TagListActivity_ViewBinding(TagListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TagListActivity_ViewBinding(TagListActivity target, View source) {
    this.target = target;

    target.TagLv = Utils.findRequiredViewAsType(source, R.id.tag_lv, "field 'TagLv'", ExpandableListView.class);
    target.addRl = Utils.findRequiredViewAsType(source, R.id.add_btn_ll, "field 'addRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.TagLv = null;
    target.addRl = null;
  }
}
