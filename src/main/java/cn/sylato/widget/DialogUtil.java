/*
 * Builds and shows the app's modal dialogs and full-screen popup windows: confirmations, text and
 * tag entry, device name and password forms, list pickers, SD card and cloud-save settings,
 * access-point setup and a QR code viewer. Each show method inflates a layout, wires click
 * listeners that dismiss the window and report the user's choice through one of the nested
 * callback interfaces, then shows it. The popups from showNamePwdDialog,
 * showChoseDormancyTimeDialo, showSDInfoDialog and showChosePiviewDialo are stored in the shared
 * popupWindow field, so hidePopupWindow and onKeyDown can close the latest of them. Instance
 * fields also carry state from a show call to its later listeners: isCloudSave for the SD screen,
 * devpwd and the eye drawables for the access-point password toggle, and progressDialog, which is
 * reused across showProgressDialog calls. Because callers share one instance through getInstance,
 * opening a second popup of those kinds replaces the first in that field.
 */
package cn.sylato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;

import com.cysatec.CameraSession;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class DialogUtil {
	/**
	 * Side length of the QR bitmap in pixels. createQRImage encodes and draws at exactly 640 by
	 * 640, so its pixel buffer holds 409600 ints.
	 */
	private int QR_WIDTH = 640;
	private int QR_HEIGHT = 640;
	/**
	 * Lazily created shared instance returned by getInstance. The public constructor still allows
	 * separate instances, and each of those has its own popupWindow and progressDialog state.
	 */
	static DialogUtil mDialogUtil;

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * Most recently shown popup among those that register here. hidePopupWindow and onKeyDown
	 * dismiss only this one, so an earlier popup that was replaced here can be closed only by its
	 * own back button.
	 */
	PopupWindow popupWindow = null;

	/**
	 * Being static synchronized, the whole call holds the class lock, so mDialogUtil is created by
	 * only one thread. Every later call returns that same object.
	 */
	public static synchronized DialogUtil getInstance() {
		if (mDialogUtil == null) {
			synchronized (DialogUtil.class) {
				if (mDialogUtil == null) {
					mDialogUtil = new DialogUtil();
				}
			}
		}
		return mDialogUtil;
	}

	public DialogUtil() {
	}

	/**
	 * Shows a dialog with text drawn as a QR code and devId as the caption. If text is null or
	 * empty, createQRImage returns early and the image view keeps whatever state the layout gives
	 * it.
	 */
	public void showQrcodeDialog(Context ctx, String text, String devId) {
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(
				R.layout.dialog_friend_qrcode, null);
		ImageView img = v.findViewById(R.id.account_qrcode_img);
		TextView tip_tv = v.findViewById(R.id.tip_tv);
		tip_tv.setText(devId);
		createQRImage(text, img);
		dialog.setContentView(v);
		dialog.show();
		// The window attributes are changed after show(). A decor padding of 100 px on each side
		// combined with MATCH_PARENT width makes the dialog span the screen minus those margins.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.getDecorView().setPadding(100, 0, 100, 0);
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Encodes url into a 640 by 640 BitMatrix using the UTF-8 hint and converts it to a row-major
	 * ARGB pixel array. It then puts the bitmap on imageView and makes the view visible. A null or
	 * empty url returns without touching the view. A WriterException is printed and also leaves
	 * the view unchanged.
	 */
	public void createQRImage(String url, ImageView imageView) {
		try {
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_WIDTH; y++) {
				for (int x = 0; x < QR_HEIGHT; x++) {
					if (bitMatrix.get(x, y)) {
						// Row y starts at index y * QR_WIDTH, so the module at x=3, y=2 lands at
						// 2*640+3 = 1283. Set modules become opaque black and all others opaque
						// white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}

				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// With a stride of QR_WIDTH, setPixels reads the array as rows of 640 pixels starting
			// at offset 0, which matches the index formula used to fill it.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers two delete choices plus cancel. Either choice closes this dialog and opens a yes/no
	 * confirmation. Only that confirmation's commit calls callback.chooseItem, with 0 for the all
	 * button and 1 for the day button. Cancelling, or declining the confirmation, reports nothing.
	 */
	public void showDeleteCloudDialog(final Context ctx,final DialogChooseItemcallback callback) {
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(
				R.layout.dialog_delete_cloud, null);
		// Touching outside does not close the dialog, so the cancel button is the only way out
		// without choosing.
		dialog.setCanceledOnTouchOutside(false);
		TextView all_btn = v
				.findViewById(R.id.all_btn);
		all_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Dismissed before the confirmation opens, so only one dialog is on screen at a
				// time.
				dialog.dismiss();
				showYesOrNoDialog(ctx, ctx.getString(R.string.page26_ctxRemoveCamera) + "",
						ctx.getString(R.string.delete_file_tip), new DialogCallback() {
							@Override
							public void commit() {
								callback.chooseItem(0);
							}

							@Override
							public void commit(String text) {

							}

							@Override
							public void cancel() {

							}
						});
			}
		});
		TextView day_btn = v
				.findViewById(R.id.day_btn);
		day_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				showYesOrNoDialog(ctx, ctx.getString(R.string.page26_ctxRemoveCamera) + "",
						ctx.getString(R.string.delete_file_tip), new DialogCallback() {
							@Override
							public void commit() {
								callback.chooseItem(1);
							}

							@Override
							public void commit(String text) {

							}

							@Override
							public void cancel() {

							}
						});
			}
		});
		TextView cancel_btn = v
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});


		dialog.setContentView(v);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.getDecorView().setPadding(100, 0, 100, 0);
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialog.getWindow().setAttributes(lp);
	}
	/**
	 * Full-screen popup showing either a device name and password section (bNamePwd true) or a
	 * lock password section (false). A pwdMode of 0 hides the password block. Each OK button
	 * checks its own fields and then calls its own callback. The popup stays open after a
	 * successful commit and closes only through the back image, hidePopupWindow or onKeyDown.
	 */
	public void showNamePwdDialog(final Context ctx, final int pwdMode,
			boolean bNamePwd, final DialogCallback namecallback,
			final DialogCallback pwdCallback,
			final DialogcallPasswordback lockCallback) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(
				R.layout.popo_device_nameinfo_setting, null);
		// A focusable popup that fills its parent, so it acts as a page laid over the current
		// screen. It is stored in the shared field for hidePopupWindow and onKeyDown.
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow = popupWindow;
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(view);
		ImageView backImg = view.findViewById(R.id.back);
		backImg.setBackgroundResource(R.mipmap.ic_action_left);
		backImg.setVisibility(View.VISIBLE);
		TextView titleTexTextView = (TextView) (view.findViewById(R.id.title));
		if (bNamePwd) {
			titleTexTextView.setText(ctx.getString(R.string.page10_devicenamepwd));
		} else {
			titleTexTextView.setText(ctx.getString(R.string.setting_lock_pwd_title));
		}
		final EditText device_name = view
				.findViewById(R.id.setting_devicename_et);
		final EditText pwd = view
				.findViewById(R.id.setting_newpwd_et);
		final EditText confirm_pwd = view
				.findViewById(R.id.setting_confimpwd_et);
		if (bNamePwd) {
			view.findViewById(R.id.lock_layout).setVisibility(View.GONE);
			view.findViewById(R.id.name_layout).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.lock_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.name_layout).setVisibility(View.GONE);
		}
		final EditText lock_pwd = view
				.findViewById(R.id.setting_lock_oldpwd_et);
		final EditText lock_new_pwd = view
				.findViewById(R.id.setting_lock_newpwd_et);
		final EditText lock_confirm_pwd = view
				.findViewById(R.id.setting_lock_confimpwd_et);
		if (pwdMode == 0) {
			view.findViewById(R.id.pwd_layout).setVisibility(View.GONE);
		}
		view.findViewById(R.id.btn_ok_name).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Nothing happens when namecallback is null. An empty name shows a toast
						// and nothing is sent. Otherwise the typed name is passed through
						// commit(String).
						if (namecallback != null) {
							if (device_name.getText().toString().equals("")) {
								Toast.makeText(ctx,
										ctx.getText(R.string.page12_p11_name_new_hit),
										Toast.LENGTH_LONG).show();
							}else {
								namecallback.commit(device_name.getText()+"");
							}

						}
					}
				});

		view.findViewById(R.id.btnok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty password shows a toast. A password containing a colon is rejected next.
				// Finally the confirmation must match exactly before pwdCallback receives the
				// confirmed value.
				if (pwd.getText().toString().equals("")
						|| pwd.getText().toString().equals("")) {
					Toast.makeText(ctx,
							ctx.getText(R.string.password_empty), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (pwd.getText().toString().contains(":")) {
						Toast.makeText(ctx, R.string.password_illegal, Toast.LENGTH_SHORT).show();
						return;
					}
					if (!confirm_pwd.getText().toString()
							.equals(pwd.getText().toString())) {
						Toast.makeText(ctx,
								ctx.getText(R.string.password_confirm_password_toast),
								Toast.LENGTH_SHORT).show();
					} else {
						if (pwdCallback != null) {
							pwdCallback.commit(confirm_pwd.getText().toString());
						}
					}
				}
			}
		});
		view.findViewById(R.id.btn_ok_lock).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The old and new lock passwords must both be non-empty, and the new one
						// must equal the confirmation. Each failure shows its own long toast.
						if (lock_pwd.getText().toString().equals("")
								|| lock_new_pwd.getText().toString().equals("")) {
							Toast.makeText(ctx,
									ctx.getText(R.string.password_null), Toast.LENGTH_LONG)
									.show();
						} else {
							if (!lock_new_pwd.getText().toString()
									.equals(lock_confirm_pwd.getText().toString())) {
								Toast.makeText(
										ctx,
										ctx.getText(R.string.password_confirm_password_toast),
										Toast.LENGTH_LONG).show();
							} else {
								// lockCallback fires only if the name field's text is at most 32
								// bytes in the platform default charset. When it is longer, the
								// click has no visible effect.
								if (device_name.getText().toString().getBytes().length <= 32) {
									if (lockCallback != null) {
										lockCallback.commit(lock_pwd.getText()
												.toString(), lock_new_pwd
												.getText().toString());
									}
								}

							}

						}
					}
				});

		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAsDropDown(view);
	}

	// 选择时间对话框
	public void showChoseDormancyTimeDialo(final Context ctx,
			final String[] items, int arrowIndex, String title,
			final DialogChooseItemcallback callback) {
		// List picker popup for a time setting. Items are shown with an arrow on the arrowIndex
		// row, and tapping a row reports its position through callback and closes the popup. Row 3
		// alone asks for confirmation first. Only a confirmed choice is reported and closes the
		// popup; declining leaves the list open.
		LayoutInflater infalter = LayoutInflater.from(ctx);
		View view = infalter.inflate(
				R.layout.popo_device_setting, null);
		final PopupWindow popupwindow = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupwindow.setContentView(view);
		// Registered in the shared field so that hidePopupWindow and the back key can close it.
		popupWindow = popupwindow;
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		ImageView backImg = view.findViewById(R.id.back);
		backImg.setBackgroundResource(R.mipmap.ic_action_left);
		backImg.setVisibility(View.VISIBLE);
		TextView titleTexTextView = (TextView) (view.findViewById(R.id.title));
		titleTexTextView.setText(title + "");
		ListView lv_list = view.findViewById(R.id.list);
		SettingItemAdapter adapter = new SettingItemAdapter();
		// Passing colored as false keeps the default text color. An arrowIndex outside 0 to
		// length-1 shows no arrow on any row.
		adapter.setData(items, arrowIndex, false, ctx);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				// position is declared final so that the confirmation's commit can still report it
				// after the list callback has returned.
				if (position==3) {
					DialogUtil.getInstance().showYesOrNoDialog(ctx, ctx.getString(R.string.setting_dormancytime)+"", ctx.getString(R.string.setting_dormancytime_tip), new DialogCallback() {
						@Override
						public void commit() {
							if (callback != null) {
								callback.chooseItem(position);
							}
							popupwindow.dismiss();
						}

						@Override
						public void commit(String password) {

						}

						@Override
						public void cancel() {

						}
					});
				}else {
					if (callback != null) {
						callback.chooseItem(position);
					}
					popupwindow.dismiss();
				}

			}

		});
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
			}
		});
		popupwindow.showAsDropDown(view);
	}

	// sd卡信息界面
	public void showSDInfoDialog(final Context context , final CameraSession camera, int cloudSave, String sdcardTitle,
			final int sdcardtotal, final int sdcardfree, int pictureCord, int videoCord,
			int show, final DialogCallback callback) {
		// SD card and cloud-save settings popup for camera. camera is dereferenced right away, and
		// the dismiss listener calls callback.cancel without a null check, so both must be
		// non-null. The record-type switch (only when newMagic is 1) and the cloud switch send
		// their commands through camera.sessionHelper immediately. The format button, once
		// confirmed, calls callback.commit and then camera.sessionHelper.resetDevice. isCloudSave
		// is an instance field, so the switch listener reads the state of the latest call.
		isCloudSave = (cloudSave == 1) ? true : false;

		LayoutInflater infalter = LayoutInflater.from(context);
		View view = infalter.inflate(
				R.layout.popo_device_sd_setting, null);
		final PopupWindow popupwindow = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupwindow.setContentView(view);
		popupWindow = popupwindow;
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		ImageView backImg = view.findViewById(R.id.back);
		backImg.setBackgroundResource(R.mipmap.ic_action_left);
		backImg.setVisibility(View.VISIBLE);
		TextView titleTexTextView = (TextView) (view.findViewById(R.id.title));
		titleTexTextView.setText(sdcardTitle);
		if (camera.deviceInfo.newMagic == 1) {
			view.findViewById(R.id.se_video_rl).setVisibility(View.VISIBLE);
			final ImageView videoImg = view
					.findViewById(R.id.sd_video_switch_img);
			// A videoCord of 0 shows the switch as on. The view's tag holds the current value, and
			// each tap flips it between 0 and 1: a tag of 1 turns the switch on, sends
			// setRecordPick(0) and stores 0 in picktype, while a tag of 0 does the reverse.
			if (videoCord == 0) {
				videoImg.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.live_btn_switch_on));
			} else {
				videoImg.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.live_btn_switch_off));
			}
			videoImg.setTag(videoCord);
			videoImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					if (tag == 1) {
						videoImg.setImageDrawable(context.getResources()
								.getDrawable(R.mipmap.live_btn_switch_on));
						camera.sessionHelper.setRecordPick(0);
						camera.sessionHelper.picktype = 0;
						v.setTag(0);
					} else {
						videoImg.setImageDrawable(context.getResources()
								.getDrawable(R.mipmap.live_btn_switch_off));
						camera.sessionHelper.setRecordPick(1);
						camera.sessionHelper.picktype = 1;
						v.setTag(1);
					}
				}
			});
		}

		TextView tv_sdcard_total = view
				.findViewById(R.id.setting_devicetotal_tv);
		TextView tv_sdcard_free = view
				.findViewById(R.id.setting_devicefree_tv);
		if (show == 0) {
			// The sizes are treated as megabytes. A total whose integer division by 1024 exceeds
			// 128 (for example 132096 gives 129), or a total and free that are both negative,
			// shows the unformatted message. A zero total or zero free shows the no-card message.
			// Otherwise both values print as GB with two decimals in the default locale, so 30720
			// becomes 30.00 GB.
			if ((sdcardtotal / 1024 > 128) || (sdcardtotal < 0 && sdcardfree < 0)) {
				tv_sdcard_total.setText(R.string.setting_sdcord_noformat);
				tv_sdcard_free.setText(R.string.setting_sdcord_noformat);
			} else if (sdcardtotal == 0 || sdcardfree == 0) {
				tv_sdcard_total.setText(R.string.page26_btnFormat_noSd);
				tv_sdcard_free.setText(R.string.page26_btnFormat_noSd);
			} else {
				tv_sdcard_total.setText(String.format("%.2f",
						(float) sdcardtotal / (1024))
						+ " GB");
				tv_sdcard_free.setText(String.format("%.2f",
						(float) sdcardfree / (1024))
						+ " GB");
			}
		} else {
			// When show is nonzero, the total row is hidden and the free label shows the free
			// share as a truncated percentage. For example, 1000 free of a 3000 total shows 33%.
			view.findViewById(R.id.setting_devicetotal_rl).setVisibility(
					View.GONE);
			if ((sdcardtotal / 1024 > 128) || (sdcardtotal < 0 && sdcardfree < 0)) {
				tv_sdcard_free.setText(R.string.setting_sdcord_noformat);
			} else if (sdcardtotal == 0 || sdcardfree == 0) {
				tv_sdcard_free.setText(R.string.page26_btnFormat_noSd);
			} else {
				tv_sdcard_free.setText((int) ((double) sdcardfree
						/ (double) sdcardtotal * 100)
						+ "%");
			}
		}

		final ImageView cloud_save_switch_iv = view
				.findViewById(R.id.cloud_save_switch_img);
		final LinearLayout sdcard_save_layout = view
				.findViewById(R.id.sdcard_save_llayout);
		// The switch image starts from cloudSave, and only the value 1 counts as on.
		if (cloudSave == 1) {
			cloud_save_switch_iv.setImageDrawable(context.getResources().getDrawable(
					R.mipmap.live_btn_switch_on));
			sdcard_save_layout.setVisibility(View.VISIBLE);
		} else {
			cloud_save_switch_iv.setImageDrawable(context.getResources().getDrawable(
					R.mipmap.live_btn_switch_off));
			sdcard_save_layout.setVisibility(View.VISIBLE);
		}
		// This listener runs on every dismissal, whether it comes from the back image,
		// hidePopupWindow or onKeyDown.
		popupwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				callback.cancel();
			}
		});
		// 监听一下switch事件
		cloud_save_switch_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sends setCloudSave with the new state (1 for on, 0 for off), swaps the
				// image and flips isCloudSave, so the image and the field stay in step.
				if (isCloudSave == false) {
					if (camera != null) {
						camera.sessionHelper.setCloudSave(1);
					}
					cloud_save_switch_iv.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.live_btn_switch_on));
					sdcard_save_layout.setVisibility(View.VISIBLE);
					isCloudSave = true;
				} else {
					camera.sessionHelper.setCloudSave(0);
					cloud_save_switch_iv.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.live_btn_switch_off));
					sdcard_save_layout.setVisibility(View.VISIBLE);
					isCloudSave = false;

				}
			}
		});

		view.findViewById(R.id.btn_ok_pwd).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Formatting is refused with a toast only when the total is exactly zero.
						// Negative or oversized totals still reach the confirmation.
						if (sdcardtotal == 0) {
							Toast.makeText(context,
									R.string.page26_btnFormat_noSd,
									Toast.LENGTH_LONG).show();
						} else {
							showYesOrNoDialog(
									context,
									"",
									context.getString(R.string.page10_tips_format_sdcard_confirm) + "",
									new DialogCallback() {
										@Override
										public void commit(String password) {

										}

										@Override
										public void commit() {
											// callback.commit runs before resetDevice, and the
											// popup stays open afterwards.
											if (callback != null) {
												callback.commit();
											}
											camera.sessionHelper.resetDevice();
										}

										@Override
										public void cancel() {

										}
									});
						}
					}
				});

		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
			}
		});
		popupwindow.showAsDropDown(view);
	}

	/**
	 * The same list popup as the time picker, but with no confirmation step: any row reports its
	 * zero-based position and closes the popup.
	 */
	public void showChosePiviewDialo(Context ctx, String[] items,
			int arrowIndex, String title, final DialogChooseItemcallback callback) {
		LayoutInflater infalter = LayoutInflater.from(ctx);
		View view = infalter.inflate(
				R.layout.popo_device_setting, null);
		final PopupWindow popupwindow = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupwindow.setContentView(view);
		popupWindow = popupwindow;
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		ImageView backImg = view.findViewById(R.id.back);
		backImg.setBackgroundResource(R.mipmap.ic_action_left);
		backImg.setVisibility(View.VISIBLE);
		TextView titleTexTextView = (TextView) (view.findViewById(R.id.title));
		titleTexTextView.setText(title + "");
		ListView lv_list = view.findViewById(R.id.list);
		SettingItemAdapter adapter = new SettingItemAdapter();
		adapter.setData(items, arrowIndex, false, ctx);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (callback != null) {
					callback.chooseItem(position);
				}
				popupwindow.dismiss();
			}

		});
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
			}
		});
		popupwindow.showAsDropDown(view);
	}


	/**
	 * A one-field entry dialog with open and cancel labels. Confirm passes the typed text through
	 * commit(String) without any check, even when it is empty. The input type is left as the
	 * layout defines it.
	 */
	public void showLockPwdEditTipDialog(Context ctx, String title,
										 final DialogCallback callback) {
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(R.layout.dialog_edit_tip,
				null);
		dialog.setCanceledOnTouchOutside(false);
		TextView title_tv = v.findViewById(R.id.text_title);
		final EditText text = v.findViewById(R.id.edit_view);

		TextView cancel_btn = v.findViewById(R.id.cancel_btn);
		TextView comfirm_btn = v.findViewById(R.id.comfirm_btn);
		comfirm_btn.setText(R.string.live_lock_open);
		cancel_btn.setText(R.string.cancel);
		title_tv.setText(title);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.commit(text.getText().toString());
				}
			}
		});
		dialog.setContentView(v);
		dialog.show();
		// Focus is requested after show(), once the field is attached to a window.
		text.setFocusable(true);
		text.requestFocus();
		text.setFocusableInTouchMode(true);
	}
	//ap 配网接口
	public void showApInfoDialog(final Context ctx, String apName, String wifiPwd, final DialogCallback callback) {
		// Access-point setup popup. apName is split into a fixed prefix, ending at the first
		// underscore and shown as a label, and an editable suffix. The password field has a
		// tap-to-reveal icon. OK sends the name and password joined by a comma through
		// commit(String). This popup is not stored in the shared field, and it stays open after
		// commit.
		LayoutInflater infalter = LayoutInflater.from(ctx);
		View view = infalter.inflate(
				R.layout.popo_device_apinfo_setting, null);

		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		TextView setting_apprefix = view.findViewById(R.id.setting_apprefix);
		final EditText apname = view.findViewById(R.id.setting_apname_et);
		// For example, CAM_ab12_x gives the prefix CAM_ and the suffix ab12_x. apName must contain
		// an underscore: without one, the prefix is one character longer than apName and the
		// substring call throws StringIndexOutOfBoundsException.
		final String ap_prefix = apName.split("_")[0] + "_";
		final String ap_suffix = apName.substring(ap_prefix.length(),apName.length());
		apname.setFilters(new InputFilter[]{
				new InputFilter() {
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						// The filter counts the bytes of the whole current text plus the
						// insertion, in the default charset, and drops the insertion when the sum
						// exceeds 31 minus the prefix length. With the prefix CAM_, the suffix may
						// hold 27 bytes. The filter also applies to the setText call that follows,
						// so a suffix longer than the limit is replaced by empty text.
						if ((dest.toString().getBytes().length+source.toString().getBytes().length)>(31-ap_prefix.length())){
							return "";
						}
						return source ;
					}
				}
		});
		setting_apprefix.setText(ap_prefix);
		apname.setText(ap_suffix);
		final EditTextDrawable pwd = view.findViewById(R.id.setting_appwd_et);
		// devpwd and drawableListener link taps on the eye icon to toggleShowpsd. Because devpwd
		// is a shared field, the toggle acts on the most recently opened access-point popup.
		devpwd = pwd;
		pwd.setDrawableListener(drawableListener);
		pwd.setText(wifiPwd);
		// Puts the cursor after the prefilled suffix.
		Selection.setSelection(apname.getText(), ap_suffix.length());
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setContentView(view);
		// Explicit bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, draws each drawable with its own bounds.
		showpsdOn = ctx.getResources().getDrawable(R.mipmap.add_icon_seen_press);
		showpsdOff = ctx.getResources().getDrawable(R.mipmap.add_icon_seen);
		showpsdOn.setBounds(0, 0, showpsdOn.getIntrinsicWidth(), showpsdOn.getIntrinsicHeight());
		showpsdOff.setBounds(0, 0, showpsdOff.getIntrinsicWidth(), showpsdOff.getIntrinsicHeight());


		view.findViewById(R.id.btn_ok_pwd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name or password shows a toast. A password shorter than 8 characters is
				// refused. Only input that passes both checks reaches callback.
				if (apname.getText().toString().equals("")
						|| pwd.getText().toString().equals("")) {
					Toast.makeText(ctx,
							R.string.password_null, Toast.LENGTH_LONG).show();
				} else {
					if (pwd.getText().toString().equals("")
							|| pwd.getText().toString().equals("")) {
						Toast.makeText(ctx, R.string.page7_tips_camera_name,
								Toast.LENGTH_LONG).show();
						return;
					}
					if (pwd.getText().toString().length()<8) {
						Toast.makeText(ctx,
								R.string.password_tooshort_8, Toast.LENGTH_LONG).show();
						return;
					}
					if (callback != null) {
						callback.commit(apname.getText().toString()+","+pwd.getText().toString());
					}
				}
			}
		});
		ImageView backImg = view.findViewById(R.id.back);
		backImg.setBackgroundResource(R.mipmap.ic_action_left);
		backImg.setVisibility(View.VISIBLE);
		TextView titleTexTextView = (TextView) (view.findViewById(R.id.title));
		titleTexTextView.setText(ctx.getText(R.string.setting_AP));
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.showAsDropDown(view);
	}

	//显示文本框对话框
	public void showAdvancedTextTipDialog(final Context ctx, String title,String cancel,
								  final DialogCallback callback,int color,int veritcal) {
		// Message dialog with a single button. veritcal is passed straight to setGravity, so it
		// takes Gravity flags, and color is an ARGB int rather than a resource id. The button
		// dismisses the dialog and calls cancel; commit is never called here.
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(R.layout.dialog_text_tip,
				null);
		dialog.setCanceledOnTouchOutside(false);
		TextView title_tv = v.findViewById(R.id.text_title);
		title_tv.setGravity(veritcal);
		title_tv.setText(title + "");
		title_tv.setTextColor(color);
		TextView cancel_btn = v
				.findViewById(R.id.cancel_btn);
		cancel_btn.setText(cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}

	public void showTextTipDialog(final Context ctx, String title,String cancel,
							   final DialogCallback callback) {
		// Same layout as the advanced variant, with the message left-aligned and padded by 50 px.
		// Only cancel is reported.
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(R.layout.dialog_text_tip,
				null);
		dialog.setCanceledOnTouchOutside(false);
		TextView title_tv = v.findViewById(R.id.text_title);
		title_tv.setGravity(Gravity.LEFT);
		title_tv.setPadding(50,0,0,0);
		title_tv.setText(title + "");
		TextView cancel_btn = v
				.findViewById(R.id.cancel_btn);
		cancel_btn.setText(cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}


	// 可编辑的对话框
	public void showEditTipDialog(final Context ctx, String title,
			String content, final DialogCallback callback) {
		// Text entry dialog prefilled with content when content is non-null. Confirm dismisses the
		// dialog and then passes the text; cancel dismisses it and then calls cancel. Because the
		// dialog is dismissed first, the callback can open another dialog.
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(R.layout.dialog_edit_tip,
				null);
		dialog.setCanceledOnTouchOutside(false);
		TextView title_tv = v.findViewById(R.id.text_title);
		final EditText edit_tv = v.findViewById(R.id.edit_view);
		// Setting TYPE_CLASS_TEXT with no multi-line flag makes the field single-line plain text,
		// whatever the layout says.
		edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
		TextView cancel_btn = v.findViewById(R.id.cancel_btn);
		TextView comfirm_btn = v.findViewById(R.id.comfirm_btn);
		title_tv.setText(title);
		if (content != null) {
			edit_tv.setText(content + "");
		}

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.commit(edit_tv.getText().toString());
				}
			}
		});
		dialog.setContentView(v);
		dialog.show();
		edit_tv.setFocusable(true);
		edit_tv.requestFocus();
		edit_tv.setFocusableInTouchMode(true);
	}

	/**
	 * Renames tag id. Confirm sends the id, the typed name and null for tags. Cancel reports
	 * nothing.
	 */
	public void showEditTagDialog(final Context ctx, final int id,
			final DialogTagCallback callback) {
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(R.layout.dialog_tag_edit,
				null);
		dialog.setCanceledOnTouchOutside(false);

		final EditText edit_tv = v.findViewById(R.id.edit_view);
		edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
		TextView cancel_btn = v.findViewById(R.id.cancel_btn);
		TextView comfirm_btn = v.findViewById(R.id.comfirm_btn);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					dialog.dismiss();
					callback.commit(id, edit_tv.getText().toString(), null);
				}
			}
		});
		dialog.setContentView(v);
		dialog.show();
		edit_tv.setFocusable(true);
		edit_tv.requestFocus();
		edit_tv.setFocusableInTouchMode(true);
	}

	/**
	 * Creates a new tag, reported with id -1. The checkboxes map to the tags string 1,2 when both
	 * are checked, 1 for cloud only, 2 for push only, and null when neither is checked. Cancel
	 * reports nothing.
	 */
	public void showAddTagDialog(final Context ctx,
			final DialogTagCallback callback) {
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(R.layout.dialog_tag_add,
				null);
		dialog.setCanceledOnTouchOutside(false);

		final EditText edit_tv = v.findViewById(R.id.edit_view);
		edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
		TextView cancel_btn = v.findViewById(R.id.cancel_btn);
		TextView comfirm_btn = v.findViewById(R.id.comfirm_btn);
		final CheckBox cloud_cb = v.findViewById(R.id.cloud_cb);
		final CheckBox push_cb = v.findViewById(R.id.push_cb);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					String tags = null;
					if (cloud_cb.isChecked() && push_cb.isChecked()) {
						tags = "1,2";
					} else if (cloud_cb.isChecked()) {
						tags = "1";
					} else if (push_cb.isChecked()) {
						tags = "2";
					}
					dialog.dismiss();
					callback.commit(-1, edit_tv.getText().toString(), tags);
				}
			}
		});

		dialog.setContentView(v);
		dialog.show();
		edit_tv.setFocusable(true);
		edit_tv.requestFocus();
		edit_tv.setFocusableInTouchMode(true);
	}

	// 删除设备的对话框
	public void deleteDeviceDialog(final Context ctx, int mode, int sdcard,
			final DialogCallback callback) {
		// The clean checkbox is shown only when mode is 1 and sdcard is not 1. Confirm sends "1"
		// if the box is checked and "0" otherwise, whether or not the box is visible.
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater().inflate(
				R.layout.dialog_delete_device, null);
		dialog.setCanceledOnTouchOutside(false);

		CheckBox clean_cb = v.findViewById(R.id.clean_cb);
		if (mode != 1 || sdcard == 1) {
			clean_cb.setVisibility(View.GONE);
		}
		TextView cancel_btn = v
				.findViewById(R.id.comfirm_del_device_cancel);
		TextView comfirm_btn = v
				.findViewById(R.id.comfirm_del_device_comfirm);

		final CheckBox clean_sdcard = clean_cb;
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					if (clean_sdcard.isChecked()) {
						callback.commit("1");
					} else {
						callback.commit("0");
					}
				}
			}
		});

		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * Generic confirmation used by the other flows. The title is hidden when it is null or empty,
	 * and the content goes in the third text view. Confirm calls commit() and cancel calls
	 * cancel(), each after the dialog is dismissed.
	 */
	public void showYesOrNoDialog(final Context ctx, String title,
			String content, final DialogCallback callback) {
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater()
				.inflate(R.layout.dialog_comfirm, null);
		dialog.setCanceledOnTouchOutside(false);
		TextView t1 = v.findViewById(R.id.comfirm_del_device_content);
		TextView t2 = v.findViewById(R.id.comfirm_del_device_content2);
		TextView t3 = v.findViewById(R.id.comfirm_del_device_content3);
		TextView cancel_btn = v
				.findViewById(R.id.comfirm_del_device_cancel);
		TextView comfirm_btn = v
				.findViewById(R.id.comfirm_del_device_comfirm);
		t1.setVisibility(View.GONE);
		t2.setVisibility(View.GONE);
		t3.setVisibility(View.VISIBLE);
		TextView title_tv = v.findViewById(R.id.text_title);
		title_tv.setText(title);
		if (TextUtils.isEmpty(title)) {
			title_tv.setVisibility(View.GONE);
		}
		t3.setText(content);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.commit();
				}
			}
		});

		dialog.setContentView(v);
		dialog.show();
	}

	// 消息窗口
	public void showNotificationDialog(final Context ctx, String title,
			String content, String cancel, final DialogCallback callback) {
		// Same layout as showYesOrNoDialog, with a caller-supplied cancel label and a fixed yes
		// label. With a title, the content is left-aligned and padded by 30 px; without one, it
		// keeps the layout's alignment.
		final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
		View v = dialog.getLayoutInflater()
				.inflate(R.layout.dialog_comfirm, null);
		dialog.setCanceledOnTouchOutside(false);
		TextView t1 = v.findViewById(R.id.comfirm_del_device_content);
		TextView t2 = v.findViewById(R.id.comfirm_del_device_content2);
		t1.setVisibility(View.GONE);
		t2.setVisibility(View.GONE);
		TextView t3 = v.findViewById(R.id.comfirm_del_device_content3);
		TextView cancel_btn = v
				.findViewById(R.id.comfirm_del_device_cancel);
		cancel_btn.setText(cancel);
		TextView comfirm_btn = v
				.findViewById(R.id.comfirm_del_device_comfirm);
		comfirm_btn.setText(R.string.notify_tip_yes);
		t3.setVisibility(View.VISIBLE);
		TextView title_tv = v.findViewById(R.id.text_title);
		title_tv.setText(title);
		if (TextUtils.isEmpty(title)) {
			title_tv.setVisibility(View.GONE);
		} else {
			t3.setPadding(30, 0, 0, 0);
			t3.setGravity(Gravity.LEFT);
		}

		t3.setText(content);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				if (callback != null) {
					callback.commit();
				}
			}
		});

		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * Closes only the popup currently stored in the field. The access-point popup and the
	 * Dialog-based windows are not affected.
	 */
	public void hidePopupWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	/**
	 * In this class only commit(String, String) is called, from the lock password button, with the
	 * old password first and the new one second.
	 */
	public interface DialogcallPasswordback{
		public void commit();
		public void commit(String oldpwd, String newpwd);
		public void cancel();
	}

	/**
	 * commit(String) carries a different payload depending on the dialog: a password, edited text,
	 * "0" or "1" from device deletion, or the name and password joined by a comma.
	 */
	public interface DialogCallback{
		public void commit();
		public void commit(String password);
		public void cancel();
	}

	/**
	 * Receives zero-based list positions, or the fixed indices 0 and 1 from showDeleteCloudDialog.
	 */
	public interface DialogChooseItemcallback{
		public void chooseItem(int pos);

	}

	public interface DialogChooseItemStringcallback {
		public void chooseItemString(String name);

	}

	public interface DialogChooseCloudSaveDateCallback{
		public void chooseDate(String date);

	}

	/**
	 * An id of -1 marks a new tag, and tags is null when no checkbox is checked.
	 */
	public interface DialogTagCallback {
		public void commit(int id, String name, String tags);
	}

	 /**
	  * Row adapter for the list popups. getCount treats a null item array as empty, so an adapter
	  * without data shows no rows.
	  */
	 class SettingItemAdapter extends BaseAdapter {
		String[] items;
		int arrow_pos;
		boolean colored;
		Context ctx;

		public void setData(String[] data, int arrowPos, boolean colored,
				Context ctx) {
			items = data;
			arrow_pos = arrowPos;
			this.colored = colored;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			// Recycled row views reuse the cached holder, so the red text color and white
			// background are applied only once per row view.
			if (convertView == null) {
				holder = new ItemViewHolder();
				// Rows are inflated with the application context rather than ctx, so they take the
				// application's theme. ctx is used only to look up the red color.
				convertView = View
						.inflate(
								UbiaApplication.getInstance()
										.getApplicationContext(),
								R.layout.select_setting_item, null);
				holder.title = convertView
						.findViewById(R.id.setting_item_tv);
				holder.icon = convertView
						.findViewById(R.id.setting_item_iv);
				if (colored) {
					holder.title.setTextColor(ctx.getResources().getColor(
							R.color.red));
				}
				convertView.setBackgroundResource(R.color.white);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			String content = items[position];
			holder.title.setText(content + "");
			// Rows other than arrow_pos are set back to GONE because a recycled view may still
			// show the icon from an earlier row.
			if (position == arrow_pos) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ItemViewHolder {
			TextView title;
			ImageView icon;
		}
	}


	/**
	 * Divides by the display density and rounds by adding 0.5 before truncating. At density 2.0,
	 * 300 px gives 150 and 301 px gives 150.5 + 0.5 = 151.
	 */
	public static int px2dip(float pxValue) {
		final float scale = UbiaApplication.getInstance().getApplicationContext()
				.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Multiplies by the density, adds 0.5 and truncates. At density 2.625, 10 dp gives 26.25 + 0.5
	 * = 26.75, which becomes 26.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True means the password is shown as plain text. The flag is kept across showApInfoDialog
	 * calls, so the first tap in a new popup flips whatever state was last left.
	 */
	private boolean flag_showpsd = false;
	EditTextDrawable devpwd;
	private ProgressDialog progressDialog;
	/**
	 * Only taps on the right-hand drawable have an effect.
	 */
	EditTextDrawable.DrawableListener drawableListener= new EditTextDrawable.DrawableListener() {
		@Override
		public void onLeft() {
		}

		@Override
		public void onRight() {
			flag_showpsd = !flag_showpsd;
			toggleShowpsd();
		}
	};
	private Drawable showpsdOn, showpsdOff;
	private boolean isCloudSave;
	/**
	 * Keeps the other three compound drawables and swaps only the right one. It switches between
	 * plain and masked display, then moves the cursor to the end so it stays after the text after
	 * the transformation changes.
	 */
	private void toggleShowpsd() {
		if (flag_showpsd) {
			devpwd.setCompoundDrawables(devpwd.getCompoundDrawables()[0],
					devpwd.getCompoundDrawables()[1],
					showpsdOn,
					devpwd.getCompoundDrawables()[3]);
			devpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			devpwd.setCompoundDrawables(devpwd.getCompoundDrawables()[0],
					devpwd.getCompoundDrawables()[1],
					showpsdOff,
					devpwd.getCompoundDrawables()[3]);
			devpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		devpwd.setSelection(devpwd.getText().length());
	}
	/**
	 * Only KEYCODE_BACK has an effect, closing the stored popup. The method returns nothing, so
	 * the caller still decides whether the key event is consumed.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}
	/**
	 * Built once per owning activity and reused: later calls from the same activity return that
	 * dialog with the new message. The caller must call show() itself.
	 */
	public ProgressDialog showProgressDialog(Context context,String message) {
		// A new dialog is built when none exists or when context differs from the stored owner. A
		// non-Activity context never becomes the owner, so every call with one builds a fresh
		// dialog.
		if(progressDialog == null || progressDialog.getOwnerActivity() != context) {
			progressDialog = new ProgressDialog(context);
			if (context instanceof Activity)
				progressDialog.setOwnerActivity((Activity) context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		return progressDialog;
	}

	/**
	 * Accepts null and dialogs that are not showing, and does nothing for either.
	 */
	public void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

	}
}
