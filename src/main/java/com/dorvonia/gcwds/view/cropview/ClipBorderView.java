package com.dorvonia.gcwds.view.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁切框：框外半透明遮罩，框为白色边线
 */
class ClipBorderView extends View {
	private final int horizontalPadding;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	ClipBorderView(Context context, int horizontalPadding) {
		super(context);
		this.horizontalPadding = horizontalPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = ClipZoomImageView.clipSize(getWidth(), getHeight(), horizontalPadding);
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		canvas.drawRect(0, 0, getWidth(), top, paint);
		canvas.drawRect(0, top + size, getWidth(), getHeight(), paint);
		canvas.drawRect(0, top, left, top + size, paint);
		canvas.drawRect(left + size, top, getWidth(), top + size, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, left + size, top + size, paint);
	}
}
