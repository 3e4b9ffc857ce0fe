package com.dorvonia.gcwds.adapter;

import android.view.View;

import java.util.List;

/**
 * 表情面板的分页adapter，每页是一个表情 GridView；与引导页一样按 View 列表分页
 */
public class EmotionPagerAdapter extends GuideAdapter {

	public EmotionPagerAdapter(List<View> views) {
		super(views);
	}
}
