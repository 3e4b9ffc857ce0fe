/*
 * Holds the views common to message rows; MessageItem null-checks each one, since a row layout may
 * lack any of them.
 */
package com.dorvonia.gcwds.adapter.message;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class ViewHolder {
    public ImageView iv_avatar;
    public TextView tv_name;
    public TextView tv_timestamp;
    public ImageView iv_status;
    public TextView tv_delivered;
    public ProgressBar pb_sending;
    public TextView tv_ack;
}
