package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;

/**
 * Single-choice list of strings; the row whose text equals selectedName shows the check image.
 */
public class SelectListAdapter extends BaseAdapter {
	private LayoutInflater mGroupInflater;
	private Context context;
	
	public String[] DataSource;
	
	public String selectedName;

	public SelectListAdapter(Context context,String[] dataSource,String nowSelect) {
		this.context = context;
		this.selectedName=nowSelect;
		this.mGroupInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.DataSource=dataSource;
	}

	

	@Override
	public int getCount() {
		if (DataSource != null) {
			return DataSource.length;
		} else {
			return 0;
		}
	}

	public class ItemHolder {
		public TextView textTv;
		public ImageView checkIv;
		
	}

	@Override
	public Object getItem(int i) {
		// Returns null rather than the string; callers must read DataSource[i] directly.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		View v = view;
		ItemHolder holder = null;
		// Any failure while binding, such as a null selectedName or an index past the array, is printed
		// and the row is returned partly bound, or null if inflation did not happen.
		try {
			if (v != null) {
				holder = (ItemHolder) v.getTag();
			} else {
				v = mGroupInflater.inflate(R.layout.item_select_list, null);
				holder = new ItemHolder();
				v.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				v.setTag(holder);
				holder.textTv = v.findViewById(R.id.item_text);
				holder.checkIv= v.findViewById(R.id.item_img);
			}
			// selectedName must not be null: equals is called on it, so a null selection hits the catch
			// for every row.
			if (selectedName.equals(DataSource[i])) {
				holder.checkIv.setVisibility(View.VISIBLE);
	        } else {
	        	holder.checkIv.setVisibility(View.GONE);
	        }
			holder.textTv.setText(DataSource[i]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

}
