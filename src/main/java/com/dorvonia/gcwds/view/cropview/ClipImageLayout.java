package com.dorvonia.gcwds.view.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.debug.Console;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁切：图片可拖动和缩放，中间的正方形框内的部分为裁切结果
 */
public class ClipImageLayout extends RelativeLayout {
	private static final String TAG = "ClipImageLayout";

	private final ClipZoomImageView zoomImageView;
	private Bitmap bitmap;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 裁切框距左右两边的距离
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		zoomImageView = new ClipZoomImageView(context, padding);
		ClipBorderView borderView = new ClipBorderView(context, padding);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(zoomImageView, params);
		addView(borderView, params);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		zoomImageView.setImageBitmap(bitmap);
	}

	/** 释放图片 */
	public void recycle() {
		zoomImageView.setImageDrawable(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	/**
	 * 把裁切框内的图片以JPEG保存到outputPath，成功返回true
	 */
	public boolean clip(String outputPath) {
		Bitmap clipped = zoomImageView.clip();
		if (clipped == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(outputPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Console.printStackTrace(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Console.e(TAG, "close " + outputPath + " failed");
				}
			}
			clipped.recycle();
		}
	}
}
