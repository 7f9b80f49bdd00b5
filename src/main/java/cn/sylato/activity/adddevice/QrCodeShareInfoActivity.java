/*
 * Shows a QR code in one of two modes. In share mode it puts an existing camera's uid, the fixed
 * account admin, its password, package, zone, nickname, iccid and a tag into one colon-separated
 * string, and the image can be saved to DCIM. In setup mode a worker thread starts the Wi-Fi
 * config library with the ssid and key from the intent, waits for its socket port and address, and
 * encodes them with the network name and key. The library's status callback then drives
 * addHandler: connect to the reported uid, wait for it to come online, send the setup with a new
 * password through setupHandler retries, and on ioType 43 store the device locally and on the
 * server. A 15-second runnable and the retry limit show a failure dialog through uiHandler if
 * setup does not complete.
 */
package cn.sylato.activity.adddevice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.adddevice.apn.QrCodeAPNActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;

import com.cysatec.api.DeviceApi;
import com.cysatec.database.DeviceStore;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.CameraSession;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.cache.DeviceRegistry;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONObject;
import com.sylato.p4p.UBICAPIs;

public class QrCodeShareInfoActivity extends BaseActivity implements OnClickListener, DeviceUiCallback,IoctrlCallback,IRegisterUBIAListener{

	private int timeOut = 180;

	/**
	 * Message code on addHandler, posted once the saved QR image has been scanned into the media
	 * store; it shows the saved notice.
	 */
	private final static int STS_SNAPSHOT_SAVED = 198;

	/**
	 * Camera session. In share mode it is looked up in DeviceRegistry by uid; in setup mode
	 * connectCamera creates it. setupDevice, addDeviceToDatabase and IOCtrlResultCallback read
	 * deviceInfo from it.
	 */
	private CameraSession device;

	private DeviceInfo mDevice;

	private String devName;
	/**
	 * Uid of the camera. It comes from the intent in share mode, and CallbackNetConfigStatus or
	 * the rescan result overwrites it during setup. State callbacks for any other uid are ignored.
	 */
	private String selectUidStr = "";
	private TextView title;

	private ProgressDialog connectProgressDialog;
	private LocalInfo localInfo;
	private boolean isAddSuccess;

	/**
	 * Set on the first online, P2P or LAN state for the uid, so later state callbacks do not
	 * schedule setup again.
	 */
	private boolean isConnected;

	/**
	 * Set after a rescan from the failure dialog; connectCamera then uses admin as the new
	 * password instead of a random one.
	 */
	private boolean isDefaultSetup;

	/**
	 * setupHandler sends the setup at most this many times, 2 seconds apart, before showing the
	 * failure dialog.
	 */
	private int maxSetupCount = 3;

	private int setupCount = 0;

	RelativeLayout camera_saveqr_rl;
	private ImageView left_iv;

	private boolean isShare;
	
	private int zoneId;
	private int pkg;
	/**
	 * Password given to the camera. It comes from the intent in share mode; during setup
	 * connectCamera generates it, setupDevice sends it and addDeviceToDatabase stores it.
	 */
	private String password;
	/**
	 * Label appended last to the share string. It comes from the intent when this phone is owner
	 * 1, otherwise from the share tag name saved for the uid.
	 */
	private String tag;
	
	private ImageView qr_code_iv;
	/**
	 * Last generated QR bitmap, which savePhoto writes to storage; it stays null until
	 * createQRImage succeeds.
	 */
	Bitmap bitmap ;
	
	private String ssidStr;
	private String key;
	/**
	 * True when the uid already has a row in DeviceStore, so setupDevice and addDeviceToDatabase
	 * update that record instead of adding one.
	 */
	private boolean isReplaceSetup;
	/**
	 * Passed as install mode to the setup command and to the database row; it stays -1 in this
	 * code.
	 */
	private int faceDirection=-1;
	ImageView gifView ;

