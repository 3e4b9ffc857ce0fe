/*
 * Builds a four-page first-run guide in a ViewPager from drawable backgrounds. Pages before the
 * last are full-size ImageViews; the last wraps its image in a RelativeLayout with a button pinned
 * at the bottom centre. That button boots the app through BootManager and closes the guide.
 * Selecting a page makes it the current item again, within the adapter's range.
 */
package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.GuideAdapter;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.dorvonia.gcwds.manager.BootManager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	/** 引导页已显示(第一次启动时), 保存在SharedPreferencesHelper */
	public static final String SHARED_KEY_GUIDE_SHOWN = "guide_shown";

	private ViewPager viewPager;
	private GuideAdapter guideAdapter;
	private List<View> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate later calls viewPager, so it must already be bound when super.onCreate returns.
		list = new ArrayList<View>();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, // width
				LinearLayout.LayoutParams.MATCH_PARENT); // height

		// Pages follow this array's order; a longer array adds pages, and only the last one gets
		// the button.
		int[] ids = new int[] { R.drawable.bg_guide_one, R.drawable.bg_guide_two, R.drawable.bg_guide_three, R.drawable.bg_guide_four };

		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(params);
			iv.setImageResource(ids[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			// Any index but the final one is added as a bare image; only the last index falls
			// through to the button setup.
			if (i < (ids.length - 1)) {
				list.add(iv);
				continue;
			}

			Button button = new Button(this);
			button.setBackgroundResource(R.drawable.selector_button_guide);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Sets the button 216.5dp above the bottom edge, converted to pixels for the screen's
			// density.
			layoutParams.bottomMargin = UnitHelper.dip2px(this, 216.5f);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Boots with null and then calls finish, so the guide leaves the back stack.
					BootManager.getInstance().boot(GuideActivity.this, null);
					finish();
				}
			});

			RelativeLayout layout = new RelativeLayout(this);
			layout.addView(iv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			layout.addView(button, layoutParams);

			list.add(layout);
		}

		guideAdapter = new GuideAdapter(list);
		viewPager.setAdapter(guideAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setCurView(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setCurView(int position) {
		// Ignores positions outside 0 to count minus one, which is 0 to 3 for four pages.
		if (position < 0 || position >= guideAdapter.getCount()) {
			return;
		}

		viewPager.setCurrentItem(position);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
	}

	@Override
	public void setListener() {

	}

}
