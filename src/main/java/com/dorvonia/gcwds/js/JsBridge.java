/*
 * Exposes three JavaScript entry points to a page hosted in a WebViewActivity and routes each
 * named action to one JsApi instance. invoke handles request-style actions that answer through a
 * named callback, and reports parse or missing-action errors through the activity's callback. call
 * runs fire-and-forget actions on the UI thread. on records event parameters for share and
 * forward. All three do nothing while the activity reports its API as disabled. Stored parameters
 * stay in the ons and calls arrays until reset clears them, and activity results with request
 * codes 100 to 199 are passed on to the JsApi.
 */
package com.dorvonia.gcwds.js;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorvonia.gcwds.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    private static final String TAG = "JsBridge";
    // Activity
    private WebViewActivity webViewActivity;
    // JsApi
    private JsApi api = new JsApi(this);
    // APIs
    private static final String INVOKE_GET_CURRENT_USER = "getCurrentUser";
    /**
     * Action names for invoke; dispatch compares with equals, so the page must send these strings
     * exactly, case included.
     */
    private static final String INVOKE_GET_APP_VERSION = "getAppVersion";
    private static final String INVOKE_GET_GEO = "getGeo";
    private static final String INVOKE_SELECT_CONTACTS = "selectContacts";
    private static final String INVOKE_PAY = "pay";
    /**
     * Action names for call; the share and forward values also choose the slot that on fills.
     */
    private static final String CALL_OPEN_URL = "openUrl";
    private static final String CALL_FORWARD = "forward";
    private static final String CALL_SET_TITLE = "setTitle";
    private static final String CALL_SHOW_OPTION = "showOption";
    private static final String CALL_HIDE_OPTION = "hideOption";
    private static final String CALL_SET_FULL_SCREEN = "setFullScreen";
    private static final String CALL_DIAL = "dial";
    private static final String CALL_SHOW_USER_PROFILE = "showUserProfile";
    private static final String CALL_GROUP_INFO = "groupInfo";
    private static final String CALL_SHARE = "share";
    private static final String CALL_CLOSE = "close";
    private static final String CALL_PREVIEW_IMAGE = "previewImage";
    private static final String CALL_CHAT = "chat";
    private static final String CALL_OPEN = "open";
    private static final String CALL_SHARE_TO_TIMELINE = "shareToTimeline";
    private static final String CALL_OPEN_PAGE = "openPage";
    private static final String CALL_RED_POCKET = "red_packet";

    // Params store
    private JSONObject[] ons = new JSONObject[2];
    /**
     * One slot, at CALL_FORWARD_PARAM, filled by call with action forward; ons has two slots at
     * ON_SHARE and ON_FORWARD.
     */
    private JSONObject[] calls = new JSONObject[1];

    /**
     * Indexes into ons; getEventParam accepts only 0 and 1.
     */
    static public final int ON_SHARE = 0;
    static public final int ON_FORWARD = 1;
    /**
     * Index into calls and the only valid argument for getCallParam, which has no range check, so
     * any other index throws ArrayIndexOutOfBoundsException.
     */
    static public final int CALL_FORWARD_PARAM = 0;

    public JsBridge(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    /**
     * Gate shared by invoke, call and on.
     */
    private boolean check() {
        return webViewActivity.isEnabledApi();
    }

    // JavaScript Interface

    @JavascriptInterface
    public void invoke(final String action, final String params, final String callback) {
        // Logging comes before the gate, so calls made while the API is disabled still show in the
        // log.
        Log.i(TAG, "invoke action: " + action + ", params: " + params);
        // When disabled the page gets no callback at all.
        if (!check()) {
            return;
        }
        final JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            Log.e(TAG, "error parse param, action: " + action + ", params: " + params);
            callback(callback, makeError(1, "error parse param"), null);
            return;
        }
        // The null check comes after parsing, so bad params win: malformed params with a null
        // action still reply errno 1, not 2.
        if (action == null) {
            Log.e(TAG, "no action");
            callback(callback, makeError(2, "no action"), null);
        } else if (action.equals(INVOKE_GET_CURRENT_USER)) {
            // Invoke handlers run on the thread that entered the bridge, not the UI thread. An
            // unmatched action falls through every branch and the page gets no reply.
            api.getCurrentUser(json, callback);
        } else if (action.equals(INVOKE_GET_APP_VERSION)) {
            api.getAppVersion(json, callback);
        } else if (action.equals(INVOKE_GET_GEO)) {
            api.getGeo(json, callback);
        } else if (action.equals(INVOKE_SELECT_CONTACTS)) {
            api.selectContacts(json, callback);
        } else if (action.equals(INVOKE_PAY)) {
            api.pay(json, callback);
        }
    }

    @JavascriptInterface
    public void call(final String action, final String params) {
        Log.i(TAG, "call action: " + action + ", params: " + params);
        if (!check()) {
            return;
        }
        final JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            // Parse errors are only logged here, because call takes no callback name to reply
            // through.
            Log.e(TAG, "error parse param, action: " + action + ", params: " + params);
            return;
        }
        // Checked before posting so the Runnable's action.equals cannot throw NullPointerException
        // on the UI thread.
        if (action == null) {
            Log.e(TAG, "no action");
            return;
        }
        // Dispatch is posted to the UI thread, so the JsApi handlers run after call has already
        // returned to the page.
        webViewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action.equals(CALL_SHOW_USER_PROFILE)) {
                    api.showUserProfile(json);
                } else if (action.equals(CALL_DIAL)) {
                    api.dial(json);
                } else if (action.equals(CALL_OPEN_URL)) {
                    api.openUrl(json);
                } else if (action.equals(CALL_SHARE)) {
                    api.share(json);
                } else if (action.equals(CALL_FORWARD)) {
                    // Stored before api.forward runs, so getCallParam(CALL_FORWARD_PARAM) already
                    // returns these params while forward executes; they remain until reset.
                    calls[CALL_FORWARD_PARAM] = json;
                    api.forward(json);
                } else if (action.equals(CALL_HIDE_OPTION)) {
                    api.hideOption(json);
                } else if (action.equals(CALL_SHOW_OPTION)) {
                    api.showOption(json);
                } else if (action.equals(CALL_SET_FULL_SCREEN)) {
                    api.setFullScreen(json);
                } else if (action.equals(CALL_CLOSE)) {
                    api.close(json);
                } else if (action.equals(CALL_PREVIEW_IMAGE)) {
                    api.previewImage(json);
                } else if (action.equals(CALL_SET_TITLE)) {
                    api.setTitle(json);
                } else if (action.equals(CALL_GROUP_INFO)) {
                    api.openGropInfo(json);
                } else if (action.equals(CALL_CHAT)) {
                    api.openChat(json);
                } else if (action.equals(CALL_OPEN)) {
                    api.open(json);
                } else if (action.equals(CALL_SHARE_TO_TIMELINE)) {
                    api.shareToTimeline(json);
                } else if (action.equals(CALL_OPEN_PAGE)) {
                    api.openPage(json);
                } else if (action.equals(CALL_RED_POCKET)) {
                    api.redPacket(json);
                }
            }
        });
    }

    @JavascriptInterface
    public void on(String action, String params) {
        Log.i(TAG, "on action: " + action + ", params: " + params);
        if (!check()) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            // Unlike invoke and call, bad params and a null action are dropped with no log.
            return;
        }
        if (action == null) {
            return;
        }
        // Only share and forward are kept, and a later on for the same action overwrites the
        // earlier params.
        if (action.equals(CALL_SHARE)) {
            ons[ON_SHARE] = json;
        } else if (action.equals(CALL_FORWARD)) {
            ons[ON_FORWARD] = json;
        }
    }

    // Utilities

    public void reset() {
        // Clears all three stored slots, so stale share or forward params cannot be read after
        // this.
        ons[ON_SHARE] = null;
        ons[ON_FORWARD] = null;
        calls[CALL_FORWARD_PARAM] = null;
    }

    public JSONObject getEventParam(int on) {
        // Out-of-range indexes give null instead of throwing, e.g. getEventParam(2) returns null.
        if (on < ons.length && on >= 0) {
            return ons[on];
        }
        return null;
    }

    public JSONObject getCallParam(int index) {
        return calls[index];
    }

    JSONObject makeError(int errno, String message) {
        // Builds the error argument for callback, e.g. makeError(1, "error parse param") gives
        // {"errno":1,"error":"error parse param"}.
        JSONObject json = new JSONObject();
        try {
            json.put("errno", errno);
            json.put("error", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void callback(String callback, JSONObject error, JSONObject result) {
        // Error replies pass a null result, as invoke does for its parse and missing-action
        // errors.
        getActivity().callback(callback, error, result);
    }

    public WebViewActivity getActivity() {
        return webViewActivity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes 100..199 belong to the JS API
        if (requestCode >= 100 && requestCode < 200) {
            // E.g. requestCode 150 reaches the JsApi, while 99 and 200 are ignored here.
            api.onActivityResult(requestCode, resultCode, data);
        }
    }
}