	/**
	 * Main-thread handler for the flow steps. CallbackNetConfigStatus forwards the Wi-Fi library's
	 * status value as the code, IOCtrlResultCallback also sends 2, and share mode uses 4 and 5.
	 */
	private Handler addHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Setup failed. The confirm button reopens the scanner with setup=true under
				// request 0x64, which onActivityResult turns into a retry with the default
				// password; the other button opens the search-failure screen and finishes.
				DialogHelper.getInstance().showConfirmDialogWithCancel(QrCodeShareInfoActivity.this, getString(R.string.add_camera_setup_fail),
						getString(R.string.ok),
						getString(R.string.page11_p6_fail_note_2),
						new OnClickListener(){

							@Override
							public void onClick(View v) {
								DialogHelper.getInstance().dismiss();
								Intent intent = new Intent();
								intent.setClass(QrCodeShareInfoActivity.this, CaptureActivity.class);
								intent.putExtra("setup", true);
								startActivityForResult(intent, 0x64);
							}
						}, new OnClickListener(){

							@Override
							public void onClick(View v) {
								DialogHelper.getInstance().dismiss();
								Intent intent = new Intent();
								intent.setClass(QrCodeShareInfoActivity.this, AddCameraSearchFailActivity.class);
								startActivity(intent);
								finish();
							}
						});
				break;
			case 1:
				// Starts the connection to the uid that CallbackNetConfigStatus just stored.
				connectAndAddCamera();
				break;
			case 2:
				// Setup finished: the new password is kept on the session and the device is saved
				// with source 1 and the QR flag set.
				device.deviceInfo.viewPassword = password;
				addDeviceToDatabase(1,true);
				break;
			case 4:
				// Builds uid:admin:password:2:pkg:zoneId:nickname:iccid:tag. For example, uid U1,
				// password p, pkg 5, zone 3, nickname Door, no iccid and tag Home give
				// U1:admin:p:2:5:3:Door:0:Home.
				StringBuilder builder = new StringBuilder();
				builder.append(selectUidStr);
				builder.append(":");
				builder.append("admin");
				builder.append(":");
				builder.append(password);
				builder.append(":");
				builder.append("2");
				builder.append(":");
				builder.append(pkg);
				builder.append(":");
				builder.append(zoneId);
				builder.append(":");
				// In share mode a uid missing from DeviceRegistry leaves device null, so the
				// nickname is left empty and the iccid falls back to "0"; tag also stays null.
				builder.append(device != null ? device.deviceInfo.nickName : "");
				builder.append(":");
				if(device != null && !StringUtils.isEmpty(device.deviceInfo.iccid)){
					builder.append(device.deviceInfo.iccid);
					builder.append(":");
				}else{
					builder.append("0");
					builder.append(":");
				}
				builder.append(tag);
				createQRImage(builder.toString());
				break;
			case 5:
				// Asks for a share tag. A non-empty name is saved for the uid and the share code
				// is rebuilt through code 4. An empty one sends 5 again so the prompt reappears,
				// and cancel closes the screen.
				DialogUtil.getInstance().showEditTipDialog(QrCodeShareInfoActivity.this,
						getString(R.string.share_input_name), null, new DialogUtil.DialogCallback() {
							
							@Override
							public void commit() {
								
							}
							
							@Override
							public void commit(String editText) {
								if (!StringUtils.isEmpty(editText)) {
									SharedPreferencesMaganger.setShareTagName(QrCodeShareInfoActivity.this, selectUidStr, editText);
									tag = editText;
									addHandler.sendEmptyMessage(4);
								} else {
									addHandler.sendEmptyMessage(5);
								}
								
							}
							
							@Override
							public void cancel() {
								finish();
							}
						});
				break;
				
