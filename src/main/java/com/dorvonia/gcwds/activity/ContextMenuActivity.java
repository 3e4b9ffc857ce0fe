/*
 * Shows a context menu whose layout is picked by the int "type" extra, and reports the chosen
 * action back to the starting activity as a result code. loadViewLayout picks the layout. Each
 * public View-taking handler maps a button to a code, and every one of them goes through the
 * private finish(int). That method copies the incoming extras into the result intent, so the
 * caller gets back whatever data it sent. getTypeFromMessage turns a chat message type into the
 * menu type a caller puts in the extra.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;

public class ContextMenuActivity extends BaseActivity {

    /**
     * The codes start at 26, so they never collide with RESULT_CANCELED (0), which finish(View)
     * returns, or with RESULT_OK (-1).
     */
    public static final int RESULT_CODE_COPY = 26;
    public static final int RESULT_CODE_DELETE = 27;
    public static final int RESULT_CODE_FORWARD = 28;
    public static final int RESULT_CODE_OPEN = 29;
    public static final int RESULT_CODE_DWONLOAD = 30;
    public static final int RESULT_CODE_TO_CLOUD = 31;

    /**
     * These reuse the values 30 and 31 of RESULT_CODE_DWONLOAD and RESULT_CODE_TO_CLOUD. The
     * caller therefore gets the same code from savaimage as from download, and from imageforward
     * as from toCloud.
     */
    public static final int RESULT_CODE_SAVA_MENU = 30;//保存列表适配一下
    public static final int RESULT_CODE_FORWARD_MENU = 31;//转向列表适配一下

    /**
     * Extras from the launching intent, kept so they can be echoed back in the result; null when
     * the caller sent none.
     */
    private Bundle bundle;

    public static final String BUNDLE_TYPE = "type";

    public static final int MENU_MESSAGE_TXT = 1;
    public static final int MENU_MESSAGE_LOCATION = 2;
    public static final int MENU_MESSAGE_IMAGE = 3;
    public static final int MENU_MESSAGE_VIDEO = 4;
    public static final int MENU_MESSAGE_VOICE = 5;
    public static final int MENU_MESSAGE_SHARE_ARTICLE = 6;
    public static final int MENU_MESSAGE_SHARE_VIDEO = 7;

    public static final int MENU_CONVERSATION = 21;
    public static final int MENU_BIG_IMAGE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
    }

    public void copy(View v) {
        finish(RESULT_CODE_COPY);
    }

    public void delete(View v) {
        finish(RESULT_CODE_DELETE);
    }

    public void forward(View v) {
        finish(RESULT_CODE_FORWARD);
    }

    public void open(View v) {
        finish(RESULT_CODE_OPEN);
    }

    public void download(View v) {
        finish(RESULT_CODE_DWONLOAD);
    }

    public void toCloud(View v) {
    	finish(RESULT_CODE_TO_CLOUD);
    }

    public void savaimage(View v) {
        finish(RESULT_CODE_SAVA_MENU);
    }

    public void imageforward(View v) {
        finish(RESULT_CODE_FORWARD_MENU);
    }

    /**
     * Cancel path: returns RESULT_CANCELED but still carries the original extras.
     */
    public void finish(View v) {
        finish(RESULT_CANCELED);
    }

    /**
     * setResult must run before finish() for the caller to receive the code. The transition
     * override right after finish() replaces the default exit animation with the two alpha
     * animations.
     */
    private void finish(int code) {
        Intent intent = new Intent();
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        setResult(code, intent);
        finish();
        overridePendingTransition(R.anim.push_alpha_deep, R.anim.push_alpha_fade);
    }

    @Override
    public void loadViewLayout() {
        // A missing extra reads as -1. That value, or any other value without a branch (including
        // the 0 from getTypeFromMessage), sets no content view.
        int type = getIntent().getIntExtra(BUNDLE_TYPE, -1);

        if (type == MENU_MESSAGE_TXT) {
            setContentView(R.layout.context_menu_for_text);
        } else if (type == MENU_MESSAGE_LOCATION) {
            setContentView(R.layout.context_menu_for_location);
        } else if (type == MENU_MESSAGE_IMAGE) {
            setContentView(R.layout.context_menu_for_image);
        } else if (type == MENU_MESSAGE_VOICE) {
            setContentView(R.layout.context_menu_for_voice);
        } else if (type == MENU_MESSAGE_VIDEO) {
            setContentView(R.layout.context_menu_for_video);
        } else if (type == MENU_MESSAGE_SHARE_ARTICLE) {
        	setContentView(R.layout.context_menu_for_share_article);
        } else if (type == MENU_MESSAGE_SHARE_VIDEO) {
        	setContentView(R.layout.context_menu_for_share_video);
        } else if (type == MENU_CONVERSATION) {
            setContentView(R.layout.context_menu_for_conversation_list);
        }else if (type == MENU_BIG_IMAGE) {
            setContentView(R.layout.context_menu_for_bigimage);
        }
    }
    
    /**
     * Message types without a branch yield 0. Types 6 and 7 are never produced here, so callers
     * must set them directly.
     */
    public static int getTypeFromMessage(EMMessage.Type type) {
        if (EMMessage.Type.TXT == type) {
            return ContextMenuActivity.MENU_MESSAGE_TXT;
        }
        
        if (EMMessage.Type.IMAGE == type) {
            return ContextMenuActivity.MENU_MESSAGE_IMAGE;
        }
        
        if (EMMessage.Type.VIDEO == type) {
            return ContextMenuActivity.MENU_MESSAGE_VIDEO;
        }
        
        if (EMMessage.Type.LOCATION == type) {
            return ContextMenuActivity.MENU_MESSAGE_LOCATION;
        }
        
        if (EMMessage.Type.VOICE == type) {
            return ContextMenuActivity.MENU_MESSAGE_VOICE;
        }
        
        return 0;
    }

    @Override
    public void findViewById() {
        
    }

    @Override
    public void setListener() {
        
    }
}
