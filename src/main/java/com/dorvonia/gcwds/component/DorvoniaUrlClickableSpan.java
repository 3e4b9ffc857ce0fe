/*
 * A clickable text span that opens its URL in WebViewActivity, but only after a short tap. The
 * caller must record the touch-down time through setTime before the click fires. onClick then
 * compares that time with the current time against the system tap timeout, raised to at least 180
 * ms.
 */
package com.dorvonia.gcwds.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.message.MessageItem;

public class DorvoniaUrlClickableSpan extends ClickableSpan {
    private String url;
    private Context context;
    private long actionDownTime;

    public DorvoniaUrlClickableSpan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps the link colour but drops the default underline.
        ds.setUnderlineText(false);
        ds.setColor(ds.linkColor);
    }

    @Override
    public void onClick(View v) {
        // If the system tap timeout is 100 ms, MAX becomes 180, so a 150 ms press opens the link
        // and a 250 ms press does not.
        int MAX = ViewConfiguration.getTapTimeout();
        if (MAX < 180)
            MAX = 180;
        // If setTime was never called, actionDownTime stays 0, the elapsed time is huge, and
        // nothing opens.
        long actionUpTime = System.currentTimeMillis();
        // only a short tap opens the link
        if (MAX >= (actionUpTime - actionDownTime)) {
            String spliceUrl = MessageItem.spliceUrl(url);
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("bundle_url", spliceUrl);
            context.startActivity(intent);
        }
    }

    public long getTime() {
        return actionDownTime;
    }

    public void setTime(long time) {
        this.actionDownTime = time;
    }

}
