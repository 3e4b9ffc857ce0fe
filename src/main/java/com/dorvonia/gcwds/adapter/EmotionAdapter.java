package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;

import java.util.List;

/**
 * 表情页adapter：每项是一个表情图片的资源名（如 ee_1，删除键为 ic_delete_emotion）
 */
public class EmotionAdapter extends ArrayAdapter<String> {

	/**
	 * Rows use item_emotion whatever resource is passed.
	 */
	public EmotionAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_emotion, parent, false);
		}
		ImageView ivExpression = (ImageView) convertView.findViewById(R.id.iv_expression);
		// 资源名找不到时为0，显示为空
		int resId = getContext().getResources().getIdentifier(getItem(position), "drawable", getContext().getPackageName());
		ivExpression.setImageResource(resId);
		return convertView;
	}
}
