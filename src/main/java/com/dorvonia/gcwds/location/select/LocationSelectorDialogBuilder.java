package com.dorvonia.gcwds.location.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvonia.gcwds.R;

/**
 * 省、市两级地区选择对话框。省份来自R.array.province_item，各省的城市来自对应的数组；
 * 对话框只创建一次，可反复show
 */
public class LocationSelectorDialogBuilder {

	/** 各省的城市数组，顺序与R.array.province_item一致 */
	private static final int[] CITY_ARRAYS = { R.array.beijin_province_item,
			R.array.heibei_province_item, R.array.shandong_province_item,
			R.array.shanghai_province_item, R.array.guangdong_province_item,
			R.array.anhui_province_item, R.array.fujian_province_item,
			R.array.gansu_province_item, R.array.guangxi_province_item,
			R.array.guizhou_province_item, R.array.hainan_province_item,
			R.array.henan_province_item, R.array.heilongjiang_province_item,
			R.array.hubei_province_item, R.array.hunan_province_item,
			R.array.jilin_province_item, R.array.jiangsu_province_item,
			R.array.jiangxi_province_item, R.array.liaoning_province_item,
			R.array.neimenggu_province_item, R.array.ningxia_province_item,
			R.array.qinghai_province_item, R.array.shanxi1_province_item,
			R.array.shanxi2_province_item, R.array.sichuan_province_item,
			R.array.tianjin_province_item, R.array.xizang_province_item,
			R.array.xinjiang_province_item, R.array.yunnan_province_item,
			R.array.zhejiang_province_item, R.array.chongqing_province_item,
			R.array.taiwan_province_item, R.array.hongkong_province_item,
			R.array.aomen_province_item };

	/**
	 * 保存地区时回调：location为"省 市"，province、city分别为省名和市名
	 */
	public interface OnSaveLocationLister {
		void onSaveLocation(String location, String province, String city);
	}

	private final Context context;
	private final AlertDialog dialog;
	private final WheelView wvProvince;
	private final WheelView wvCity;
	private final String[] provinces;
	private String[] cities;
	private OnSaveLocationLister onSaveLocationLister;

	private LocationSelectorDialogBuilder(Context context) {
		this.context = context;
		provinces = context.getResources().getStringArray(R.array.province_item);
		View view = LayoutInflater.from(context).inflate(R.layout.location_selector_dialog_layout, null);
		wvProvince = (WheelView) view.findViewById(R.id.wv_province);
		wvCity = (WheelView) view.findViewById(R.id.wv_city);
		wvProvince.setAdapter(new ArrayWheelAdapter(provinces));
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(newValue);
			}
		});
		updateCities(0);
		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.home_location)
				.setView(view)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						save();
					}
				}).create();
	}

	/**
	 * 创建省、市两级选择对话框
	 */
	public static LocationSelectorDialogBuilder getInstance_2(Context context) {
		return new LocationSelectorDialogBuilder(context);
	}

	public void setOnSaveLocationLister(OnSaveLocationLister onSaveLocationLister) {
		this.onSaveLocationLister = onSaveLocationLister;
	}

	public void show() {
		dialog.show();
	}

	/** 换省份时换成该省的城市，并选中第一个 */
	private void updateCities(int provinceIndex) {
		cities = context.getResources().getStringArray(CITY_ARRAYS[provinceIndex]);
		wvCity.setAdapter(new ArrayWheelAdapter(cities));
	}

	private void save() {
		if (onSaveLocationLister != null) {
			String province = provinces[wvProvince.getCurrentItem()];
			String city = cities[wvCity.getCurrentItem()];
			onSaveLocationLister.onSaveLocation(province + " " + city, province, city);
		}
	}

	/** 以字符串数组为数据的WheelAdapter，项的id为其下标 */
	static class ArrayWheelAdapter implements WheelAdapter {
		private final String[] items;

		ArrayWheelAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public String getItem(int index) {
			return index >= 0 && index < items.length ? items[index] : null;
		}

		@Override
		public String getCurrentId(int index) {
			return String.valueOf(index);
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public int getMaximumLength() {
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
