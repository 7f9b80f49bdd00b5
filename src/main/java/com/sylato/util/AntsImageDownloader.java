package com.sylato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片下载（含图片，视频缩略图）
 * 
 * @ClassName: AntsImageDownloader
 * 
 */
public class AntsImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

	public AntsImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		String sourceUri = imageUri.toString();
		if (sourceUri.startsWith("video://")) {
			sourceUri = sourceUri.substring("video://".length());
			Bitmap frame = ThumbnailUtils.createVideoThumbnail(sourceUri, MediaStore.Video.Thumbnails.MINI_KIND);
			if (frame != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				frame.compress(Bitmap.CompressFormat.PNG, 100, baos);
				return new ByteArrayInputStream(baos.toByteArray());
			} else {
				// A null stream is returned when no thumbnail could be extracted from the file.
				return null;
			}
		} else {
			return super.getStreamFromOtherSource(imageUri, extra);
		}
	}

}
