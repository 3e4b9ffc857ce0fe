/*
 * Carries out the actions a web page requests through JsBridge. Each public method reads its
 * parameters from a JSONObject and acts on the activity returned by jsBridge.getActivity().
 * Methods that take a callback name report back through jsBridge.callback(callback, error,
 * result), using error code 101 for a failure while building the result and 102 for a cancelled
 * picker. The other methods answer only by starting activities, dialogs, sharing or chat calls.
 * selectContacts keeps its callback in a field until the picker's result comes back, so the host
 * must forward onActivityResult here with the same request code.
 */
package com.dorvonia.gcwds.js;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.AddPhoneContactActivity;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.DynamicPublishActivity;
import com.dorvonia.gcwds.activity.GroupMemberActivity;
import com.dorvonia.gcwds.activity.ImageActivity;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.NearByActivity;
import com.dorvonia.gcwds.activity.ProfileActivity;
import com.dorvonia.gcwds.activity.SelectContactsActivity;
import com.dorvonia.gcwds.activity.SelectRecentContactsActivity;
import com.dorvonia.gcwds.activity.ShareActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.data.ChatType;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogRedPacket;
import com.dorvonia.gcwds.dialog.DialogWebViewPay;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.helper.StringHelper;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.listener.LoadCompleteAdapter;
import com.dorvonia.gcwds.manager.GroupManager;
import com.dorvonia.gcwds.manager.LocationManager;
import com.dorvonia.gcwds.share.ShareWechatHelper;
import com.dorvonia.gcwds.util.Device;
import com.dorvonia.gcwds.widget.UserToast;
import com.tencent.smtt.sdk.TbsVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JsBridge and needs no other instance state except the pending contact-picker callback,
 * so each method can be invoked independently in any order.
 */
public class JsApi {
    public static final String TAG = "JsApi";
    /**
     * Sent to the page as "api" by getAppVersion. It starts at 0 and, being public, static and
     * non-final, any code may reassign it for all instances.
     */
    public static int VERSION = 0;

    /**
     * Built once when the class loads, from the gcwds.server system property or the built-in
     * fallback host, followed by a fixed red-packet path and query prefix. Changing the property
     * later does not change this value.
     */
    public static final String RED_POCKET_DETAIL_URL = System.getProperty("gcwds.server", "http://pc.appsite.example") + "/jump/red?id={";
    /**
     * Every method dereferences this bridge for the activity, callbacks and error objects, so the
     * constructor must receive a non-null one.
     */
    private JsBridge jsBridge = null;

    public JsApi(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    /**
     * Reads only CurrentUser and Device state; the json argument is ignored. A logged-in user gets
     * a "user" object and a "level" object. A logged-out user gets {"user":{"id":0}} with no
     * error, so the page should test id rather than the error.
     */
    public void getCurrentUser(JSONObject json, String callback) {
        JSONObject user = new JSONObject();
        JSONObject result = new JSONObject();

        if (CurrentUser.isLogin()) {
            try {
                user.putOpt("id", CurrentUser.getId());
                user.putOpt("sid", CurrentUser.getSessionId());
                user.putOpt("client_id", Device.getId());
                // Profile fields are added only when a user object is cached; id, sid and
                // client_id are sent even without it.
                if (CurrentUser.getUser() != null) {
                    user.putOpt("nickname", CurrentUser.getUser().getNickname());
                    user.putOpt("thumb_url", CurrentUser.getUser().getThumbUrl());
                    user.putOpt("team", CurrentUser.getUser().getTeam());
                    user.putOpt("master_id", CurrentUser.getUser().getMasterId());
                }
                result.put("user", user);
                JSONObject level = new JSONObject();
                level.putOpt("level", CurrentUser.getLevel());
                // With no cached user this is null, and putOpt then leaves the "name" key out
                // instead of storing null.
                level.putOpt("name", CurrentUser.getUser() != null ? CurrentUser.getUser().getLevelName() : null);
                level.putOpt("base", CurrentUser.getLevelBase());
                level.putOpt("exp", CurrentUser.getExperience());
                level.putOpt("max", CurrentUser.getLevelMaximum());
                level.putOpt("pos", CurrentUser.getLevelPosition());
                result.putOpt("level", level);
            } catch (Exception ex) {
                Console.printStackTrace(ex);
                // The partly filled result is sent along with error 101, and the return keeps a
                // second, successful callback from also firing.
                jsBridge.callback(callback, jsBridge.makeError(101, ex.getMessage()), result);
                return;
            }

            jsBridge.callback(callback, null, result);
        } else {
            try {
                // Id 0 is the only sign of an anonymous session; no session id or level data is
                // sent.
                user.putOpt("id", 0);
                result.put("user", user);
            } catch (Exception ex) {
                Console.printStackTrace(ex);
            }
            jsBridge.callback(callback, null, result);
        }
    }

    /**
     * Reports the platform, the package version code and name, and the bridge API number; the json
     * argument is unused.
     */
    public void getAppVersion(JSONObject json, String callback) {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("platform", "android");
            result.putOpt("version", SystemHelper.getVersionCode());
            result.putOpt("version_name", SystemHelper.getVersionName());
            result.putOpt("api", VERSION);
        } catch (JSONException ex) {
            Console.printStackTrace(ex);
            jsBridge.callback(callback, jsBridge.makeError(101, ex.getMessage()), result);
            return;
        }

        jsBridge.callback(callback, null, result);
    }

