package com.dorvonia.gcwds.component;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 链接点击的MovementMethod：按下时把按下的时间记到链接上，DorvoniaUrlClickableSpan据此只响应短按，
 * 长按留给TextView的OnLongClickListener
 */
public class EnhancedMovementMethod extends LinkMovementMethod {
	private static EnhancedMovementMethod instance;

	public static EnhancedMovementMethod getInstance() {
		if (instance == null) {
			instance = new EnhancedMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout != null) {
				int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				DorvoniaUrlClickableSpan[] links = buffer.getSpans(offset, offset, DorvoniaUrlClickableSpan.class);
				for (DorvoniaUrlClickableSpan link : links) {
					link.setTime(System.currentTimeMillis());
				}
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
