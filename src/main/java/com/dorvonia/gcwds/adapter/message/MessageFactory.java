/*
 * Maps each chat message to a numeric row type and a MessageItem driver, then lets that driver
 * inflate, wrap and fill the row. getItemViewType reads the message kind and direction, plus its
 * call flags and action attribute. createView, getViewHolder and fillView each recompute that type
 * and fetch the driver through getDriver, which builds drivers on first use and caches them by
 * type. Each driver gets the factory in its constructor and calls back into it for the activity,
 * chat type, conversation id, adapter and screen width, so one factory serves every row of a
 * conversation's list.
 */
package com.dorvonia.gcwds.adapter.message;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.adapter.MessageAdapter;
import com.dorvonia.gcwds.adapter.message.driver.ArticleNotificationMessage;
import com.dorvonia.gcwds.adapter.message.driver.ArticleSingleMessage;
import com.dorvonia.gcwds.adapter.message.driver.ImageRecvMessage;
import com.dorvonia.gcwds.adapter.message.driver.ImageSentMessage;
import com.dorvonia.gcwds.adapter.message.driver.ReiceiveUnknown;
import com.dorvonia.gcwds.adapter.message.driver.SendUnknown;
import com.dorvonia.gcwds.adapter.message.driver.ShareArticleRecvMessage;
import com.dorvonia.gcwds.adapter.message.driver.ShareArticleSentMessage;
import com.dorvonia.gcwds.adapter.message.driver.ShareVideoRecvMessage;
import com.dorvonia.gcwds.adapter.message.driver.ShareVideoSendMessage;
import com.dorvonia.gcwds.adapter.message.driver.TextRecvMessage;
import com.dorvonia.gcwds.adapter.message.driver.TextSentMessage;
import com.dorvonia.gcwds.adapter.message.driver.VoiceRecvMessage;
import com.dorvonia.gcwds.adapter.message.driver.VoiceSentMessage;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 聊天信息工厂
 */
public class MessageFactory {
    public static final String TAG = "MessageFactory";
    /**
     * Sent and received variants come in pairs; the values serve both as keys of the driver cache
     * and as the row types returned by getItemViewType.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 5;
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 14;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 15;
    private static final int MESSAGE_TYPE_RECV_SINGLE_ARTICLE = 16;
    private static final int MESSAGE_TYPE_RECV_NOTIFICATION = 17;
    private static final int MESSAGE_TYPE_RECV_SHARE_ARTICLE = 18;
    private static final int MESSAGE_TYPE_SENT_SHARE_ARTICLE = 19;
    private static final int MESSAGE_TYPE_RECV_SHARE_CARD = 20;
    private static final int MESSAGE_TYPE_SENT_SHARE_CARD = 21;
    private static final int MESSAGE_TYPE_RECV_SHARE_VIDEO = 22;
    private static final int MESSAGE_TYPE_SENT_SHARE_VIDEO = 23;
    private static final int MESSAGE_TYPE_RECV_UNKNOWN = 24; //未知类型
    /**
     * getItemViewType returns neither of the two unknown values; messages with no matching driver
     * fall back to an unknown driver that getDriver picks by direction.
     */
    private static final int MESSAGE_TYPE_SENT_UNKNOWN = 25;

    /**
     * Driver cache keyed by row type and filled lazily by getDriver; a type with no dedicated
     * driver is stored as null.
     */
    private SparseArray<MessageItem> drivers = new SparseArray<>();


    //消息类别
    private EMMessage.ChatType chatType;
    //会话ID
    private String id;
    //屏幕宽度
    private int screenWidth;

    /**
     * Can be replaced through setListView; the factory only stores it for drivers to read.
     */
    private ListView listView;
    //消息列表适配器
    private MessageAdapter adapter;
    //当前页面
    private Activity activity;
    private LayoutInflater inflater;

