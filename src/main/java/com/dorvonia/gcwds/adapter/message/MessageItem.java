/*
 * Fills one chat row: subclasses supply the layout, holder and message content, while prefillView
 * sets the parts rows share. prefillView sets the sender name, read receipts, avatar and its
 * click, timestamp, send status and resend tap, and it may acknowledge a read or start a send.
 * Sending goes through sendMsgInBackground, whose callback returns to the UI thread and asks the
 * adapter to rebind, so the next prefillView shows the status from the message's fields. Helpers
 * at the end rewrite links and open them in the in-app web view.
 */
package com.dorvonia.gcwds.adapter.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.ProfileActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.MessageAdapter;
import com.dorvonia.gcwds.component.DorvoniaUrlClickableSpan;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.RichTextUtils;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.Date;

/**
 * 一条消息的填充驱动类
 */
public abstract class MessageItem {
    private final static String TAG = "MessageItem";
    /**
     * These constants form two scales that share numbers. showSendStatus uses NONE, STATUS and
     * PROGRESS, while showReadStatus uses NONE, DELIVERED and ACK, so equal values never meet in
     * one method.
     */
    private static final int MSG_NONE = 0;
    private static final int MSG_STATUS = 1;
    private static final int MSG_DELIVERED = 1;
    private static final int MSG_ACK = 2;
    private static final int MSG_PROGRESS = 2;

    /**
     * The factory that built this driver; subclasses reach the activity, adapter and screen width
     * through it.
     */
    protected MessageFactory factory;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * 获取消息布局
     *
     * @return 布局ID
     */
    public abstract int loadContentView();

    /**
     * 根据View获取对应的viewHolder实体
     *
     * @param convertView
     * @return ViewHolder
     */
    public abstract ViewHolder getViewHolder(View convertView);

    /**
     * 填充消息内容
     */
    public abstract void fillView(ViewHolder holder, EMMessage message, int position);


    /**
     * The avatar options are fetched once here and reused for every row this driver fills.
     */
    public MessageItem(MessageFactory factory) {
        this.factory = factory;
        this.imageLoader = ImageLoader.getInstance();
        this.options = factory.getDefaultAvatarOptions();
    }