    /**
     * Answers asynchronously: the callback fires only when the location manager delivers a fix, so
     * the page may wait some time. A missing fix (loc null raises an exception here) is reported
     * as error 101.
     */
    public void getGeo(JSONObject json, final String callback) {
        LocationManager.getInstance().get(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation loc) {
                JSONObject result = new JSONObject();

                try {
                    result.putOpt("lat", loc.getLatitude());
                    result.putOpt("lng", loc.getLongitude());
                    result.putOpt("province", loc.getProvince());
                    result.putOpt("city", loc.getCity());
                    result.putOpt("county", loc.getDistrict());
                    result.putOpt("loc_type", loc.getLocType());
                    result.putOpt("coor_type", loc.getCoorType());
                } catch (Exception ex) {
                    Console.printStackTrace(ex);
                    jsBridge.callback(callback, jsBridge.makeError(101, ex.getMessage()), result);
                    // After reporting the error, opens the system location-source settings so the
                    // user can turn location on. A failure to launch them is only logged.
                    try {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        jsBridge.getActivity().startActivity(i);
                    } catch (Exception e) {
                        Console.printStackTrace(e);
                    }
                    return;
                }

                jsBridge.callback(callback, null, result);
            }
        });
    }

    /**
     * The request code that onActivityResult matches to route a picker result back to
     * select_callback.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Holds one pending callback only. A second selectContacts call before the first picker
     * returns overwrites it, so the earlier page request never gets an answer.
     */
    private String select_callback;

    /**
     * Builds the picker options from the page's json, starts the picker for a result, and
     * remembers the callback for onActivityResult.
     */
    public void selectContacts(JSONObject json, final String callback) {
        // Kinds are bit flags OR-ed into a single int for the "filter" extra; for example
        // ["friend","group"] gives 1|2 = 3, the same as the default.
        final int FRIEND = 1, GROUP = 2, STRANGER = 4;
        final ArrayList<String> default_values = new ArrayList<String>();

        // Friends and groups unless the page passes its own filter list
        int filter = FRIEND | GROUP;

        JSONArray json_filter = json.optJSONArray("filter");
        Console.d(TAG, "json_filter is " + json_filter);
        if (json_filter != null) {
            // A non-empty list replaces the default: the mask restarts at 0 so only the listed
            // kinds count. Unknown names add nothing, so ["foo"] yields 0. An empty array keeps
            // the default 3.
            if (json_filter.length() > 0) filter = 0;

            for (int i = 0; i < json_filter.length(); i++) {
                if (json_filter.optString(i).equalsIgnoreCase("friend")) {
                    filter |= FRIEND;
                }

                if (json_filter.optString(i).equalsIgnoreCase("stranger")) {
                    filter |= STRANGER;
                }

                if (json_filter.optString(i).equalsIgnoreCase("group")) {
                    filter |= GROUP;
                }
            }
        }

        // "conversation", in any case, selects the recent-conversations picker; any other value,
        // or none, selects the full contacts picker.
        String from = json.optString("from");

        if (TextUtils.isEmpty(from)) {
            from = "contact";
        }

        // Defaults to 0 when absent and is passed through as max_count; the picker decides what 0
        // means.
        int max = json.optInt("max", 0);
        String title = json.optString("title");

        if (TextUtils.isEmpty(title)) {
            title = "选择好友";
        }

        // Pre-selected entries, converted to strings with optString so numbers in the array are
        // accepted.
        JSONArray df = json.optJSONArray("default_values");
        if (df != null) {
            for (int i = 0; i < df.length(); i++) {
                default_values.add(df.optString(i));
            }
        }
        Intent intent;

        // The outer new Intent(Intent) copies the chosen intent, so the target class is the same
        // as the inner one.
        intent = new Intent(from.equalsIgnoreCase("conversation") ? new Intent(jsBridge.getActivity(), SelectRecentContactsActivity.class) : new Intent(jsBridge.getActivity(), SelectContactsActivity.class));

        intent.putExtra("title", title);
        intent.putExtra("filter", filter);
        intent.putExtra("max_count", max);
        intent.putExtra("confirm_message", json.optString("confirm_message", ""));
        intent.putStringArrayListExtra("default_values", default_values);


        jsBridge.getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT);
        // Stored right after launch. The result arrives later through onActivityResult, which
        // reads this field.
        select_callback = callback;
    }

    /**
     * Only REQUEST_CODE_SELECT is handled; every other request code is ignored here. RESULT_OK
     * returns {"values":[...]}, and any other result code returns error 102 "canceled" with a null
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT: {
                if (resultCode == Activity.RESULT_OK) {
                    JSONArray arr = new JSONArray();
                    // Expects the picker to put the chosen ids in a "values" string-list extra;
                    // each one is copied in order into the JSON array.
                    ArrayList<String> strArr = data.getStringArrayListExtra("values");
                    for (String string : strArr) {
                        arr.put(string);
                    }
                    JSONObject result = new JSONObject();
                    try {
                        result.putOpt("values", arr);
                    } catch (Exception e) {
                        Console.printStackTrace(e);
                    }
                    jsBridge.callback(select_callback, null, result);

                } else {
                    jsBridge.callback(select_callback, jsBridge.makeError(102, "canceled"), null);
                }
                break;
            }
        }
    }

    /**
     * Opens the profile only when user_id is non-empty and passes StringHelper.isNumber; otherwise
     * it does nothing and the page gets no feedback.
     */
    public void showUserProfile(JSONObject json) {
        String userId = json.optString("user_id");
        if (!TextUtils.isEmpty(userId) && StringHelper.isNumber(userId)) {
            Intent intent = new Intent(jsBridge.getActivity(), ProfileActivity.class);
            intent.putExtra("user_id", userId);
            jsBridge.getActivity().startActivity(intent);
        }
    }

    /**
     * ACTION_CALL places the call directly without showing the dialer, so it relies on the app
     * holding the call permission. An empty number is ignored.
     */
    public void dial(JSONObject json) {
        String telephone = json.optString("telephone");
        if (!TextUtils.isEmpty(telephone)) {
            Intent intent = new Intent(
                    Intent.ACTION_CALL, Uri.parse("tel:" + telephone));
            jsBridge.getActivity().startActivity(intent);
        }
    }

    /**
     * Hands the URL to whatever outside app handles ACTION_VIEW, whereas open() loads it in the
     * app's own WebViewActivity.
     */
    public void openUrl(JSONObject json) {
        String url = json.optString("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(url));
            jsBridge.getActivity().startActivity(intent);
        }
    }

    /**
     * Opens the in-app share screen. A missing cover becomes the server's link icon, and missing
     * url, title, type or summary pass through as empty strings because of optString.
     */
    public void share(JSONObject json) {
        String coverUrl = json.optString("cover_url");
        Console.d(TAG, "cover url is " + coverUrl);

        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = System.getProperty("gcwds.server", "http://pc.appsite.example") + "/images/icon_link.png";
        }

        Intent intent = new Intent(jsBridge.getActivity(), ShareActivity.class);
        intent.putExtra("cover_url", coverUrl);
        intent.putExtra("url", json.optString("url"));
        intent.putExtra("title", json.optString("title"));
        intent.putExtra("type", json.optString("type"));
        intent.putExtra("summary", json.optString("summary"));
        jsBridge.getActivity().startActivity(intent);
    }

    /**
     * Uses the same cover fallback as share(), but sends straight to the timeline through
     * ShareWechatHelper without showing the share screen.
     */
    public void shareToTimeline(JSONObject json) {
        String coverUrl = json.optString("cover_url");
        Console.d(TAG, "cover url is " + coverUrl);

        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = System.getProperty("gcwds.server", "http://pc.appsite.example") + "/images/icon_link.png";
        }

        ShareWechatHelper wechatHelper = new ShareWechatHelper(jsBridge.getActivity());
        wechatHelper.setIcon(coverUrl);
        wechatHelper.setSummary(json.optString("summary"));
        wechatHelper.setTitle(json.optString("title"));
        wechatHelper.setUrl(json.optString("url"));
        wechatHelper.shareToTimeline();
    }

    /**
     * Opens the recent-contacts picker with friend, group and stranger all allowed. Its result
     * comes back under WebViewActivity.REQUEST_CODE_FORWARD2, which onActivityResult in this class
     * does not handle.
     */
    public void forward(JSONObject json) {
        Intent intent = new Intent(jsBridge.getActivity(), SelectRecentContactsActivity.class);
        int max = 1;
        // Any max below 1, or a missing max or json, leaves the limit at 1; for example max 0
        // gives 1 and max 5 gives 5.
        if (json != null && json.optInt("max", 0) >= 1) {
            max = json.optInt("max", 1);
        }
        intent.putExtra("filter", SelectRecentContactsActivity.FILTER_FRIEND | SelectRecentContactsActivity.FILTER_GROUP | SelectRecentContactsActivity.FILTER_STRANGER);
        intent.putExtra("max_count", max);
        intent.putExtra("title", "转发给");
        intent.putExtra("confirm_message", "确认转发给：");
        jsBridge.getActivity().startActivityForResult(intent, WebViewActivity.REQUEST_CODE_FORWARD2);
    }

    /**
     * Passes the url straight to the video player; an empty string is not filtered out here.
     */
    public void playVideo(JSONObject json) {
        String videourl = json.optString("url");
        TbsVideo.openVideo(jsBridge.getActivity(), videourl);
    }

    /**
     * Hides the page's option menu and then marks the options dirty, the same two-step pattern
     * used by showOption.
     */
    public void hideOption(JSONObject json) {
        jsBridge.getActivity().hideOption();
        jsBridge.getActivity().setOptionDirty(true);
    }

    public void showOption(JSONObject json) {
        // The whole json is handed to the activity, which reads the option definitions itself.
        jsBridge.getActivity().showOption(json);
        jsBridge.getActivity().setOptionDirty(true);
    }

    public void setFullScreen(JSONObject json) {
        // The flag defaults to 0 when absent; the activity interprets its value.
        int flag = json.optInt("flag");
        jsBridge.getActivity().setFullScreen(flag);
    }

    /**
     * Finishes the host activity, closing the page that made the call.
     */
    public void close(JSONObject json) {
        jsBridge.getActivity().finish();
    }

    /**
     * Opens the image viewer on a list of URLs. The start index is kept in range: -1 or any
     * negative value becomes 0, and with 3 URLs an index of 5 also becomes 0, while an index of 2
     * is kept.
     */
    public void previewImage(JSONObject json) {
        Intent intent = new Intent(jsBridge.getActivity(), ImageActivity.class);
        int index = json.optInt("index", -1);
        if (index < 0) index = 0;

        ArrayList<String> value = new ArrayList<String>();
        JSONArray urls = json.optJSONArray("urls");

        // Without at least one URL the method returns before launching anything.
        if (urls == null || urls.length() < 1) return;

        for (int i = 0; i < urls.length(); i++) {
            value.add(urls.optString(i));
        }

        if (index >= value.size()) {
            index = 0;
        }
        intent.putStringArrayListExtra("bundle_urls", value);
        intent.putExtra("bundle_index", index);
        jsBridge.getActivity().startActivity(intent);
    }

    public void setTitle(JSONObject json) {
        String title = json.optString("title");
        // An empty title is ignored, so the current title stays.
        if (!TextUtils.isEmpty(title)) {
            jsBridge.getActivity().setTitle(title);
        }
    }

    /**
     * Calls the chat SDK to add user_id to group_id. Missing ids are passed as empty strings, and
     * any thrown error shows a failure toast instead of calling back to the page.
     */
    public void joinGrop(JSONObject json) {
        try {
            String groupId = json.optString("group_id");
            String userId = json.optString("user_id");
            EMGroupManager.getInstance().inviteUser(groupId, new String[]{userId}, null);
        } catch (Exception e) {
            Console.printStackTrace(e);
            UserToast.show(jsBridge.getActivity().getString(R.string.join_group_failed));
        }
    }

    /**
     * Opens the member screen for a non-empty group_id; an empty id does nothing.
     */
    public void openGropInfo(JSONObject json) {
        try {
            String groupId = json.optString("group_id");
            Console.d(TAG, "group id is " + groupId);
            if (!TextUtils.isEmpty(groupId)) {
                Intent intent = new Intent(jsBridge.getActivity(), GroupMemberActivity.class);
                intent.putExtra("group_id", groupId);
                jsBridge.getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * Matches type case-insensitively against ChatType names. A user type opens a single chat at
     * once. A group type first loads the group and opens the chat only if the current user is in
     * its member list. Any other type, or a missing id, does nothing.
     */
    public void openChat(JSONObject json) {
        try {
            final String id = json.optString("id");
            Console.d(TAG, "id is " + id);
            String type = json.optString("type");
            Console.d(TAG, "type is " + type);
            if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)){
                if(ChatType.USER.getName().equalsIgnoreCase(type)) {
                    Intent intent = new Intent(jsBridge.getActivity(), ChatActivity.class);
                    intent.putExtra("your_id", id);
                    intent.putExtra("chat_type", "single");
                    jsBridge.getActivity().startActivity(intent);
                } else if(ChatType.GROUP.getName().equalsIgnoreCase(type)) {
                    // The returned group is not used; loadGroup below performs the lookup that
                    // drives the decision.
                    EMGroupManager.getInstance().getGroup(id);
                    GroupManager.getInstance().loadGroup(id, new LoadCompleteAdapter<EMGroup>() {
                        @Override
                        public void onSuccess(EMGroup emGroup) {
                            try {
                                final List<String> members = emGroup.getMembers();
                                // Membership is tested against the member list of the freshly
                                // loaded group, so someone who is not a member gets a toast rather
                                // than the chat screen.
                                boolean has = members.contains(CurrentUser.getId());
                                Console.d(TAG, "has joined ? " + has);
                                if (has) {
                                    Intent intent = new Intent(jsBridge.getActivity(), ChatActivity.class);
                                    intent.putExtra("chat_type", "GroupChat");
                                    intent.putExtra("your_id", id);
                                    jsBridge.getActivity().startActivity(intent);
                                } else {
                                    UserToast.show(jsBridge.getActivity(), jsBridge.getActivity().getString(R.string.you_are_not_in_this_group));
                                }
                            } catch (Exception e) {
                                Console.printStackTrace(e);
                            }
                        }

                        @Override
                        public void onFail(String s) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * Loads the url in a new WebViewActivity through the "bundle_url" extra.
     */
    public void open(JSONObject json) {
        try {
            String url = json.optString("url");
            Console.d(TAG, "url is " + url);
            if (url != null) {
                Intent intent = new Intent(jsBridge.getActivity(), WebViewActivity.class);
                intent.putExtra("bundle_url", url);
                jsBridge.getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * Shows the payment dialog for order_no and passes it the callback name. This method never
     * calls back itself, so any answer to the page depends on the dialog.
     */
    public void pay(JSONObject json, final String callback){
        try{
            Console.d(TAG, "json is " + json);
            String orderNo = json.optString("order_no");

            DialogWebViewPay dialogPay = new DialogWebViewPay(jsBridge.getActivity());
            dialogPay.setOrderNo(orderNo);
            dialogPay.setCallback(callback);
            dialogPay.show();
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * Maps the page names nearby, login, mobile_contact and dynamic_publish to their activities
     * and starts the chosen one.
     */
    public void openPage(JSONObject json){
        try {
            Console.d(TAG, "json is " + json);
            String target = json.optString("page");
            if(!TextUtils.isEmpty(target)) {
                Intent intent = new Intent();
                if(target.equals("nearby")) {
                    intent.setClass(jsBridge.getActivity(), NearByActivity.class);
                } else if(target.equals("login")) {
                    intent.setClass(jsBridge.getActivity(), LoginActivity.class);
                } else if (target.equals("mobile_contact")) {
                    intent.setClass(jsBridge.getActivity(), AddPhoneContactActivity.class);
                } else if (target.equals("dynamic_publish")) {
                    intent.setClass(jsBridge.getActivity(), DynamicPublishActivity.class);
                }
                jsBridge.getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * Shows the red-packet dialog with id, description and a minimum withdrawal amount. Dismissing
     * the dialog also closes the host page.
     */
    public void redPacket(JSONObject json){
        try{
            Console.d(TAG, "json is " + json);
            String id = json.optString("id");
            String description = json.optString("description");
            // optDouble returns NaN when the key is absent, and the cast keeps it as float NaN.
            float minWithdraw = (float) json.optDouble("min_withdraw");

            if( TextUtils.isEmpty(json.toString()) ) {
                return;
            }
            // When offline, only a network toast is shown and no dialog opens.
            if(!NetworkHelper.isNetworkConnected()) {
                UserToast.show(R.string.network_unavailable);
                return;
            }

            DialogRedPacket dialog = new DialogRedPacket(jsBridge.getActivity(), id, description, minWithdraw);
            // Touches outside the dialog do not cancel it, so it closes only through its own
            // controls.
            dialog.setCanceledOnTouchOutside(false);
            // Any dismissal, whether by the dialog's buttons or by code, finishes the host
            // activity, so the page closes together with the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        jsBridge.getActivity().finish();
                    } catch (Exception e) {
                        Console.printStackTrace(e);
                    }
                }
            });
            dialog.show();

        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

}