			case STS_SNAPSHOT_SAVED:
				getHelper().showMessage(R.string.page30_share_device_qr_hadsaved);
				break;
			}

			return false;
		}
	});

	/**
	 * Builds the connect spinner and shows it through uiHandler code 0; addSuccess dismisses it
	 * with code 1.
	 */
	public  void showConnectDialog(){
		connectProgressDialog = new ProgressDialog(this);
		connectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		connectProgressDialog.setMessage(getText(R.string.add_connect).toString());
		connectProgressDialog.setCanceledOnTouchOutside(false);

		uiHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_setting_device_qr);
		super.onCreate(savedInstanceState);
		
		UbiaUtil.setMaxScreenBrightness(this);
		
		setTitle(getResources().getString(R.string.add_device_2));
		// Share mode needs only intent extras and the registry; setup mode starts the Wi-Fi config
		// on a worker thread.
		isShare = getIntent().getBooleanExtra("isShare", false);
		if(isShare){
			password = getIntent().getStringExtra("password");
			zoneId = getIntent().getIntExtra("zoneId", 0);
			selectUidStr = getIntent().getStringExtra("uid");
			pkg = getIntent().getIntExtra("pkg", 0);
			findViewById(R.id.camera_saveqr_rl).setOnClickListener(this);
			findViewById(R.id.left_ll).setOnClickListener(this);
			findViewById(R.id.camera_saveqr_rl).setVisibility(View.VISIBLE);
			device = DeviceRegistry.findByUid(selectUidStr);
			if(device!=null){
				// Owner 1 takes the tag from the intent; otherwise the tag saved earlier through
				// code 5 for this uid is used.
				if(device.deviceInfo.owner==1){
					tag = getIntent().getStringExtra("tag");
				}else{
					tag = SharedPreferencesMaganger.getShareTagName(QrCodeShareInfoActivity.this, selectUidStr);
				}
			}
			// Queued rather than run directly, so createQRImage runs after qr_code_iv is assigned
			// at the end of onCreate.
			addHandler.sendEmptyMessage(4);
		}else{
			// localInfo supplies the zone id, country code and id for setup and storage, and its
			// zone digit is appended to the setup QR string.
			localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
			devName = getIntent().getStringExtra("devName");
			
			gifView = findViewById(R.id.gifView);
			gifView.setVisibility(View.VISIBLE);
			gifView.setBackgroundResource(R.drawable.gif_anim);  
			
			AnimationDrawable animationDrawable = (AnimationDrawable)gifView.getBackground();  
			animationDrawable.start();
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					// createQRImage is posted to the main-thread handler because it touches views,
					// while getSendData's polling runs on this worker thread.
					// initWiFiDirectConfig runs on this worker thread and supplies ssidStr and
					// key.
					initWiFiDirectConfig();
					final String sendData = getSendData(ssidStr,key);
					addHandler.post(new Runnable(){

						@Override
						public void run() {
							createQRImage(sendData);
						}});
				}}).start();
			SoundPoolUtil.getInstance().play(QrCodeShareInfoActivity.this, 7);
			// Setup mode hides the save button and shows the scan tips instead.
			findViewById(R.id.camera_saveqr_rl).setVisibility(View.GONE);
			findViewById(R.id.qr_tip_ll).setVisibility(View.VISIBLE);
		}
		qr_code_iv = findViewById(R.id.fq_code_iv);
	}

	@Override
	protected void onDestroy() {
		// All pending messages and delayed runnables on the handlers are removed here, so none
		// run after destroy.
		addHandler.removeCallbacksAndMessages(null);
		setupHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		// Stops the Wi-Fi config and removes this activity as its listener.
		unInitWiFiDirectConfig();
		super.onDestroy();
	}
	
	
	private void unInitWiFiDirectConfig()
	{
		WiFiDirectConfig.StopConfig();
		WiFiDirectConfig.unregisterUBICListener(this);
		
	}
	/**
	 * Reads ssidStr and key from the intent extras, registers this activity for status callbacks,
	 * then starts the config with an empty first argument, 2*60*1000 = 120000 and mode 1.
	 */
	private void initWiFiDirectConfig() {
		Bundle bundle = this.getIntent().getExtras();
        ssidStr = bundle.getString("ssidStr");
        key = bundle.getString("key");
		
		// Registered before StartnetConfig so that status reports from the start reach
		// CallbackNetConfigStatus.
		WiFiDirectConfig.registerUBICListener(this);
		WiFiDirectConfig.StartnetConfig("",ssidStr,key, 2*60*1000, 1);
	}
	/**
	 * Builds the setup QR text: the length-prefixed network name and key, then the source port as
	 * 4 hex digits and the address as 8 hex digits, plus a zone digit when localInfo is present.
	 */
	private String getSendData(String ssid, String key){

		Log.e("getSendData ", ssid);
		
		short socket_src_port = 0;
		int socket_src_ipaddr = 0;
		// This blocks the calling thread in 200 ms steps until the Wi-Fi config library reports a
		// non-zero source port. There is no upper bound, so it is called only from the worker
		// thread after config has been started.
		while(socket_src_port == 0)
		{
			try {			
	        	Thread.sleep(200);
	        } catch(Exception e) {
	        }
			socket_src_port = WiFiDirectConfig.GetSocketSrcPort();
			socket_src_ipaddr = WiFiDirectConfig.GetSocketSrcIPAddr();
			Log.e("getSendData ", "socket_src_port.."+socket_src_port + ",,,"+socket_src_ipaddr);
		}
		
    	String dst_ip="";
    	StringBuilder sb=new StringBuilder();
		try {							
			// The name length counts bytes, while the key length counts chars. Each length becomes
			// one char by adding 48, so 4 gives '4' and 10 gives ':'.
			int wifi_name_length=new String(ssid.getBytes(),"UTF-8").getBytes().length;
			int wifi_key_length=key.length();
			
			char wifi_name_len_char=(char)(wifi_name_length+48);
			  sb.append(wifi_name_len_char);
			  sb.append(new String(ssid.getBytes(),"UTF-8"));
				
			char wifi_key_len_char=(char)(wifi_key_length+48);
			  sb.append(wifi_key_len_char);
			  // For network home and key 12345678 the prefix is 4home812345678.
			  sb.append(key);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}								
		String txtData="";		
		
		String dst_port="";
		
		// Both values pass through ByteUtil byte-order helpers and are printed as lowercase hex.
		// %04x and %08x print a negative short or int in unsigned form, so the two fields always
		// stay 4 and 8 characters.
		socket_src_port=ByteUtil.htons(socket_src_port);    					
		dst_port=String.format("%04x", socket_src_port);
        socket_src_ipaddr=ByteUtil.htonl(socket_src_ipaddr);
        dst_ip=String.format("%08x", socket_src_ipaddr);
        String token=sb.toString()+dst_port+dst_ip;
        txtData=token;
        if(localInfo!=null)
    	{
        	// Only the low 4 bits of the zone id are used, shifted by 48: zone 3 gives '3' and
        	// zone 12 gives '<'.
        	char zoneId = (char) ((localInfo.getZoneId()&0xf)+48);
        	txtData+=""+zoneId;
        	Log.e("token ", "length="+txtData.length());
    	}
        Log.d("dev..","content length="+txtData.length());
		return txtData;
	}


	/**
	 * Dismisses the connect spinner, plays sound 8 and shows the success dialog, whose button
	 * closes the add-device screens.
	 */
	private void addSuccess() {
		uiHandler.sendEmptyMessage(1);
		
		SoundPoolUtil.getInstance().play(QrCodeShareInfoActivity.this, 8);
		DialogHelper.getInstance().showTextTipDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_success),
				getString(R.string.ok),
				new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						gotoMain();
					}
					
				});
	}
	
	/**
	 * Closes the earlier add-device screens tracked by ActivityManager, then this one.
	 */
	private void gotoMain(){
		ActivityManager.getAppManager().finishActivity(AddCameraWifiActivity.class);
		ActivityManager.getAppManager().finishActivity(AddCarmeraReadyActivity.class);
		ActivityManager.getAppManager().finishActivity(AddCameraInfoActivity.class);
		ActivityManager.getAppManager().finishActivity(QrCodeAPNActivity.class);
		ActivityManager.getAppManager().finishActivity(AddCameraMainActivity.class);
		finish();
	}
	
	/**
	 * Registers the uid on the server as owner 1, with the zone from localInfo, the stored phone
	 * UUID, the device name and the app name; the wait dialog shows while the request runs.
	 */
	private void addDeviceToServer(String uid){
		DeviceAddBean bean = new DeviceAddBean();
		bean.setUid(uid);
		bean.setZone_id(localInfo.getZoneId());
		bean.setUuid(SharedPreferencesMaganger.getUUID(this));
		bean.setOwner(1);
		bean.setDev_name(devName);
		bean.setApp(getString(R.string.app_name));
		DeviceApi.getInstance().addDevice(this, bean, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				showWaitDialog();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				dismissWaitDialog();
				
				// Code 0 is success; any other code shows the bind failure with that code. Code
				// 20002 additionally triggers an app info update.
				String response=new String(responseBody);
				Log.d("dev..","addDeviceToServer response:"+response);
					try {
						JSONObject jObject = new JSONObject(response);
						if(jObject.toString() != null){
							int resultCode = jObject.optInt("code");
							if (resultCode == 0) {
								addSuccess();
							} else {
								uiHandler.obtainMessage(5, resultCode, 0).sendToTarget();
							}
							if (resultCode == 20002) {
								UbiaUtil.updateAppInfo(QrCodeShareInfoActivity.this);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				Log.d("dev..","addDeviceToServer onFailure:"+error.getMessage());
				dismissWaitDialog();
				addSuccess();
			}
			
		});
		
	}
	

	@Override
	protected void onPause() {
		// Marks the app as backgrounded for onResume and drops the camera connection; onResume
		// does not reconnect it.
		UbiaApplication.isBackgroundRun = true;
		if (device != null) {
			device.disconnect();
		}
		SoundPoolUtil.getInstance().stop();
		
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if (UbiaApplication.isBackgroundRun) {
			if (isAddSuccess) {
				isAddSuccess = false;
				addSuccess();
			}
		}
		UbiaApplication.isBackgroundRun = false;
		
		
		super.onResume();
	}

	@Override
	public void DeviceStateCallbackToUiInterface(String uuid, int arg) {
		// Events for other uids are ignored. The first online, P2P or LAN state schedules setup 2
		// seconds later, and the wrong-password and timeout states only log.
		if (uuid.equals(selectUidStr)) {
			switch (arg) {
			case UBICAPIs.CLI_SESSION_ONLINE:
			case UBICAPIs.CLI_SESSION_P2P:
			case UBICAPIs.CLI_SESSION_LAN:
				Log.d("dev..","局域网上线，开始配置设备");
				if(!isConnected){
					isConnected = true;
					setupHandler.sendEmptyMessageDelayed(0,2000);
				}
				break;
			case UBICAPIs.CLI_WRONG_VIEWACCPWD:
				break;
			case UBICAPIs.CLI_SESSION_TIMEOUT:
			case -2013://超时
				Log.d("dev..","连接超时");
				break;
			}
		}
	}

	@Override
	public void DeviceLoginCallbackToUiInterface(String uuid, byte[] infoNumber, String account) {
	}

	@Override
	public void CallWifiConfigToAddDevice(int msgId, Bundle bundle) {
	}
	
	
	/**
	 * Each message sends the setup and schedules the next one 2 seconds later. With counts 0, 1
	 * and 2 sending, the fourth message shows failure code 3, about 8 seconds after the camera
	 * came online. ioType 43 clears this queue and stops the loop.
	 */
	Handler setupHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(setupCount < maxSetupCount){
				setupDevice();
				setupHandler.sendEmptyMessageDelayed(0, 2000);
				setupCount++;
			}else{
				uiHandler.sendEmptyMessage(3);
			}
			return false;
		}
	});
	
	/**
	 * Registers this activity for state and ioctrl callbacks, marks a replace setup when the uid
	 * is already stored, connects, and arms a 15-second failure dialog that is cancelled when
	 * setup completes.
	 */
	private void connectAndAddCamera(){
		initCallback();
		Log.d("dev...addCamera", "connectAndAddCamera");
			if(hasExist()){
				isReplaceSetup = true;
			}
			connectCamera();
			
			addHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setupFailed();
				}
			}, 15 * 1000);
	}
	
	/**
	 * Picks the password the setup will install, then opens the session with the account admin.
	 * The new password is sent later, in setupDevice.
	 */
	private void connectCamera(){
		Log.d("dev...addCamera", "connectCamera");
		//使用工厂设置方式SETUP设备，并使用默认密码
		if(isDefaultSetup){
			password = "admin";
		}else{
			//使用新的随机密码
			password = MD5Util.string2MD5(getHelper().getConfig("USER_NAME")+new SecureRandom().nextLong()).substring(8, 24);
		}
		device = new CameraSession(this, selectUidStr, "admin");
		device.connectWithOptions(false, false);
	}
	
	/**
	 * True if the uid already has a row in DeviceStore.
	 */
	private boolean hasExist(){
		DeviceStore store = new DeviceStore(this);
		CameraSession device = store.getDevice(selectUidStr);
		return device != null;
	}
	
	private void initCallback(){
		DeviceUiCallbackHolder.getInstance().setListener(this);
		IoctrlCallbackHolder.getInstance().setListener(this);
	}
	/**
	 * Marks the session online and fills its info, then sends the setup command with the name, new
	 * password, install mode, country code and zone.
	 */
	private void setupDevice(){
		
		// The country code string is parsed as hex, so 56 gives 86, and sent as a short; a non-hex
		// string throws NumberFormatException.
		int lbsCode = Integer.parseInt(localInfo.getCountry_code(), 16);
		// A replace setup sets fewer fields than a new one: status, connect count, type, view
		// password and name.
		if(isReplaceSetup){
			device.deviceInfo.Status = getString(R.string.status_online);
			device.deviceInfo.connect_count = 3;
			device.deviceInfo.type = 1;
			device.deviceInfo.viewPassword = "admin";
			device.deviceInfo.nickName = devName;
		}else{
			device.deviceInfo.Status = getString(R.string.status_online);
			device.deviceInfo.online = true;
			device.deviceInfo.UUID = selectUidStr;
			device.deviceInfo.offline = false;
			device.deviceInfo.lineing = false;
			device.deviceInfo.device_connect_state = 3;
			device.deviceInfo.isPublic = false;//是否共享用户
			device.deviceInfo.installmode = faceDirection;
			device.deviceInfo.hardware_pkg = 19;
			device.deviceInfo.nickName = devName;
			device.deviceInfo.viewPassword = "admin";
			device.deviceInfo.owner = 1;
			device.deviceInfo.type = 1;
		}
		
		Log.d("dev...setup", "zoneid="+localInfo.getZoneId()+".lbsCode="+lbsCode);
		device.sessionHelper.setupDevice(
				devName, 
				password, 
				faceDirection,
				(short) lbsCode,
				(short)localInfo.getZoneId(),
				1);
	}
	
	private void setupFailed(){
		uiHandler.sendEmptyMessage(3);
	}

	/**
	 * 新增device
	 */
	private void addDeviceToDatabase(int source,boolean isFromQR) {
		// Updates the existing row on a replace setup, or inserts a new owner row with the new
		// password, then registers the uid on the server. It is reached from addHandler code 2
		// after setup completes.
		if(isReplaceSetup){
			new DeviceStore(this).updateDevice(
					selectUidStr, 
					devName, 
					password, 
					1, 
					localInfo.getZoneId(), 
					device.deviceInfo.iccid,
					device.deviceInfo.isImport,
					1);
		}else{
		new DeviceStore(this).addDevice(
				devName, 
				selectUidStr,
				"",
				"admin",
				password, 
				3, 
				faceDirection,
				19,
				1, 
				"1",
				"admin",
				1, 
				localInfo.getZoneId(),
				device.deviceInfo.iccid,
				device.deviceInfo.modelNum,
				localInfo.getId(),
				source,
				0,
				isFromQR,
				0,0,0);
		}
		addDeviceToServer(selectUidStr);
	}

	/**
	 * Stops the Wi-Fi config and shows a failure dialog whose cancel opens the search-failure
	 * screen.
	 */
	private void setupFail(){
		unInitWiFiDirectConfig();
		DialogUtil.getInstance().showAdvancedTextTipDialog(this, 
				getString(R.string.add_camera_setup_fail), getString(R.string.ok),
				new DialogUtil.DialogCallback(){

					@Override
					public void cancel() {
						Intent intent = new Intent();
						intent.setClass(QrCodeShareInfoActivity.this, AddCameraSearchFailActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void commit() {
						
					}

					@Override
					public void commit(String editTxt) {
						
					}
				
				}, getResources().getColor(R.color.text_color_light), Gravity.CENTER);
	}
	
	/**
	 * Main-thread dialogs: 0 shows and 1 dismisses the connect spinner. Codes 2 to 5 each show a
	 * message whose OK closes the add-device screens; 3 is setup failure and 5 a bind failure with
	 * the server code appended, e.g. ":20002".
	 */
	Handler uiHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(connectProgressDialog != null){
					connectProgressDialog.show();
				}
				break;
			case 1:
				if(connectProgressDialog != null){
					connectProgressDialog.dismiss();
				}
				break;
			case 2:
						DialogHelper.getInstance().showTextTipDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_other), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogHelper.getInstance().dialog.dismiss();
										gotoMain();
									}
								});
				break;
			case 3:
						DialogHelper.getInstance().showTextTipDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_setup_fail_retry), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogHelper.getInstance().dialog.dismiss();
										gotoMain();
									}
								});
				break;
			case 4:
						DialogHelper.getInstance().showTextTipDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_setup_family_err), getString(R.string.ok),
								new OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogHelper.getInstance().dialog.dismiss();
								gotoMain();
							}
						});
				break;
			case 5:
				int errCode = msg.arg1;
						DialogHelper.getInstance().showTextTipDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_bind_fail_retry)+":"+errCode, getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogHelper.getInstance().dialog.dismiss();
										gotoMain();
									}
								});
				break;
			}
			return false;
		}
	});
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A rescan result restarts the flow for the scanned uid with the factory password. A
		// rescan with no data keeps this screen, and any other request code finishes it.
		if(requestCode == 0x64){
			if(data != null){
				selectUidStr = data.getStringExtra("result");
				isDefaultSetup = true;
				showConnectDialog();
				connectAndAddCamera();
			}
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_saveqr_rl:
			savePhoto();
			break;
		case R.id.left_ll:
			back(v);
			break;
		}
	}
	/**
	 * Returns false when permission is not granted, the bitmap is recycled or the file cannot be
	 * opened. Otherwise it writes a JPEG at quality 99 and returns true, even if flush or close
	 * failed.
	 */
	private boolean saveImage(String fileName, Bitmap mBitmap) {
		if(requestPermission(CODE_FOR_WRITE_PERMISSION)){
			Log.i("IOTCamera", "fileName:" + fileName);
			if (mBitmap != null)
				Log.i("IOTCamera", "mBitmap!=null");
			if (mBitmap.isRecycled())
				return false;
	
			File file = new File(fileName);
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// If the FileOutputStream could not be opened, fos stays null and nothing is saved.
			if (fos == null)
				return false;
			if (!mBitmap.isRecycled()) {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 99, fos);
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Saves the current QR bitmap under DCIM/Camera as UBellPlus_ followed by the timed name, then
	 * asks the media scanner to index it. The scan callback posts STS_SNAPSHOT_SAVED to
	 * addHandler, so the notice shows on its thread.
	 */
	private void savePhoto() {
		if (isSDCardValid()) {
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
	
			Log.i("IOTCamera", "Image path:" + appDir.getAbsolutePath());
			if (!appDir.exists()) {
				try {
					appDir.mkdir();
				} catch (SecurityException e) {
	
				}
			}
			String fileName = appDir.getAbsoluteFile() + "/UBellPlus_" + getFileNameWithTime();
			if (bitmap == null) {
				Log.v("IOTCamera", "this.bitmap is  null------------------");
			}
			if (bitmap != null) {
				if (saveImage(fileName, bitmap)) {
					MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
							Message msg  = addHandler.obtainMessage();
							msg.what = STS_SNAPSHOT_SAVED;
							addHandler.sendMessage(msg);
						}
					};
					MediaScannerConnection.scanFile(this, new String[] { fileName }, new String[] { "image/*" },listener);
				}
			}
		} else {
			Toast toast = Toast.makeText(this, (CharSequence) this.getText(R.string.page8_page30_tips_no_sdcard).toString(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	
	private static boolean isSDCardValid() {
	return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Builds IMG_ plus year, month and day, an underscore, then hours, minutes and seconds, and
	 * .jpg. Each part below 10 is padded to two digits, so 7 minutes becomes 07, and 1 is added
	 * because MONTH is zero-based.
	 */
	private static String getFileNameWithTime() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR)-0;
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millSecond = cal.get(Calendar.MILLISECOND);
		StringBuffer fileName = new StringBuffer();
		fileName.append("IMG_");
		fileName.append(year);
		if (month < 10)
		fileName.append('0');
		fileName.append(month);
		if (day < 10)
		fileName.append('0');
		fileName.append(day);
		fileName.append('_');
		if (hour < 10)
		fileName.append('0');
		fileName.append(hour);
		if (minute < 10)
		fileName.append('0');
		fileName.append(minute);
		if (second < 10)
		fileName.append('0');
		fileName.append(second);
		fileName.append(".jpg");
		return fileName.toString();
	}
	
	/**
	 * @param content
	 *        google二维码 
	 */
	public void createQRImage(String content) {
		// Empty content hides the image view; an encoding error leaves the previous image in
		// place.
		try {
			// 判断内容是否为空
			if (content == null || "".equals(content) || content.length() < 1) {
				qr_code_iv.setVisibility(View.GONE);
				return;
			}
			// 生成二维码图片参数
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二进制矩阵
			QRCodeWriter writer = new QRCodeWriter();
			// Encodes as UTF-8 into a 640 by 640 matrix. Each module becomes opaque black or white
			// in row-major order at index y*640+x.
			BitMatrix martix = writer.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_WIDTH; y++)
				for (int x = 0; x < QR_HEIGHT; x++) {
					if (martix.get(x, y))
						pixels[y * QR_WIDTH + x] = 0xff000000;
					else
						pixels[y * QR_WIDTH + x] = 0xffffffff;
				}
			// 生成二维码图片
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			qr_code_iv.setImageBitmap(bitmap);
			qr_code_iv.setVisibility(View.VISIBLE);

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Side length in pixels of the generated QR bitmap.
	 */
	private int QR_WIDTH = 640, QR_HEIGHT = 640;

	/**
	 * Returns a square of side min(width, height)+10 with the image drawn at offset 5. The white
	 * rect drawn with DST_ATOP keeps the drawn pixels and fills transparent areas, including the
	 * 5-pixel border, with white, so a 640 by 640 input gives a 650 by 650 output.
	 */
	public Bitmap bg2WhiteBitmap(Bitmap image) {
		int maxL = image.getWidth() < image.getHeight() ? image.getWidth(): image.getHeight();
		maxL += 10;
		Bitmap output = Bitmap.createBitmap(maxL, maxL, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(image, 5, 5, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		canvas.drawRect(0, 0, maxL, maxL, paint);
		return output;
	};
	

	
	
	
	
//=======================WIFI Library call back

	@Override
	public void CallbackNetConfigStatus(int what, String uid, int extraCommand) {
		Log.d("dev..CallbackNet", what + "," + uid + "," + extraCommand);
		// The uid reported by the library replaces selectUidStr, and its status value is forwarded
		// unchanged as the addHandler code; a null uid sends nothing.
		selectUidStr = uid;
		if (selectUidStr != null) {
			addHandler.sendEmptyMessage(what);
		}
		
	}

	@Override
	public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] data, int dataLen) {
		 // Only ioType 43 is treated as setup completion. All pending timeouts and retry
		 // messages on the three handlers are cleared first, so the 15-second failure runnable and
		 // setup retries cannot fire after success.
		 if(ioType == 43){
			Log.d("dev..","配置设备完成:ICCID="+ device.deviceInfo.iccid);
			addHandler.removeCallbacksAndMessages(null);
			uiHandler.removeCallbacksAndMessages(null);
			setupHandler.removeCallbacksAndMessages(null);

			device.deviceInfo.viewPassword = password;
			addHandler.sendEmptyMessage(2);
		}
	}
}
