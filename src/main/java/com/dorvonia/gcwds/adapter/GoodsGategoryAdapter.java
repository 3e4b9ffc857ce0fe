/*
 * Binds bargain category rows with a name and an optional icon. A single adapter-wide flag decides
 * whether the icon is loaded from its URL or hidden.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.view.ViewHolder;
import com.dorvonia.protocol.message.BargainCategoryInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsGategoryAdapter extends CommonAdapter<BargainCategoryInfo> {
    /**
     * Read during each convert call, so a change takes effect only on rows bound after it.
     */
    private boolean isHideIcon;

    public GoodsGategoryAdapter(Context context,
            List<BargainCategoryInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public boolean isHideIcon() {
        return isHideIcon;
    }

    public void setHideIcon(boolean isHideIcon) {
        this.isHideIcon = isHideIcon;
    }

    @Override
    public void convert(ViewHolder holder, final BargainCategoryInfo info,
            int position) {
        // Both branches set visibility explicitly because a recycled row may keep the state from
        // its last bind.
        if (isHideIcon) {
            holder.setVisibility(R.id.iv_icon, View.GONE);
        } else {
            holder.setVisibility(R.id.iv_icon, View.VISIBLE);
            DisplayImageOptions options = ImageLoaderHelper.getInstance().getDefaultOptions();
            ImageLoader.getInstance().displayImage(info.getIconUrl(),
                    (ImageView) holder.getView(R.id.iv_icon), options);
        }
        holder.setText(R.id.tv_name, info.getName());
    }
}
