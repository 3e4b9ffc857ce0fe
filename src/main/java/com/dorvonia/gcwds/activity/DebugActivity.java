/*
 * Offers developer buttons handled by one click method that branches on the view id. Two buttons
 * open WebViewActivity with a URL in the "bundle_url" extra, and one turns on web contents
 * debugging for the SDK's WebView. The title bar's left button goes back.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.tencent.smtt.sdk.WebView;

public class DebugActivity extends BaseActivity {
    
    public static final String TAG = "DebugActivity";
    
    private SecondaryTitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_debug);
    }

    @Override
    public void findViewById() {
        titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
    }

    @Override
    public void setListener() {
        titleBar.setLeftListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    public void debug(View v) {
        if (v.getId() == (R.id.btn_debug_jsapi)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The server base comes from the gcwds.server system property, falling back to the
            // built-in default when unset, and the test page path is appended to it.
            intent.putExtra("bundle_url", System.getProperty("gcwds.server", "http://pc.app.example") + "/test/test.html");
            startActivity(intent);
        } else if (v.getId() == (R.id.btn_debug_view)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // This custom-scheme address is passed through unchanged; how it is handled is up to
            // WebViewActivity.
            intent.putExtra("bundle_url", "dorvonia://debugtbs");
            startActivity(intent);
        } else if (v.getId() == (R.id.btn_debug_webview)) {
            // A static call, so it takes effect without any WebView instance in this activity, and
            // no screen is opened.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
