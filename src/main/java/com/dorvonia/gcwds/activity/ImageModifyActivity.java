/*
 * Lets the user crop a single image and hands the cropped file's path back to the calling screen
 * as an activity result. The source path and an optional target path arrive as intent extras.
 * processIntent reads them, and then refresh loads the decoded source bitmap into the crop layout.
 * The title bar's left action cancels. Its button clips to the target path and returns that path
 * under BUNDLE_VALUE with RESULT_OK, or returns RESULT_CANCELED if clipping reports failure.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.view.ButtonTitleBarView;
import com.dorvonia.gcwds.view.cropview.ClipImageLayout;
import com.dorvonia.gcwds.widget.UserToast;

public class ImageModifyActivity extends BaseActivity {

    /**
     * BUNDLE_SRC_IMAGE and BUNDLE_CROPPED_PATH are read from the starting intent, while
     * BUNDLE_VALUE is the key of the extra in the returned result.
     */
    public static final String BUNDLE_SRC_IMAGE = "image_path";
    public static final String BUNDLE_CROPPED_PATH = "result_image_path";
    public static final String BUNDLE_VALUE = "value";

    private ButtonTitleBarView titlebar;
    private ClipImageLayout crop_image;

    private final Handler mHandler = new Handler();
    private String srcPath;
    private String croppedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent();
        refresh();
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_image_modify);
    }

    @Override
    public void findViewById() {
        titlebar = (ButtonTitleBarView) findViewById(R.id.titlebar);
        crop_image = (ClipImageLayout) findViewById(R.id.crop_image);
    }

    @Override
    public void setListener() {
        titlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        titlebar.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });
    }

    private void processIntent() {
        Intent intent = getIntent();
        croppedPath = intent.getStringExtra(BUNDLE_CROPPED_PATH);
        srcPath = intent.getStringExtra(BUNDLE_SRC_IMAGE);
        if (TextUtils.isEmpty(srcPath)) {
            UserToast.show("不能处理头像，因为没有发现头像图片");
            finish();
            return;
        }
        // With no target path supplied, a name is built under Constant.PATH_CACHE from the current
        // time in milliseconds followed by .jpg, so each crop gets its own file.
        if (TextUtils.isEmpty(croppedPath)) {
            croppedPath = Constant.PATH_CACHE + System.currentTimeMillis() + ".jpg";
        }
    }

    private void refresh() {
        titlebar.setLeftText("裁切头像");
        titlebar.setRightButtonText("确定");
        crop_image.setImageBitmap(BitmapFactory.decodeFile(srcPath));
    }

    @Override
    protected void onDestroy() {
        crop_image.recycle();
        super.onDestroy();
    }

    private void onSaveClicked() {
        // clip is given croppedPath and its boolean alone picks the result, so callers should read
        // BUNDLE_VALUE only when the result code is RESULT_OK.
        boolean result = crop_image.clip(croppedPath);
        if (result) {
            Intent intent = new Intent();
            intent.putExtra(BUNDLE_VALUE, croppedPath);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
