package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.CommonAdapter;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.view.ViewHolder;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 本地图片选择: 最多选择max_value张, 以select_values(图片路径列表)返回.
 */
public class ImagesActivity extends BaseActivity {
	public static final String TAG = "ImagesActivity";

	public static final String BUNDLE_MAX_VALUE = "max_value";
	public static final String BUNDLE_SELECT_VALUES = "select_values";

	private SecondaryTitleBarView titleBar;
	private GridView gvImage;

	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private CommonAdapter<String> adapter;
	private int maxValue;

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_images);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		gvImage = (GridView) findViewById(R.id.gv_image);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxValue = getIntent().getIntExtra(BUNDLE_MAX_VALUE, 1);
		// 按修改时间倒序读取本地图片
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		if (paths.isEmpty()) {
			UserToast.show(this, getString(R.string.cant_find_pictures));
		}
		adapter = new CommonAdapter<String>(this, paths, R.layout.item_images_grid) {
			@Override
			public void convert(ViewHolder holder, String item, int position) {
				ImageLoader.getInstance().displayImage("file://" + item, (ImageView) holder.getView(R.id.id_item_image),
						ImageLoaderHelper.getInstance().getDefaultOptions());
				holder.getView(R.id.id_item_select).setSelected(selected.contains(item));
			}
		};
		gvImage.setAdapter(adapter);
		refreshTitle();
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		titleBar.setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.isEmpty()) {
					return;
				}
				Intent data = new Intent();
				data.putStringArrayListExtra(BUNDLE_SELECT_VALUES, selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < maxValue) {
					selected.add(path);
				} else {
					UserToast.show(ImagesActivity.this, String.format(getString(R.string.select_image_limit), maxValue));
				}
				adapter.notifyDataSetChanged();
				refreshTitle();
			}
		});
	}

	/** 右上角显示 完成(已选/最多) */
	private void refreshTitle() {
		titleBar.setRightText(getString(R.string.finish) + "(" + selected.size() + "/" + maxValue + ")");
	}
}
