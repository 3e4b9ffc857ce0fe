package com.dorvonia.gcwds.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.dorvonia.gcwds.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The contacts' index bar reports the letter under the finger, once per letter. */
@RunWith(AppTestRunner.class)
public class QuickIndexBarTest {

	@Test
	public void reportsTheLetterUnderATouch() {
		QuickIndexBar bar = new QuickIndexBar(RuntimeEnvironment.getApplication());
		bar.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 20, 560);
		StringBuilder told = new StringBuilder();
		bar.setOnLetterChangeListener(letter -> told.append(letter).append(' '));
		int[][] touches = { { MotionEvent.ACTION_DOWN, 30 }, { MotionEvent.ACTION_MOVE, 35 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_MOVE, 555 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 555 },
				{ MotionEvent.ACTION_DOWN, 555 }, { MotionEvent.ACTION_UP, 555 }, { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_DOWN, 525 } };
		for (int[] t : touches)
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, t[0], 10, t[1], 0));
		assertEquals("A B # # 搜 Z ", told.toString());
	}
}
