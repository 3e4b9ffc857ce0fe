/*
 * Binds bargain offers into list rows: image, title, participant count, our price, original price,
 * a bargain button and a countdown to the offer's end time. End times are strings parsed by the
 * one shared date format, and the same parse-and-compare logic drives the button state in convert,
 * isEnable and the countdown text in calculateTime. The button opens the offer's detail URL in
 * WebViewActivity, but only for a logged-in user with a network connection.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.view.ViewHolder;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.BargainInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

public class GoodsBargainsAdapter extends CommonAdapter<BargainInfo> {
    public static final String TAG = "GoodsBargainsAdapter";

    /**
     * Shared parser for end-time strings, set to the "yyyy-MM-dd HH:mm:ss" pattern in the
     * constructor and read in the device's default time zone.
     */
    private SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();

    public GoodsBargainsAdapter(Context context, List<BargainInfo> datas,
            int layoutId) {
        super(context, datas, layoutId);
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void convert(ViewHolder holder, final BargainInfo bargainInfo,
            int position) {
        DisplayImageOptions options = ImageLoaderHelper.getInstance().getDefaultOptions();
        ImageLoader.getInstance().displayImage(bargainInfo.getImageUrl(),
                (ImageView) holder.getView(R.id.iv_icon), options);

        try {
            holder.setText(R.id.tv_title, bargainInfo.getTitle());
            holder.setText(R.id.tv_count, String.format(context.getString(R.string.number_of_participants), bargainInfo.getMemberCount()));
            // Going through Float.toString avoids the long binary expansion of the float. For
            // example, 100.0f becomes "100.0", stripTrailingZeros gives 1E+2, and toPlainString
            // prints "100", while 12.50f prints "12.5".
            holder.setText(
                    R.id.tv_our_price,
                    "¥" + new BigDecimal(Float.toString(bargainInfo
                            .getOurPrice())).stripTrailingZeros().toPlainString());
            holder.setText(R.id.tv_price,
                    "¥" + new BigDecimal(Float.toString(bargainInfo.getPrice()))
                    .stripTrailingZeros().toPlainString());
        } catch (Exception e) {
            Console.printStackTrace(e);
        }

        TextView tvBargin = (TextView) holder.getView(R.id.tv_bargain);
        tvBargin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is checked before the network so that a logged-out user always sees the
                // not-logged-in message.
                if (!CurrentUser.isLogin()) {
                    UserToast.show(R.string.not_login);
                } else {
                    Console.d(TAG, "BargainInfo is " + String.valueOf(bargainInfo));
                    if (NetworkHelper.isNetworkConnected()) {
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("bundle_url", bargainInfo.getDetailUrl());
                        context.startActivity(intent);
                    } else {
                        UserToast.show(R.string.network_unavailable);
                    }
                }
            }
        });
        
        // The button is enabled and the mask hidden only while now is before the end time. If
        // parsing fails, the error is logged and the button state is left unchanged.
        try {
            long endTime = sdf.parse(bargainInfo.getEndTime()).getTime();
            if (System.currentTimeMillis() < endTime) {
                tvBargin.setEnabled(true);
                tvBargin.setText(context.getString(R.string.now_bargain));
                holder.setVisibility(R.id.iv_mask, View.GONE);
            } else {
                tvBargin.setEnabled(false);
                tvBargin.setText(context.getString(R.string.out_timeline));
                holder.setVisibility(R.id.iv_mask, View.VISIBLE);
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        holder.setText(R.id.tv_time, calculateTime(bargainInfo));
    }
    
    /**
     * Returns false when the end time has passed or cannot be parsed.
     */
    public boolean isEnable(BargainInfo bargainInfo) {
        boolean isEnable = false;
        try {
            long endTime = sdf.parse(bargainInfo.getEndTime()).getTime();
            long leftTime = endTime - System.currentTimeMillis();
            if (leftTime > 0) {
                isEnable = true;
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return isEnable;
    }

    /**
     * Splits the remaining whole seconds into days and zero-padded hh:mm:ss. For example, 93784 s
     * gives 1 day (86400), 2 h (7384/3600), 3 min (184/60) and 4 s, printed as "1"+day
     * string+"02:03:04". When no time is left, or parsing fails, it returns the activity-over
     * text.
     */
    public String calculateTime(BargainInfo bargainInfo) {
        try {
            long endTime = sdf.parse(bargainInfo.getEndTime()).getTime();
            long leftTime = (endTime - System.currentTimeMillis()) / 1000;
            if (leftTime > 0) {
                long day = leftTime / (24 * 60 * 60);
                long hour = (leftTime % (24 * 60 * 60)) / (60 * 60);
                long minute = (leftTime % (60 * 60)) / 60;
                long second = leftTime % 60;

                StringBuilder stringBuilder = new StringBuilder();
                // The day part is left out entirely when day is 0, so short countdowns read as
                // just hh:mm:ss.
                stringBuilder.append(day > 0 ? Long.toString(day) + context.getString(R.string.day) : "");
                stringBuilder.append(hour < 10 ? "0" + hour : hour)
                        .append(":");
                stringBuilder.append(minute < 10 ? "0" + minute : minute)
                        .append(":");
                stringBuilder
                        .append(second < 10 ? "0" + second : second);

                return String.format(context.getString(R.string.from_over_there),
                        stringBuilder.toString());
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return context.getString(R.string.active_is_over);
    }
}
