package com.dorvonia.gcwds.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvonia.gcwds.activity.ImageActivity;
import com.dorvonia.gcwds.adapter.MessageAdapter;
import com.dorvonia.gcwds.debug.Console;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picture scaling and saving, chat picture paths, and the chat picture viewer.
 */
public class ImageUtils {

	public static final String TAG = "ImageUtils";

	/**
	 * Width and height of the picture file without decoding its pixels: {width, height}, both 0
	 * when the file is not a picture.
	 */
	public static int[] getBitmapBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return new int[] { Math.max(0, options.outWidth), Math.max(0, options.outHeight) };
	}

	/**
	 * Decodes the picture file shrunk to fit inside maxWidth x maxHeight, keeping its proportions.
	 * A picture that already fits is returned at its own size. Null when the file cannot be
	 * decoded.
	 */
	public static Bitmap scaleImage(String path, float maxWidth, float maxHeight) {
		int[] bounds = getBitmapBounds(path);
		if (bounds[0] <= 0 || bounds[1] <= 0) {
			return null;
		}
		float ratio = Math.min(maxWidth / bounds[0], maxHeight / bounds[1]);
		return decodeScaled(path, bounds, ratio);
	}

	/**
	 * Decodes with the largest power-of-two sample size that stays above the target, then scales
	 * to exactly ratio times the original size (ratio >= 1 keeps the original).
	 */
	private static Bitmap decodeScaled(String path, int[] bounds, float ratio) {
		if (ratio > 1) {
			ratio = 1;
		}
		int targetWidth = Math.max(1, Math.round(bounds[0] * ratio));
		int targetHeight = Math.max(1, Math.round(bounds[1] * ratio));

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds[0] / (options.inSampleSize * 2) >= targetWidth
				&& bounds[1] / (options.inSampleSize * 2) >= targetHeight) {
			options.inSampleSize *= 2;
		}
		Bitmap sampled = BitmapFactory.decodeFile(path, options);
		if (sampled == null) {
			return null;
		}
		if (sampled.getWidth() == targetWidth && sampled.getHeight() == targetHeight) {
			return sampled;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(sampled, targetWidth, targetHeight, true);
		if (scaled != sampled) {
			sampled.recycle();
		}
		return scaled;
	}

	/**
	 * Writes the bitmap as a JPEG of the given quality (0-100) to path. False when the bitmap is
	 * null or the file cannot be written.
	 */
	public static boolean compressImage(Bitmap bitmap, int quality, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			writeJpeg(bitmap, quality, new File(path));
			return true;
		} catch (IOException e) {
			Console.printStackTrace(e);
			return false;
		}
	}

	private static void writeJpeg(Bitmap bitmap, int quality, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot encode " + file);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Writes a JPEG copy of the picture no wider than width (narrower pictures keep their size) to
	 * destination.
	 */
	public static void scaleImageWidth(File source, File destination, float width) throws IOException {
		int[] bounds = getBitmapBounds(source.getAbsolutePath());
		if (bounds[0] <= 0 || bounds[1] <= 0) {
			throw new IOException("not a picture: " + source);
		}
		Bitmap bitmap = decodeScaled(source.getAbsolutePath(), bounds, width / bounds[0]);
		if (bitmap == null) {
			throw new IOException("cannot decode " + source);
		}
		try {
			writeJpeg(bitmap, 80, destination);
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * Local file name of a chat picture: the last part of its URL or path.
	 */
	private static String fileName(String urlOrPath) {
		return urlOrPath.substring(urlOrPath.lastIndexOf('/') + 1);
	}

	/**
	 * Where the chat SDK keeps the full-size copy of a received picture: the SDK's image folder
	 * plus the last part of the remote URL. Null for a null URL.
	 */
	public static String getImagePath(String remoteUrl) {
		if (remoteUrl == null) {
			return null;
		}
		return new File(PathUtil.getInstance().getImagePath(), fileName(remoteUrl)).getAbsolutePath();
	}

	/**
	 * Where the thumbnail of a chat picture is kept: the SDK's image folder, "th" plus the last
	 * part of the URL or path. Null for null.
	 */
	public static String getThumbnailImagePath(String urlOrPath) {
		if (urlOrPath == null) {
			return null;
		}
		return new File(PathUtil.getInstance().getImagePath(), "th" + fileName(urlOrPath)).getAbsolutePath();
	}

	/**
	 * Opens the picture viewer on every picture of the conversation shown, starting at the given
	 * message. Each picture is shown from its local file when that exists, otherwise from its
	 * remote URL.
	 */
	public static void viewFromMessage(Activity activity, MessageAdapter adapter, EMMessage message) {
		ArrayList<String> urls = new ArrayList<String>();
		int index = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			EMMessage item = adapter.getItem(i);
			if (item == null || item.getType() != EMMessage.Type.IMAGE) {
				continue;
			}
			ImageMessageBody body = (ImageMessageBody) item.getBody();
			String local = body.getLocalUrl();
			String url;
			if (local != null && new File(local).exists()) {
				url = local;
			} else {
				url = body.getRemoteUrl();
			}
			if (url == null) {
				continue;
			}
			if (item == message
					|| (message.getMsgId() != null && message.getMsgId().equals(item.getMsgId()))) {
				index = urls.size();
			}
			urls.add(url);
		}
		if (urls.isEmpty()) {
			return;
		}
		Intent intent = new Intent(activity, ImageActivity.class);
		intent.putStringArrayListExtra("bundle_urls", urls);
		intent.putExtra("bundle_index", index);
		activity.startActivity(intent);
	}
}