    /**
     * 初始化数据
     *
     * @param holder        holder
     * @param message       消息
     * @param prev          上一条消息
     * @param position      当前位置
     * @param forceShowTime 是否强制显示时间
     */
    public void prefillView(ViewHolder holder,
                            final EMMessage message,
                            EMMessage prev,
                            int position,
                            boolean forceShowTime) {


        //判断当前消息的名称是否为空
        if (EMMessage.ChatType.GroupChat == message.getChatType() && EMMessage.Direct.RECEIVE == message.direct
                && holder.tv_name != null) {
            //获取发送者
            User user = UserManager.getInstance().getUser(message.getFrom());
            //判断用户是否为空
            if (user == null) {
                holder.tv_name.setVisibility(View.GONE);
            } else {
                //设置显示的名称
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(user.getDisplayName());
                holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
        } else if (holder.tv_name != null) {
            // Every other row (one-to-one, or sent) hides the name, so a reused row never keeps a
            // name from an earlier group message.
            holder.tv_name.setVisibility(View.GONE);
        }
        //显示消息状态
        if (EMMessage.ChatType.Chat == message.getChatType() && EMMessage.Direct.SEND == message.direct) {
            // Only one-to-one sent messages show receipts. isAcked is checked first, so a read
            // message shows the read label and not the delivered one.
            if (message.isAcked) {
                //对方已读
                showReadStatus(holder, MSG_ACK);
            } else if (message.isDelivered) {
                //消息已送达
                showReadStatus(holder, MSG_DELIVERED);
            } else {
                //什么也没有发生
                showReadStatus(holder, MSG_NONE);
            }
        }

        //确认收到的信息
        if (EMMessage.Type.TXT == message.getType() && EMMessage.Direct.RECEIVE == message.direct
                && !message.isAcked
                && EMMessage.ChatType.Chat == message.getChatType()
                && !message.getBooleanAttribute("is_voice_call",
                false)) {
            //发送回执并更改状态
            try {
                // Received plain texts in one-to-one chats are marked read as soon as they are
                // bound. The flag is set only after the call returns, so a throw leaves it false
                // and the next bind tries again.
                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                message.isAcked = true;
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
        }

        //显示用户头像
        if (holder.iv_avatar != null) {
            if (EMMessage.Direct.SEND == message.direct) {
                //设置图片
                imageLoader.displayImage(CurrentUser.getUser().getThumbUrl(), holder.iv_avatar, options);
            } else {
                //设置图片
                User user = UserManager.getInstance().getUser(message.getFrom());

                Console.d(TAG, "user is " + user);
                if (user == null) {
                    // Cancel any pending load first, so an image still loading for a recycled view
                    // cannot replace the default picture set next.
                    imageLoader.cancelDisplayTask(holder.iv_avatar);
                    holder.iv_avatar.setImageResource(R.drawable.ic_default_chat_avatar);
                } else {
                    imageLoader.displayImage(user.thumbUrl, holder.iv_avatar, options);
                }
            }
        }
        //用户头像点击事件
        if (holder.iv_avatar != null) {
            // Only received rows get this listener, and the user is looked up again at click time
            // rather than taken from the bind.
            if (EMMessage.Direct.RECEIVE == message.direct) {
                holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = UserManager.getInstance().getUser(message.getFrom());
                        if (user == null) {
                            UserToast.show("加载用户信息失败！");
                        } else {
                            Intent profile = new Intent(getContext(), ProfileActivity.class);
                            profile.putExtra("user_id", user.id);
                            getContext().startActivity(profile);
                        }
                    }
                });
            }
        }
        //消息显示时间处理
        if (holder.tv_timestamp != null) {
            // The time shows on the first message, when forced, or when DateUtils.isCloseEnough
            // judges this message apart from the previous one. Otherwise it is hidden, so close
            // consecutive messages share one label.
            if (prev == null || forceShowTime || !DateUtils.isCloseEnough(message.getMsgTime(), prev.getMsgTime())) {
                holder.tv_timestamp.setText(DateUtils.getTimestampString(new Date(message
                        .getMsgTime())));
                holder.tv_timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.tv_timestamp.setVisibility(View.GONE);
            }
        }

