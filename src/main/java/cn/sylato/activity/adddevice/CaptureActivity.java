/*
 * Decodes a QR code from one picture and hands its text back to the caller. onCreate picks the
 * source: a file path from the intent extra or a system property is decoded at once. Otherwise the
 * camera permission is checked, and takePicture runs either right away or from
 * onRequestPermissionsResult once the permission is granted. The photo comes back in
 * onActivityResult and goes to scan, which runs the ZXing reader. Each outcome ends in finish,
 * with a result only when text was found.
 */
package cn.sylato.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * QR scanner: reads the code in a picture from the phone camera, or in the picture file named by
 * extra "path" or system property "scan.picture", and returns its text as extra "result".
 */
public class CaptureActivity extends BaseActivity {
	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because setTitle below looks up the title view inside it.
		setContentView(R.layout.activity_capture);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.add_qrcode_scan_alarm_photo));
		// A path from the intent wins over the system property; with either one, the camera and
		// its permission are skipped.
		String path = getIntent().getStringExtra("path");
		if (path == null)
			path = System.getProperty("scan.picture");
		if (path != null)
			scan(BitmapFactory.decodeFile(path));
		else if (requestPermission(CODE_FOR_CAMREA_PERMISSION))
			takePicture();
	}

	private void takePicture() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denied or empty answer, such as when the request dialog is dismissed, finishes with no
		// result, so the caller sees RESULT_CANCELED.
		if (requestCode == CODE_FOR_CAMREA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			takePicture();
		else
			finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no output file given, the camera app returns a small preview bitmap under extra
		// "data".
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
			scan((Bitmap) data.getExtras().get("data"));
		else
			finish();
	}

	private void scan(Bitmap bitmap) {
		String text = null;
		// A null bitmap, such as from an unreadable file, skips decoding and falls through to the
		// no-code message.
		if (bitmap != null) {
			((ImageView) findViewById(R.id.capture_iv)).setImageBitmap(bitmap);
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// Row-major ARGB pixels with stride w; a 640x480 picture fills 307200 ints.
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			try {
				// TRY_HARDER trades speed for accuracy; when no code is found, decode throws, text
				// stays null and the message below is shown.
				text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
						Collections.singletonMap(DecodeHintType.TRY_HARDER, (Object) Boolean.TRUE)).getText();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (text != null)
			setResult(Activity.RESULT_OK, new Intent().putExtra("result", text));
		else
			getHelper().showMessage(R.string.scan_no_qrcode);
		finish();
	}
}
