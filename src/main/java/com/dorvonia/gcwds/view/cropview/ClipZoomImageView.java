package com.dorvonia.gcwds.view.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片，始终铺满中间的正方形裁切框
 */
class ClipZoomImageView extends ImageView {
	private static final float MAX_SCALE_TIMES = 4f;

	private final int horizontalPadding;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float minScale;
	private boolean initialized = false;
	private float lastX, lastY;
	private int lastPointerCount;

	ClipZoomImageView(Context context, int horizontalPadding) {
		super(context);
		this.horizontalPadding = horizontalPadding;
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 缩放限制在铺满裁切框与其MAX_SCALE_TIMES倍之间
				if (scale * factor < minScale) {
					factor = minScale / scale;
				} else if (scale * factor > minScale * MAX_SCALE_TIMES) {
					factor = minScale * MAX_SCALE_TIMES / scale;
				}
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fitBorder();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/** 裁切框的边长 */
	static int clipSize(int width, int height, int horizontalPadding) {
		return Math.min(width - 2 * horizontalPadding, height);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		initialized = false;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			initialized = false;
		}
		initMatrix();
	}

	/** 缩放到刚好铺满裁切框并居中 */
	private void initMatrix() {
		Drawable d = getDrawable();
		if (initialized || d == null || getWidth() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		int size = clipSize(getWidth(), getHeight(), horizontalPadding);
		minScale = (float) size / Math.min(dw, dh);
		matrix.reset();
		matrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
		matrix.postScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
		initialized = true;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 平移图片，使其不露出裁切框 */
	private void fitBorder() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		int size = clipSize(getWidth(), getHeight(), horizontalPadding);
		float clipLeft = (getWidth() - size) / 2f;
		float clipTop = (getHeight() - size) / 2f;
		float dx = 0, dy = 0;
		if (rect.left > clipLeft) {
			dx = clipLeft - rect.left;
		} else if (rect.right < clipLeft + size) {
			dx = clipLeft + size - rect.right;
		}
		if (rect.top > clipTop) {
			dy = clipTop - rect.top;
		} else if (rect.bottom < clipTop + size) {
			dy = clipTop + size - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return true;
		}
		scaleDetector.onTouchEvent(event);
		// 以所有手指的中心点计算拖动
		float x = 0, y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= pointerCount;
		y /= pointerCount;
		if (pointerCount != lastPointerCount) {
			lastX = x;
			lastY = y;
			lastPointerCount = pointerCount;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			matrix.postTranslate(x - lastX, y - lastY);
			fitBorder();
			setImageMatrix(matrix);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			break;
		}
		return true;
	}

	/** 裁切框内的图片，没有图片时返回null */
	Bitmap clip() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0) {
			return null;
		}
		int size = clipSize(getWidth(), getHeight(), horizontalPadding);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-(getWidth() - size) / 2f, -(getHeight() - size) / 2f);
		draw(canvas);
		return bitmap;
	}
}
