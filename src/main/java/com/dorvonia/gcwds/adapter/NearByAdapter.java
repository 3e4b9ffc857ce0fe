/*
 * Shows nearby strangers as list rows, recycling views through a ViewHolder. getView binds the
 * avatar, nickname, distance, age, leader label, sex icon, level and team from each Stranger.
 * Views whose value is missing or not positive are hidden or cleared.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.protocol.message.Sex;
import com.dorvonia.protocol.message.Stranger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearByAdapter extends ArrayAdapter<Stranger> {
	
	public static final String TAG = "NearByAdapter";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;

	public NearByAdapter(Context context, int resource, List<Stranger> objects) {
		super(context, resource, objects);
		this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Rounded display options with argument 5 are built once here and shared by every avatar
        // load.
        options = ImageLoaderHelper.getInstance().getRoundedOptions(context, 5);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_nearby_user, parent, false);
			holder = new ViewHolder();
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvLeader = (TextView) convertView.findViewById(R.id.tv_leader);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tvTeam = (TextView) convertView.findViewById(R.id.tv_team);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Stranger user = getItem(position);
		// A null item leaves the recycled row's previous contents in place.
		if(user != null){
			// A thumb_url containing "http" anywhere is used as a full URL. Otherwise it is
			// prefixed with the gcwds.server system property (or the default host written here)
			// and "/", e.g. "a/b.jpg" becomes host + "/a/b.jpg".
			if (user.thumb_url.contains("http")){
				imageLoader.displayImage(user.thumb_url, holder.ivAvatar, options);
			}else{
				imageLoader.displayImage(System.getProperty("gcwds.server", "http://pic.app.example") + "/"+user.thumb_url, holder.ivAvatar, options);
			}
			// The nickname is passed through Utils.getStringEllipsis with 12 as the second
			// argument.
			holder.tvNickname.setText(Utils.getStringEllipsis(user.nickname, 12));
			holder.tvDistance.setText(Utils.getDistance(user.distance));
			// An age of 0 or less hides the field; otherwise 25 shows as "25岁".
			if(user.age <= 0){
				holder.tvAge.setVisibility(View.GONE);
			} else {
				holder.tvAge.setText(user.age+"岁");
				holder.tvAge.setVisibility(View.VISIBLE);
			}
			// Only is_leader == 1 shows "领队" and makes the label visible; any other value only
			// changes the text to "队员".
			if (user.is_leader == 1){
				holder.tvLeader.setText("领队");
				holder.tvLeader.setVisibility(View.VISIBLE);
			}else{
				holder.tvLeader.setText("队员");
			}

			// The sex icon is set as a background; any value other than male or female hides it.
			if(user.sex == Sex.male){
				holder.ivSex.setBackgroundResource(R.drawable.ic_man_row);
				holder.ivSex.setVisibility(View.VISIBLE);
			} else if(user.sex == Sex.female){
				holder.ivSex.setBackgroundResource(R.drawable.ic_woman_row);
				holder.ivSex.setVisibility(View.VISIBLE);
			} else {
				holder.ivSex.setVisibility(View.GONE);
			}
			// A positive level is filled into the nearby_level format string, e.g. level 3
			// replaces its placeholder with 3; 0 or less clears the text.
			if (user.getLevel() > 0) {
				String levelFormat = context.getString(R.string.nearby_level);
				String text = String.format(levelFormat, user.getLevel());
				holder.tvLevel.setText(text);
			} else {
				holder.tvLevel.setText("");
			}
			if (user.getTeam() != null) {
				holder.tvTeam.setText(user.getTeam());
			} else {
				holder.tvTeam.setText("");
			}
		}
		return convertView;
	}
	class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvNickname;
		public ImageView ivSex;
		public TextView tvAge;
		public TextView tvDistance;
		public TextView tvLevel;
		public TextView tvLeader;
		public TextView tvTeam;
	}
}
