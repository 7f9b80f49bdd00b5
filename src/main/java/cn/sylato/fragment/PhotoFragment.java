/*
 * Shows a grid of locally stored photos and videos and lets the user open, multi-select and delete
 * them. The grid has two sources: the app's album folders, where only names containing the app's
 * prefix are kept, and the whole DCIM/Camera tree. LoadDataTask lists and sorts the files on a
 * worker thread, then on the UI thread replaces mImageInfos and builds a new ImageAdapter.
 * Selection mode keeps the indexes of picked rows in selectedPositions, and those indexes stay
 * valid only until the next load. Deletion removes the files, asks the media scanner to drop them,
 * then removes their entries from the list.
 */
package cn.sylato.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.activity.PhotoViewActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.MyProgressBar;

import com.cysatec.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A single fragment instance keeps its inflated rootView across onCreateView calls, so listeners
 * and state set in initView survive while the fragment stays alive.
 */
public class PhotoFragment extends BaseFragment implements
		AdapterView.OnItemClickListener{
	/**
	 * Item id matched in onContextItemSelected to delete the pressed entry.
	 */
	private static final int MENU_DELETE = 0;
	
	private ViewGroup mRootView;
	/**
	 * The list the grid shows. It is replaced, not edited, on each load, and only deleteFile and
	 * the context menu remove entries from it.
	 */
	private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	ArrayList<String> mList= new ArrayList<String>();
	private int ShowDeviceIndex;
	private GridView mGridView;
	private ImageAdapter mAdapter;
	private View rootView;
	private LinearLayout rightLl;
	private TextView title;
	private ImageView title_img;
	private TextView leftTv;
	private TextView selectallTv;
	private RelativeLayout bottomRl;
	private TextView deleteTv;
	private DialogHelper dialogUtil;

	/**
	 * Indexes into mImageInfos of the rows picked in selection mode; it has no duplicates because
	 * onItemClick toggles each index.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Scratch list of paths deleted in one deleteFile call. It is filled and then emptied inside
	 * that call.
	 */
	private List<String> deletemImageUri = new ArrayList<String>();
	
	private TextView switch_tv;
	ArrayList<HashMap<String,Object>> imagelist = new ArrayList<HashMap<String,Object>>();
	/**
	 * false lists the app album folders, true lists the DCIM/Camera tree. switchPhoto flips it and
	 * LoadDataTask reads it.
	 */
	private boolean showSystemAlbum = false;
	private boolean lastShowSystemAlbum = false;
	private boolean mDataLoaded = false;
	/**
	 * True while the grid is in selection mode, where taps toggle selection instead of opening the
	 * item.
	 */
	private boolean isEditing=false;
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A view can have only one parent, so a cached rootView is detached from its old container
		// before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}else{
			rootView = inflater.inflate(R.layout.photo_grid, null);
			initView();
			Log.d("guo..PhotoFragment", "cloudListFragment ..onCreateView.");
		}
		return rootView;
	}
	/**
	 * Wires the title bar, the selection and delete controls and the album switch. Controls found
	 * after the SD card check stay unwired when storage is unavailable.
	 */
	private void initView(){

		mGridView = rootView.findViewById(R.id.grid);
		dialogUtil =new DialogHelper();
		mGridView.setOnItemClickListener(this);
		
		rightLl=rootView.findViewById(R.id.right_ll);
		bottomRl=rootView.findViewById(R.id.bottom_rl);
		bottomRl.setVisibility(View.GONE);
		rootView.findViewById(R.id.back).setVisibility(View.GONE);
		rootView.findViewById(R.id.back).setOnClickListener(null);
		rootView.findViewById(R.id.left_ll).setOnClickListener(null);
		


		title=rootView.findViewById(R.id.title);
		title.setText(getString(R.string.photo_tip));
		title_img = rootView.findViewById(R.id.title_img);
		rootView.findViewById(R.id.back).setOnClickListener(null);
		leftTv= rootView.findViewById(R.id.left_tv);
		leftTv.setText(R.string.select);
		leftTv.setVisibility(View.VISIBLE);
		// Toggles selection mode. Leaving it drops the selection and shows MainActivity's tab bar
		// again, and entering it hides the tab bar so the bottom delete bar can take its place.
		leftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity ma=(MainActivity)getActivity();
				if (isEditing){
					isEditing=false;
					selectedPositions.clear();
					mAdapter.notifyDataSetChanged();
					// switch_tv is null when initView returned early at the SD card check, so it
					// is guarded here.
					if (switch_tv != null) {
						switch_tv.setText(R.string.photo_local_switch);
					}
					bottomRl.setVisibility(View.GONE);
					leftTv.setText(R.string.select);
					ma.mTabBar.setVisibility(View.VISIBLE);
				}else {
					
					bottomRl.setVisibility(View.VISIBLE);
					isEditing=true;
					leftTv.setText(R.string.cancel);
					ma.mTabBar.setVisibility(View.GONE);
				}
			}
		});
		
		deleteTv=rootView.findViewById(R.id.delete_tv);
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
				
			}
		});
		
		// Uses its own label as the state: "select all" marks every index from 0 to size-1, and
		// the inverse label clears the selection.
		selectallTv= rootView.findViewById(R.id.select_all_tv);
		selectallTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				if (selectallTv.getText().toString().equals(getString(R.string.select_all))){
					selectallTv.setText(R.string.select_inverse);
					
					selectedPositions.clear();
					for(int i=0;i<mImageInfos.size();i++){
						selectedPositions.add(i);
					}
					mAdapter.notifyDataSetChanged();
				}else {
					selectallTv.setText(R.string.select_all);
					selectedPositions.clear();
					mAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		// Without storage the method stops here, so the album switch controls get no listeners.
		if (!getHelper().isSDCardValid()) {
			getHelper().showMessage(R.string.photo_sdcard_not_mounted);
			return;
		}
		switch_tv= rootView.findViewById(R.id.right2_tv);
		switch_tv.setVisibility(View.VISIBLE);
		switch_tv.setText(R.string.photo_local_switch);
		switch_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchPhoto();
			}
		});
		rightLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchPhoto();
			}
		});
	}


	/**
	 * Leaves selection mode first, because stored indexes would not match the reloaded list, then
	 * flips the source and reloads.
	 */
	private void switchPhoto() {
		if (isEditing) {
			isEditing=false;
			selectedPositions.clear();
			mAdapter.notifyDataSetChanged();
			switch_tv.setText(R.string.photo_local_switch);
			bottomRl.setVisibility(View.GONE);
			leftTv.setText(R.string.select);
			selectallTv.setText(R.string.select_all);
			((MainActivity)getActivity()).mTabBar.setVisibility(View.VISIBLE);
		}		
		if (!showSystemAlbum) {
			showSystemAlbum = true;
		} else {
			showSystemAlbum = false;
		}
		loadPhoto();
	}
	
	/**
	 * Each call starts a new task on the shared thread pool, so two quick calls can finish in
	 * either order, and the last one to finish sets the list.
	 */
	public void loadPhoto(){
		new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reloads every time the fragment resumes, so files added or removed elsewhere show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadPhoto();
	}

	
	/**
	 * Deletes the pressed entry by its position. It removes the file and then the list entry at
	 * that index, so later indexes shift down by one.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		ImageInfo imageInfo = mImageInfos.get(position);
		if (item.getItemId() == MENU_DELETE) {
			new File(imageInfo.path).delete();
			mImageInfos.remove(position);
			mAdapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDataLoaded = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterForContextMenu(mGridView);
	}

	/**
	 * Uses ModifiedDateComparator, so the newest files come first.
	 */
	protected void sortImages(List<ImageInfo> infos) {
		Collections.sort(infos, new ModifiedDateComparator());
	}

	/**
	 * Clears infos, then collects matching files from two fixed folders under external storage. In
	 * both folders only names containing the app's prefix string are kept, and nothing is added
	 * when storage is invalid.
	 */
	private void getAPPImages(List<ImageInfo> infos) {
		infos.clear();
		if (getHelper().isSDCardValid()) {
			File internalImagesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
			if (internalImagesDir.exists()) {
				String[] fileNames = internalImagesDir.list();
				if (fileNames != null) {
					for (String fileName : fileNames) {
						ImageInfo fileInfo = new ImageInfo();
						fileInfo.name = fileName;
						fileInfo.path = internalImagesDir.getAbsolutePath() + "/" + fileName;
						fileInfo.uri = "file://" + fileInfo.path;
						File fp = new File(fileInfo.path);
						fileInfo.lastModified = fp.lastModified();
						fileInfo.deviceInfo = null;
						if (fileInfo.name.contains("UBellPlus_")) {
							infos.add(fileInfo);
						}
					}
				}
			}
			
			// Second folder, checked the same way. Its entries are appended after those from
			// DCIM/Camera, and the later sort orders both together.
			File internalExtImagesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/UBellPlus Album/");
			if (internalExtImagesDir.exists()) {
				String[] fileNames = internalExtImagesDir.list();
				if (fileNames != null) {
					for (String fileName : fileNames) {
						ImageInfo fileInfo = new ImageInfo();
						fileInfo.name = fileName;
						fileInfo.path = internalExtImagesDir.getAbsolutePath() + "/" + fileName;
						fileInfo.uri = "file://" + fileInfo.path;
						File fp = new File(fileInfo.path);
						fileInfo.lastModified = fp.lastModified();
						fileInfo.deviceInfo = null;
						if (fileInfo.name.contains("UBellPlus_")) {
							infos.add(fileInfo);
						}
					}
				}
			}
		}
	}
	/**
	 * Lists DCIM/Camera and hands each entry to getSystemImages, which recurses into folders and
	 * records plain files. No filtering by name or type is done here.
	 */
	private void getAllSystemImages(List<ImageInfo> infos){
		infos.clear();
			File internalImagesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
			if (getHelper().isSDCardValid()) {
				if (!internalImagesDir.exists()) {
					return;
				}
				String[] fileNames = internalImagesDir.list();
				if (fileNames != null) {
					for (String fileName : fileNames) {
						// Each entry is treated as a folder first. For a plain file listFiles
						// returns null, and getSystemImages records the entry itself.
						getSystemImages(internalImagesDir, fileName, infos);
					}
				}
		}
	}

	/**
	 * Grid adapter that reads the fragment's mImageInfos field directly rather than the list given
	 * to its constructor.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;
		private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
		protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayListener = new DisplayedImageListener();
		/**
		 * One row view kept per position for the adapter's lifetime. Building a new adapter on
		 * each load is what throws these views away.
		 */
		private HashMap<Integer, View> viewCache = new HashMap<Integer, View>(); 
		public ImageAdapter(Context ctx, List<ImageInfo> mImageInfos) {
			this.context = ctx;
			
			// The placeholder is shown while loading and on failure, and decoded thumbnails are
			// kept in the loader's memory cache.
			this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.camera_thumbnail)
					.showImageOnFail(R.mipmap.camera_thumbnail)
					.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).cacheInMemory(true).build();
			
		}
		
		@Override
		public int getCount() {
			Log.v("getDeviceImages", "getDeviceImages getCount .  mImageInfos.size()= " + mImageInfos.size());
			return mImageInfos.size();
		}

		@Override
		public Object getItem(int position) {
			Log.v("getDeviceImages", "getDeviceImages getItem. imageInfo.uri. ");
			return mImageInfos.get(position);
		}

	    /**
	     * Binds the thumbnail, the play badge and the check mark. Because rows are cached by
	     * position, each call rebinds all three so they match the current list and selection.
	     */
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // With an empty list there is nothing to bind, and the recycled view is returned
	        // unchanged.
	        if(mImageInfos.size() <= 0){  
	            return convertView;  
	        }
	        ImageInfo imageInfo = mImageInfos.get(position);
	        View view;
	        ViewHolder viewHolder;
	        // one cached row view per position
	        if(viewCache.get(position) == null){  
	            viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
	            		R.layout.item_photo_grid, null);
				viewHolder.thumbnailView = view.findViewById(R.id.cuepointListItemThumbnail);
				viewHolder.thumbnailView.setTag(imageInfo.name);
				viewHolder.selectionMark = view.findViewById(R.id.del_hook);
				viewHolder.playButton = view.findViewById(R.id.PhotoPlayButton);
				view.setTag(viewHolder);
	            viewCache.put(position, view);  
	        }else{  
	            view = viewCache.get(position);  
	            viewHolder = (ViewHolder) view.getTag();  
	        } 
	        
	        Log.v("getDeviceImages", "getDeviceImages imageInfo.uri. imageInfo.uri. ="+imageInfo.uri);
	        // A uri containing ".MP4" in any case gets the play badge. Both branches hand the same
	        // uri to the image loader.
	        if (imageInfo.uri.toUpperCase().contains(".MP4")) {
	        	viewHolder.playButton.setVisibility(View.VISIBLE);
	        	imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	        	imageLoader.displayImage(imageInfo.uri, viewHolder.thumbnailView, displayOptions, displayListener);
			}else {
				viewHolder.playButton.setVisibility(View.GONE);
				imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
				imageLoader.displayImage(imageInfo.uri, viewHolder.thumbnailView, displayOptions, displayListener);
			}
	        // The mark is shown only in selection mode, and its image shows whether this index is
	        // in selectedPositions.
	        if (isEditing) {
	        	viewHolder.selectionMark.setVisibility(View.VISIBLE);
			}else {
				viewHolder.selectionMark.setVisibility(View.GONE);
			}
	        if (selectedPositions.contains(position)) {
	        	viewHolder.selectionMark.setBackgroundResource(R.mipmap.checked);
			}else {
				viewHolder.selectionMark.setBackgroundResource(R.mipmap.check);
			}
	        Log.v("getDeviceImages", "getDeviceImages imageInfo.uri. imageInfo.uri. ="+imageInfo.uri);
	        return view;  
	    }
	    
	    class ViewHolder{
	    	public ImageView thumbnailView;
	    	public ImageView selectionMark;
    		public ImageView playButton;
	    };
		
		/**
		 * Ids are just positions, so they change when the list is reloaded or an entry is removed.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}	
	}
	/**
	 * Asks for confirmation, and only the confirm button runs deleteFile. The dialog is dismissed
	 * after the deletion has finished.
	 */
	private void showDeleteDialog(){
		dialogUtil.showConfirmDialog(getActivity(), getString(R.string.delete_file_tip), getString(R.string.delete), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFile();
				dialogUtil.dismiss();
			}
		});
		
		
	}
	/**
	 * Deletes every selected file, tells the media scanner about each one, and then removes the
	 * matching entries by path.
	 */
	private void deleteFile(){
		if(selectedPositions == null){
			return;
		}
		int count =selectedPositions.size();
		if(count<=0){
			return;
		}
		// Removal from mImageInfos waits until this loop is done, so no index is shifted while
		// later selected indexes are still being read.
		for (int i = 0; i < count; i++) {
			int position=selectedPositions.get(i);
			// Positions in selectedPositions index mImageInfos as it was when they were picked, so
			// nothing may reorder or reload the list between selection and this call.
			ImageInfo imageInfo=mImageInfos.get(position);
			File desPath=new File(imageInfo.path);
			desPath.delete();
			// Called after the delete, so the scan sees that the file is gone.
			syncAlbum(imageInfo.path,desPath);
			deletemImageUri.add(imageInfo.path);
		}
		int imgcount =deletemImageUri.size();
		// Removing by path is not affected by the index shifts that each earlier removal causes.
		for (int j = 0; j < imgcount; j++) {
			removeImageInfos(deletemImageUri.get(j));
		}
		// Both lists are emptied so the next selection starts fresh. A notify with no selection
		// redraws every mark unchecked.
		deletemImageUri.clear();
		selectedPositions.clear();
		mAdapter.notifyDataSetChanged();
		
		// Also rescans the whole DCIM/Camera folder for images. The completion listener does
		// nothing.
		File internalImagesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
		//刷新图库
		String[] paths = { internalImagesDir.getAbsolutePath() };
		String[] mimeTypes = { "image/*" };
		MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String s, Uri uri) {}
		};
		MediaScannerConnection.scanFile(getActivity(), paths, mimeTypes, listener);		
	}
	
	/**
	 * Resolves channelName under deviceDir. A missing path is skipped. A path that cannot be
	 * listed, such as a plain file, becomes one entry. A folder has its children walked, and
	 * subfolders are entered by recursion.
	 */
	private void getSystemImages(File deviceDir, String channelName, List<ImageInfo> infos) {
		File dir = new File(deviceDir.getAbsolutePath() + "/" + channelName);
		if (!dir.exists()) {
			Log.v("getDeviceImages", "getDeviceImages !deviceDir.exists()" + dir.getPath());
			return;
		}
		File[] fileNames = dir.listFiles();
		// listFiles returns null for a path that is not a directory, so this branch records that
		// file itself.
		if (fileNames == null) {
			Log.v("getDeviceImages", "getDeviceImages = null");
			ImageInfo fileInfo = new ImageInfo();
			fileInfo.name = dir.getName();
			fileInfo.path = dir.getAbsolutePath();
			fileInfo.uri = "file://" + fileInfo.path;
			File fp = new File(fileInfo.path);
			fileInfo.lastModified = fp.lastModified();
			fileInfo.deviceInfo = null;
			Log.v("getDeviceImages", "getDeviceImages fileInfo.path =" + fileInfo.path 
					+ "   file.getName():" + dir.getName()
					+ "   fileInfo.lastModifed:" + fileInfo.lastModified);
			infos.add(fileInfo);
			return;
		}

		for (File file : fileNames) {
			// Any path containing ".thumbnails" in any case is skipped, along with everything
			// under it.
			if(file.getPath().toLowerCase().contains(".thumbnails")){
				continue;
			}
			if (file.isDirectory()) {
				// file.list() can return null for an unreadable directory, which is then skipped.
				String[] tmpFileNames = file.list();
				if (tmpFileNames == null) {
					continue;
				}
				
				for(String tmpFileName:tmpFileNames){
					getSystemImages(file, tmpFileName, infos);
				}
			} else {
				// Every plain file is kept whatever its type, so all files in the tree reach the
				// grid.
				ImageInfo fileInfo = new ImageInfo();
				fileInfo.name = file.getName();
				fileInfo.path = file.getAbsolutePath();
				fileInfo.uri = "file://" + fileInfo.path;
				File fp = new File(fileInfo.path);
				fileInfo.lastModified = fp.lastModified();
				fileInfo.deviceInfo = null;
				Log.v("getDeviceImages", "getDeviceImages fileInfo.path =" + fileInfo.path);
				infos.add(fileInfo);
			}
		}
	}
	
					
	/**
	 * Makes a video frame bitmap of width by height. If no frame can be read it uses the
	 * placeholder image, and any exception is ignored, so the result may be null.
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		try
		{
			Log.v("videoPath", "videoPath =" + videoPath);

			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

			if(bitmap == null) {
				Log.e("videoPath", "videoPath = bitmap==null");
				bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.camera_thumbnail);
			}

			// Scales and crops to the requested size. OPTIONS_RECYCLE_INPUT frees the bitmap that
			// came in.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch(Exception e) {
		}
		return bitmap;
	}

	/**
	 * Outside selection mode a tap opens the item: uris containing ".MP4" go to Mp4PlayActivity
	 * with the file path, and others go to PhotoViewActivity with the uri. In selection mode the
	 * tap toggles the position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ImageInfo imageInfo = mImageInfos.get(position);
		if (!isEditing) {
			// Cleared before starting the viewer, so that starting it is not treated as leaving
			// MainActivity.
			ActivityManager.isFinishMainActivity= false;
			Bundle bundle = new Bundle();
			Intent intent = new Intent(); 
			Log.i("images", "uri:"+ imageInfo.path);
			
			if (imageInfo.uri.toUpperCase().contains(".MP4")) {
				intent.setClass(getActivity(), Mp4PlayActivity.class);
				intent.putExtra("path", imageInfo.path);
				intent.putExtra("isFormAlumb", true);
			} else {
				intent.setClass(getActivity(), PhotoViewActivity.class);
				intent.putExtra("uri", imageInfo.uri);
			}
			
			// The bundle is empty, so this adds no extras beyond those already put on the intent.
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			if (!selectedPositions.contains(position)) {
				Log.d("tag", "onItemClick VISIBLE position =" + position);
				selectedPositions.add(position);
				mAdapter.notifyDataSetChanged();
			}else {
				Log.d("tag", "onItemClick GONE position =" + position);
				removeSelectedPosition(position);
				mAdapter.notifyDataSetChanged();
			} 
		}
	}
	/**
	 * Takes an Integer so that equals compares values, then removes by int index. At most one
	 * match exists, so the loop stops at the first one.
	 */
	private void removeSelectedPosition (Integer position2) {
		int count = selectedPositions.size();
		for (int i = 0; i < count; i++) {
			if(position2.equals(selectedPositions.get(i))){
				selectedPositions.remove(i);
				break;
			}
		}
	}
	
	
	/**
	 * The == test matches here because deleteFile passes the very path strings it read from these
	 * entries. Only the first match is removed.
	 */
	private void removeImageInfos (String imguri) {
		int count = mImageInfos.size();
		for (int i = 0; i < count; i++) {
			if(imguri == mImageInfos.get(i).path){
				mImageInfos.remove(i);
				break;
			}
		}
	}
	/**
	 * Broadcasts a media scan request for the deleted file, so the system gallery drops it. The
	 * String parameter is not used.
	 */
	private void syncAlbum(String videoFile, File file){
        // On KITKAT and above the intent carries the single file's uri; below it, a MEDIA_MOUNTED
        // intent names the whole external storage root.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            scannerIntent.setData(contentUri);
			getActivity().sendBroadcast(scannerIntent);
        } else {
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory()));
			getActivity().sendBroadcast(scannerIntent);
        }
    }

	private class ImageInfo {
		public String uri;
		public String name;
		public String path;
		public long lastModified;
		public DeviceInfo deviceInfo;
	}

	/** Sorts newest first. */
	private class ModifiedDateComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByModified((ImageInfo) arg0, (ImageInfo) arg1);
		}

		/**
		 * A null sorts after any entry. For p1 modified at 200 and p2 at 100, 100 - 200 is
		 * negative, so -1 puts p1 (newer) first, and equal times give 0.
		 */
		public int compareByModified(ImageInfo p1, ImageInfo p2) {
			if (p2 == null) {
				return -1;
			}
			if (p1 == null) {
				return 1;
			}
			if (p2.lastModified - p1.lastModified < 0) {
				return -1;
			} else if (p2.lastModified - p1.lastModified > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}


	
	/**
	 * Builds a 384 by 216 video thumbnail in the background and sets it on the ImageView given
	 * through setImageView, if one was set.
	 */
	public class LoadImageAsyncTask extends AsyncTask<String, Integer, Bitmap>
	{
		private ImageView imageView;
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(imageView!=null){
				imageView.setImageBitmap(result);
			}
		}
		@Override
		protected Bitmap doInBackground(String... params) {
	        String path = params[0];
			return getVideoThumbnail(path, 384, 216,
					MediaStore.Video.Thumbnails.MINI_KIND);
		}

		 public void setImageView(ImageView imgView){
             this.imageView = imgView;
      }
	}
	

	/**
	 * Loads the current source off the UI thread behind a progress bar, then swaps it into the
	 * grid.
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, List<ImageInfo>> {
		MyProgressBar mProgressBar = null;
		@Override
		protected void onPreExecute() {
			// No progress bar is made when the fragment is detached, and onPostExecute checks for
			// that null.
			if(getActivity() != null) {
				mProgressBar = new MyProgressBar(getActivity(), mRootView);
				mProgressBar.show();
				Log.v("PhotoGridFragment", "PhotoGridFragment ShowDeviceIndex = " + 4);
			}
		}

		@Override
		protected List<ImageInfo> doInBackground(Void... params) {
			// Reads showSystemAlbum on a worker thread while switchPhoto may flip it on the UI
			// thread. The next list is built apart; onPostExecute puts it in place on the UI thread.
			List<ImageInfo> loaded = new ArrayList<ImageInfo>();
			if (!showSystemAlbum) {
				getAPPImages(loaded);
			} else {
				getAllSystemImages(loaded);
			}
			// Sorting must finish before the adapter is built, because positions in the grid and
			// in selectedPositions follow this order.
			sortImages(loaded);
			// mList gains the uri of every entry in each load.
			for (ImageInfo imageInfo :loaded) {
				mList.add(imageInfo.uri);
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(List<ImageInfo> loaded) {
			if(mProgressBar != null) {
				mProgressBar.dismiss();
			}

			// A new adapter per load drops the per-position view cache, so cached rows never show
			// data from an earlier list.
			// Stored positions refer to the previous list, so they no longer apply.
			selectedPositions.clear();
			// Swapped here on the UI thread, so the adapter never sees a list that is only partly
			// built.
			mImageInfos = loaded;
			mAdapter = new ImageAdapter(getActivity(), mImageInfos);
			if(mGridView != null){
				mGridView.setAdapter(mAdapter);
			}
			// The title names the source that was actually loaded. It is read at this point, after
			// the list has been built.
			if (title!=null) {
				if (!showSystemAlbum) {
					title.setText(R.string.photo_local_local);
				}else {
					title.setText(R.string.photo_local_system);
				}
			}
		}
	}
	
	/** Fades an image in the first time its uri is shown, afterwards sets it directly. */
	private static class DisplayedImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Static, so every listener instance shares it. The synchronized wrapper makes each add
		 * and contains call atomic. A uri is added on each display, so it can appear many times.
		 */
		static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only for a uri not shown before. A repeat sets the bitmap
				// directly with no animation.
				boolean firstDisplay = !displayedUris.contains(uri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
				}else {
					imageView.setImageBitmap(loadedImage);
				}
				displayedUris.add(uri);
			}
		}
	}


	/**
	 * Shows the two-step tip overlay once: the flag is set before the dialog appears, so a later
	 * call returns at the first check.
	 */
	public void showGuide() {
		if (!SharedPreferencesMaganger.isGuideNeeded(getActivity(), "GUIDE_PHOTO")) {
			return;
		}
		SharedPreferencesMaganger.setGuided(getActivity(), "GUIDE_PHOTO");
		View photoFirstImg = View.inflate(getActivity(), R.layout.guideview_left, null);
		View photoFiveImg = View.inflate(getActivity(), R.layout.guideview_right, null);

		// padding comes from DialogUtil.dip2px of 10, and halfOfBtnWidth from px2dip of the x148
		// dimension.
		int padding = DialogUtil.dip2px(getActivity(), 10);
		int halfOfBtnWidth = DialogUtil.px2dip(getResources().getDimension(R.dimen.x148));

		MainActivity mainActivity = (MainActivity) getActivity();
		// The first step highlights the select button with its tip below it. The second highlights
		// the album switch with its tip on the left, offset by (0, 2*padding + half, -2*half, 0);
		// with padding 30 and half 74 that is (0, 134, -148, 0).
		new guide.view.GuideDialogFragment.DialogBuilder()
				.addConfig(new guide.view.GuideConfig.GuideBuilder().
						setTargetView(leftTv)
						.setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
						.setTipView(photoFirstImg, photoFirstImg.findViewById(R.id.textView), getString(R.string.guild_main_photo_choose_tips))
						.setClickDismiss(true)
						.setTipOffset(0,
								padding,
								0,
								0
						)
						.setPadding(padding, padding, padding, padding)
						.setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_BOTTOM)
						.build()
				).addConfig(new guide.view.GuideConfig.GuideBuilder().setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR).setTargetView(switch_tv).setTipView(photoFiveImg, photoFiveImg.findViewById(R.id.textView), getString(R.string.guild_main_photo_switch_tips)).setClickDismiss(true)
				.setTipOffset(0, padding * 2 + (halfOfBtnWidth), -(halfOfBtnWidth * 2), 0)
				.setPadding(padding, padding, padding, padding)
				.setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_LEFT)
				.build())
				.setCancelable(false).build().show(mainActivity.getSupportFragmentManager(), "hit");
	}


}