        //设置发送状态
        if (EMMessage.Direct.SEND == message.direct) {
            // SUCCESS hides both the failure icon and the progress bar; FAIL shows the icon and
            // INPROGRESS shows the bar.
            switch (message.status) {
                case SUCCESS:
                    showSendStatus(holder, MSG_NONE);
                    break;
                case FAIL:
                    showSendStatus(holder, MSG_STATUS);
                    break;
                case INPROGRESS:
                    showSendStatus(holder, MSG_PROGRESS);
                    break;
                // Any other status, such as CREATE, starts a send from inside the bind. The resend
                // prompt below sets CREATE and notifies the adapter, so the next bind of this row
                // lands here and sends again.
                default:
                    //开启线程发送
                    sendMsgInBackground(message, holder);
            }
        }
        //重新绑定监听器
        if (EMMessage.Direct.SEND == message.direct && holder.iv_status != null) {
            // Set on every sent row, but the icon is visible only for FAIL, so in practice only
            // failed messages offer a resend.
            holder.iv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //消息重新发送的对话窗
                    DialogBuilder.AlertConfirmDialogBuilder bd = new DialogBuilder.AlertConfirmDialogBuilder(getContext());
                    bd.setMessage("重发本条消息吗?");
                    bd.setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重置消息
                            message.status = EMMessage.Status.CREATE;
                            getAdapter().notifyDataSetChanged();
                        }
                    }).setNegativeButton("否", null).show();
                }

            });
        }
    }

    /**
     * Final delegates to the factory that subclasses cannot override.
     */
    public final Activity getContext() {
        return factory.getContext();
    }

    public final EMMessage.ChatType getChatType() {
        return factory.getChatType();
    }

    public final void notifyDataSetChanged() {
        factory.notifyDataSetChanged();
    }

    public final String getYouId() {
        return factory.getyouId();
    }

    public final MessageAdapter getAdapter() {
        return factory.getAdapter();
    }

    /**
     * 对于发送成功/失败的读不同状态控件
     *
     * @param holder holder
     * @param status 状态
     */
    private void showSendStatus(ViewHolder holder, int status) {
        // NONE hides both views, MSG_STATUS shows only the failure icon and MSG_PROGRESS only the
        // progress bar; a missing view is skipped.
        if (holder.iv_status != null) {
            holder.iv_status.setVisibility(status == MSG_STATUS ? View.VISIBLE : View.GONE);
        }
        if (holder.pb_sending != null) {
            holder.pb_sending.setVisibility(status == MSG_PROGRESS ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示已送达/已读状态控件
     *
     * @param holder
     * @param status
     */
    private void showReadStatus(ViewHolder holder, int status) {
        // NONE hides both labels; DELIVERED shows only the delivered label and ACK only the read
        // label.
        if (holder.tv_delivered != null) {
            holder.tv_delivered.setVisibility(status == MSG_DELIVERED ? View.VISIBLE : View.GONE);
        }
        if (holder.tv_ack != null) {
            holder.tv_ack.setVisibility(status == MSG_ACK ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 在后台发送消息
     *
     * @param message
     */
    public void sendMsgInBackground(final EMMessage message, ViewHolder holder) {
        //显示发送中状态
        showSendStatus(holder, MSG_PROGRESS);
        // Success and error take the same path: the row is not touched here. Instead the adapter
        // rebinds and prefillView reads the new status. Progress updates are ignored.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                updateSendedView(message);
            }

            @Override
            public void onError(int code, String error) {
                updateSendedView(message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 更新当前View，改变发送的状态，对于重发的消息
     *
     * @param message
     */
    private void updateSendedView(final EMMessage message) {
        // The toast and adapter refresh are posted to the UI thread, since the send callback is
        // not assumed to run there.
        getContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (message.status == EMMessage.Status.SUCCESS) {
                } else if (message.status == EMMessage.Status.FAIL) {
                    UserToast.show("发送失败，请检查网络状态");
                }
                // Rebinding lets prefillView pick up SUCCESS or FAIL from the message and set the
                // icons.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * An inner, non-static class, so the activity is looked up from the enclosing driver each time
     * a span is converted.
     */
    public class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, DorvoniaUrlClickableSpan> {

        @Override
        public ClickableSpan convert(URLSpan nativeSpan) {

            // Each native URLSpan is replaced so a click goes through DorvoniaUrlClickableSpan with this
            // activity.
            return new DorvoniaUrlClickableSpan(nativeSpan.getURL(), getContext());
        }
    }


    /**
     * Null or empty input comes back unchanged, as do links whose host matches the checked host,
     * ignoring case. Any other link, including one with no host, is URL-encoded as UTF-8 (':'
     * becomes %3A, '/' %2F, '?' %3F, '&' %26, a space '+'). It is then appended as the url
     * parameter of /jump/link on the base taken from the gcwds.server system property or its
     * default. If encoding throws, the raw link is appended.
     */
    public static String spliceUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Console.d(TAG, "url is " + url);
            String host = Uri.parse(url).getHost();
            if (!"pc.chatapp.example".equalsIgnoreCase(host)) {
                try {
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
                Console.d(TAG, "encode url is " + url);
                url = System.getProperty("gcwds.server", "https://pc.chatapp.example") + "/jump/link?url=" + url;
            }
        }
        return url;
    }

    /**
     * Empty links are ignored. Others go through spliceUrl and open in WebViewActivity under the
     * bundle_url extra, and a failure to start the activity is logged rather than thrown.
     */
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            //判断链接是否要转换
            String splice = spliceUrl(url);
            Console.d(TAG, "splice url is " + splice);
            try {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("bundle_url", splice);
                getContext().startActivity(intent);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
        }
    }
}
