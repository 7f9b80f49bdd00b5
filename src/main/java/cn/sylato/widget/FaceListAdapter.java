/*
 * Lists stored faces, each with a name, a thumbnail loaded from a URL, and buttons to modify or
 * delete the face. setData copies the caller's list and refreshes the view. getView binds one
 * entry through a holder kept on the view tag and sends modify and delete taps, with their
 * position, to the onSwipeListener set through setOnDelListener.
 */
package cn.sylato.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.FaceResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FaceListAdapter extends BaseAdapter {

    private List<FaceResult> faceList = new ArrayList<FaceResult>();
    private Context mContext;
    private onSwipeListener mOnSwipeListener;

    public FaceListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is copied, so the adapter's rows change only through this call.
     */
    public void setData(List<FaceResult> list) {
        this.faceList.clear();
        this.faceList.addAll(list);
        notifyDataSetChanged();
    }

    public int getCount() {
        return faceList.size();
    }

    public Object getItem(int i) {
        return faceList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    class FaceViewHolder {
        TextView nameTv, modifyTv;
        ImageView imageIv;
        View rootView;
        RelativeLayout itemLayout;
        Button deleteBtn;
    }

    public View getView(final int position, View view, ViewGroup viewgroup) {

        FaceViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new FaceViewHolder();
            view = View.inflate(mContext,
                    R.layout.item_face_list, null);
            viewHolder.nameTv = view.findViewById(R.id.face_name_tv);
            viewHolder.imageIv = view.findViewById(R.id.face_image_iv);
            viewHolder.modifyTv = view.findViewById(R.id.face_modify_tv);
            viewHolder.itemLayout = view.findViewById(R.id.item);
            viewHolder.deleteBtn = view.findViewById(R.id.btnDelete);
            viewHolder.rootView = view;
            view.setTag(viewHolder);
        } else {
            viewHolder = (FaceViewHolder) view.getTag();
        }
        FaceResult faceResult = faceList.get(position);

        viewHolder.nameTv.setText(faceResult.getFaceName());

        // Universal Image Loader shows the camera thumbnail while an image loads and keeps decoded
        // images in memory, so scrolling back to a row reuses the bitmap. ImageLoader must have
        // been initialised before the first bind.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.camera_thumbnail)
                .cacheInMemory(true)
                .build();
        // Log.d throws on a null message, so the URL is logged through String.valueOf.
        Log.d("guo..face Thumburl",String.valueOf(faceResult.getFaceThumburl()));
        ImageLoader.getInstance().displayImage(faceResult.getFaceThumburl(), viewHolder.imageIv, options);

        // Both click listeners are replaced on every bind and capture this position, and a missing
        // listener makes the taps do nothing.
        viewHolder.modifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onModify(position);
                }
            }
        });

        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onDel(position);
                }
            }
        });

        return view;
    }


    /**
     * Returns the listener stored by setOnDelListener.
     */
    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener listener) {
        this.mOnSwipeListener = listener;
    }
    public interface onSwipeListener {
        public void onDel(int position);
        public void onModify(int position);
    }
}
