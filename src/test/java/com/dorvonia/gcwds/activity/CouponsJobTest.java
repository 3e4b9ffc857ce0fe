package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** My coupons (CouponsActivity): the page with its help link and an empty list; back closes it. */
@RunWith(AppTestRunner.class)
public class CouponsJobTest {

	@Test
	public void coupons() {
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
		assertEquals("我的优惠券", ((TextView) coupons.findViewById(R.id.tv_left)).getText().toString());
		TextView help = (TextView) coupons.findViewById(R.id.tv_right);
		assertTrue(help.isShown());
		assertEquals("使用说明", help.getText().toString());
		assertEquals(0, ((ListView) coupons.findViewById(R.id.lv_coupons)).getCount());
		coupons.findViewById(R.id.iv_left).performClick();
		assertTrue(coupons.isFinishing());
	}
}
