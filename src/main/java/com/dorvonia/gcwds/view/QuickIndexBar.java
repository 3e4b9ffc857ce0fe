package com.dorvonia.gcwds.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvonia.gcwds.R;

/**
 * 联系人快速索引条：自上而下为"搜"、A-Z和#，按下或滑过某个字母时通知OnLetterChangeListener
 */
public class QuickIndexBar extends View {

	/** 字母变化的监听器 */
	public interface OnLetterChangeListener {
		void onLetterChange(String letter);
	}

	private final String[] letters;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterChangeListener onLetterChangeListener;
	/** 上一次报告的字母下标，-1表示没有 */
	private int lastIndex = -1;
	/** 没有触摸时的背景 */
	private final Drawable normalBackground;

	public QuickIndexBar(Context context) {
		this(context, null);
	}

	public QuickIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters = new String[28];
		letters[0] = context.getString(R.string.search_single);
		for (int i = 0; i < 26; i++) {
			letters[i + 1] = String.valueOf((char) ('A' + i));
		}
		letters[27] = "#";
		paint.setColor(getResources().getColor(R.color.quick_index_text));
		paint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
		normalBackground = getBackground();
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		this.onLetterChangeListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellHeight = (float) getHeight() / letters.length;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = cellHeight / 2 - (fm.ascent + fm.descent) / 2;
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, i * cellHeight + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundResource(R.drawable.bg_contact_index);
			if (index != lastIndex && index >= 0 && index < letters.length) {
				lastIndex = index;
				if (onLetterChangeListener != null) {
					onLetterChangeListener.onLetterChange(letters[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackground(normalBackground);
			lastIndex = -1;
			break;
		}
		return true;
	}
}
