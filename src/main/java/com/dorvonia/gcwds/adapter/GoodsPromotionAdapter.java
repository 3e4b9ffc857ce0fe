/*
 * Binds promotion rows with just an image, the short title, and our price. The price is formatted
 * like in the bargains list: Float.toString then stripTrailingZeros, so 9.90f shows as "¥9.9" and
 * 20.0f as "¥20".
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.view.ViewHolder;
import com.dorvonia.protocol.message.BargainInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class GoodsPromotionAdapter extends CommonAdapter<BargainInfo> {

    public GoodsPromotionAdapter(Context context, List<BargainInfo> datas,
            int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final BargainInfo bargainInfo,
            int position) {
        DisplayImageOptions options = ImageLoaderHelper.getInstance().getDefaultOptions();
        ImageLoader.getInstance().displayImage(bargainInfo.getImageUrl(),
                (ImageView) holder.getView(R.id.iv_icon), options);

        try {
            // Title and price are set inside the try, so a failure here is logged and the image,
            // which has already been requested, still shows.
            holder.setText(R.id.tv_title, bargainInfo.getShortTitle());

            holder.setText(
                    R.id.tv_our_price,
                    "¥" + new BigDecimal(Float.toString(bargainInfo
                            .getOurPrice())).stripTrailingZeros().toPlainString());
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }
}