    public MessageFactory(Activity activity,
                          MessageAdapter adapter,
                          String id,
                          EMMessage.ChatType chatType, int screenWidth, int screenHeight, ListView listView) {
        this.screenWidth = screenWidth;
        this.listView = listView;
        this.chatType = chatType;
        this.activity = activity;
        this.id = id;
        this.adapter = adapter;
        // The inflater is created once here and reused by createView for every row.
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns 24, the value of MESSAGE_TYPE_RECV_UNKNOWN; getItemViewType itself yields -1 or a
     * value from 0 to 23.
     */
    public int getTypeCount() {
        return MESSAGE_TYPE_RECV_UNKNOWN;
    }


    /**
     * 获取item类型
     *
     * @param message
     * @return
     */
    public int getItemViewType(EMMessage message) {
        int viewType;
        // A null message and any message kind not listed below both get -1, which getDriver
        // resolves to an unknown driver.
        if (message == null) {
            viewType = -1;
        } else if (EMMessage.Type.TXT == message.getType()) {
            // A missing action attribute reads as the empty string, so plain texts fall through to
            // the text branch at the end.
            String action = message.getStringAttribute("action", "");
            // The call flags are checked before the action, so a text marked as a call becomes a
            // call row whatever its action. The voice flag wins if both flags are set.
            if (message.getBooleanAttribute("is_voice_call", false)) {
                viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
            } else if (message.getBooleanAttribute("is_video_call", false)) {
                viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
            } else {
                if (action.equals("share.article")) {
                    viewType = message.direct == EMMessage.Direct.RECEIVE
                            ? MESSAGE_TYPE_RECV_SHARE_ARTICLE : MESSAGE_TYPE_SENT_SHARE_ARTICLE;
                } else if (action.equals("share.card")) {
                    viewType = message.direct == EMMessage.Direct.RECEIVE ?
                            MESSAGE_TYPE_RECV_SHARE_CARD : MESSAGE_TYPE_SENT_SHARE_CARD;
                } else if (action.equals("share.video")) {
                    viewType = message.direct == EMMessage.Direct.RECEIVE
                            ? MESSAGE_TYPE_RECV_SHARE_VIDEO : MESSAGE_TYPE_SENT_SHARE_VIDEO;
                } else if (action.equals("article.notification")) {
                    // Article notifications and single articles map to their receive type whatever
                    // the message direction.
                    viewType = MESSAGE_TYPE_RECV_NOTIFICATION;
                } else if (action.equals("article.single")) {
                    viewType = MESSAGE_TYPE_RECV_SINGLE_ARTICLE;
                } else {
                    viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
                }
            }
        } else if (EMMessage.Type.IMAGE == message.getType()) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;

        } else if (EMMessage.Type.LOCATION == message.getType()) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
        } else if (EMMessage.Type.VOICE == message.getType()) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        } else if (EMMessage.Type.VIDEO == message.getType()) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        } else if (EMMessage.Type.FILE == message.getType()) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
        } else if (EMMessage.Type.CMD == message.getType()) {
            // Command messages reuse the share-article row types, so the share-article drivers
            // draw them.
            viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_SHARE_ARTICLE : MESSAGE_TYPE_SENT_SHARE_ARTICLE;
        } else {
            viewType = -1;
        }
        return viewType;
    }


    /**
     * 创建View
     * @param message
     * @return
     */
    public View createView(EMMessage message) {
        // message must be non-null: getItemViewType tolerates null, but message.direct is read
        // right after it. Inflating with a null parent means the root's layout_ attributes are not
        // applied against a parent.
        MessageItem item = getDriver(getItemViewType(message), message.direct == EMMessage.Direct.SEND);
        return inflater.inflate(item.loadContentView(), null);
    }

    public ViewHolder getViewHolder(EMMessage message, View convertView) {
        // Resolves the driver exactly as createView does, so the holder matches the layout that
        // driver inflated.
        MessageItem item = getDriver(getItemViewType(message), message.direct == EMMessage.Direct.SEND);
        return item.getViewHolder(convertView);
    }

    /**
     * isSend matters only for types without a dedicated driver. For example, a received location
     * message gives type 5. No branch builds a driver for it, so null is cached under 5 and a new
     * ReiceiveUnknown is returned. Because null stays cached, every later lookup of type 5 builds
     * another unknown driver. A type such as 0 is built once and then served from the cache.
     */
    private MessageItem getDriver(int type, boolean isSend) {
        MessageItem driver = drivers.get(type);
        if (driver == null) {
            if (type == MESSAGE_TYPE_RECV_TXT) {
                driver = new TextRecvMessage(this);
            }
            if (type == MESSAGE_TYPE_SENT_TXT) {
                driver = new TextSentMessage(this);
            }
            if (type == MESSAGE_TYPE_RECV_IMAGE) {
                driver = new ImageRecvMessage(this);
            }
            if (type == MESSAGE_TYPE_SENT_IMAGE) {
                driver = new ImageSentMessage(this);
            }
            if (type == MESSAGE_TYPE_RECV_VOICE) {
                driver = new VoiceRecvMessage(this);
            }
            if (type == MESSAGE_TYPE_SENT_VOICE) {
                driver = new VoiceSentMessage(this);
            }
            if (type == MESSAGE_TYPE_RECV_SINGLE_ARTICLE) {
                driver = new ArticleSingleMessage(this);
            }
            if (type == MESSAGE_TYPE_RECV_NOTIFICATION) {
                driver = new ArticleNotificationMessage(this);
            }
            if (type == MESSAGE_TYPE_RECV_SHARE_VIDEO) {
                driver = new ShareVideoRecvMessage(this);
            }
            if (type == MESSAGE_TYPE_SENT_SHARE_VIDEO) {
                driver = new ShareVideoSendMessage(this);
            }
            if (type == MESSAGE_TYPE_RECV_SHARE_ARTICLE) {
                driver = new ShareArticleRecvMessage(this);
            }
            if (type == MESSAGE_TYPE_SENT_SHARE_ARTICLE) {
                driver = new ShareArticleSentMessage(this);
            }
            // append behaves like put when the key is not greater than every existing key, so the
            // map stays sorted whatever order types arrive in.
            drivers.append(type, driver);

            if (driver == null) {
                if (isSend) {
                    driver = new SendUnknown(this);
                } else {
                    driver = new ReiceiveUnknown(this);
                }
            }
        }

        return driver;
    }

    /**
     * 填充View。
     *
     * @param holder
     * @param message
     * @param prev
     * @param position
     * @param forceShowTime
     */
    public void fillView(ViewHolder holder, EMMessage message,
                         EMMessage prev, int position, boolean forceShowTime) {
        MessageItem driver = getDriver(getItemViewType(message), message.direct == EMMessage.Direct.SEND);
        // Single-article rows always show their timestamp, overriding the caller's flag and the
        // closeness check in prefillView.
        switch (getItemViewType(message)) {
            case MESSAGE_TYPE_RECV_SINGLE_ARTICLE:
                forceShowTime = true;
                break;
        }
        // The shared parts (name, avatar, time, status) are set first, then the driver fills its
        // own content, so a driver's fillView may overwrite what prefillView set.
        driver.prefillView(holder, message, prev, position, forceShowTime);
        driver.fillView(holder, message, position);
    }

    public DisplayImageOptions getDefaultAvatarOptions() {
        // Called once per driver from the MessageItem constructor, so each driver keeps the
        // options it got then.
        return ImageLoaderHelper.getInstance().getChatRoundedOptions(activity, 5);
    }

    public Activity getContext() {
        return activity;
    }

    public EMMessage.ChatType getChatType() {
        return chatType;
    }

    public void notifyDataSetChanged() {
        // Drivers call this to rebind every visible row, for example after a send finishes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the conversation id passed to the constructor.
     */
    public String getyouId() {
        return id;
    }

    public MessageAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        // Only changes the stored value; nothing here refreshes the list.
        this.screenWidth = screenWidth;
    }
}
