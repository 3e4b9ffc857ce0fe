/*
 * Lets the user compose a post from text and up to nine images, then publishes it and optionally
 * shares it to moments. Images chosen in ImagesActivity come back through onActivityResult, are
 * added to the grid and start uploading through uploadImageHelper while the user is still typing.
 * send() runs on a worker thread and polls until no uploads are pending, giving up after about 91
 * seconds. It then posts a CsMoodCreate carrying the upload token and image ids through
 * MoodService, and on success calls share(), which ends the screen with RESULT_OK. The cancelled
 * flag on uploadImageHelper is shared by send(), onDestroy() and the worker thread, and the
 * moments toggle is kept in SharedPreferencesHelper.
 */
package com.dorvonia.gcwds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.DynamicAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.manager.UploadImageManager;
import com.dorvonia.gcwds.share.ShareWechatHelper;
import com.dorvonia.gcwds.view.ButtonTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsMoodCreate;
import com.dorvonia.protocol.message.ScMoodCreate;
import com.dorvonia.protocol.service.MoodService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity who publish dynamic.
 */
public class DynamicPublishActivity extends BaseActivity {

    /**
     * Request code to start image select activity.
     */
    public static final int REQUEST_CODE_IMAGE = 0;

    /**
     * Tag for debug.
     */
    public static final String TAG = "DynamicPublishActivity";

    /**
     * Share to wechat moments.
     */
    public static final String KEY_SHARE_TO_WECHAT_MOMENTS = "key_share_to_wechat_moments";

    /**
     * Maximum image count.
     */
    public static final int MAXIMUM_IMAGE_COUNT = 9;

    /**
     * Title bar.
     */
    protected ButtonTitleBarView titleBar;

    /**
     * Content.
     */
    protected EditText etContent;

    /**
     * Image gallery.
     */
    protected GridView gvImage;

    /**
     * Image adapter.
     */
    protected DynamicAdapter dynamicAdapter;

    /**
     * Share to wechat moments.
     */
    protected ImageButton ibWechatMoments;

    /**
     * Upload image helper.
     */
    protected UploadImageManager uploadImageHelper = new UploadImageManager();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used below are assigned only in findViewById(), so that call must already have
        // run when super.onCreate returns.
        super.onCreate(savedInstanceState);

        titleBar.setRightButtonText(getString(R.string.send));
        titleBar.setBackgroundResource(R.drawable.selector_botton_publish);

        // The adapter starts with a single add-image button item, so a count of 1 means no image
        // has been picked yet; the click handlers depend on this.
        dynamicAdapter = new DynamicAdapter(this, new ArrayList<DynamicAdapter.ImageItem>(), R.layout.item_dynamic_image);
        dynamicAdapter.addButton();
        gvImage.setAdapter(dynamicAdapter);

        // An unset preference counts as on, so sharing to moments is enabled by default.
        boolean isShareToMoments = SharedPreferencesHelper.getBoolean(KEY_SHARE_TO_WECHAT_MOMENTS, true);
        if (isShareToMoments) {
            ibWechatMoments.setImageResource(R.drawable.ic_share_wechat_moments);
        } else {
            ibWechatMoments.setImageResource(R.drawable.ic_share_wechat_moments_disable);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_dynamic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void findViewById() {
        titleBar = (ButtonTitleBarView) findViewById(R.id.titlebar);
        etContent = (EditText) findViewById(R.id.et_content);
        gvImage = (GridView) findViewById(R.id.gv_image);
        // A fully transparent selector hides the grid's default press highlight.
        gvImage.setSelector(new ColorDrawable(0));
        ibWechatMoments = (ImageButton) findViewById(R.id.ib_wechat_moments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener() {
        titleBar.setLeftListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        titleBar.setButtonListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A count of 1 is just the add button, so a post needs either text or at least one
                // image. With nine images the button is removed and the count is 9, so this check
                // passes.
                if (TextUtils.isEmpty(etContent.getText()) && dynamicAdapter.getCount() == 1) {
                    UserToast.show(getString(R.string.enter_share_content));
                    return;
                }
                send();
            }
        });

        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Parse select action.
                DynamicAdapter.ImageItem itemDynamic = dynamicAdapter.getItem(position); 
                if (itemDynamic.isButton()) {                	
                	Intent intent = new Intent(DynamicPublishActivity.this, ImagesActivity.class);
                    // The button is present, so the grid holds count - 1 images and count - 1 +
                    // max_value = 9. For example, 3 images plus the button give a count of 4, and
                    // 9 - 4 + 1 = 6 more may be chosen.
                    intent.putExtra("max_value", MAXIMUM_IMAGE_COUNT - dynamicAdapter.getCount() + 1);
            		startActivityForResult(intent, REQUEST_CODE_IMAGE);	
                } else {
                	Intent intent = new Intent(DynamicPublishActivity.this, ImageActivity.class);
                	List<String> urls = new ArrayList<String>();
        			urls.add(itemDynamic.getPath());
        			// The cast holds because urls was created as an ArrayList.
        			intent.putStringArrayListExtra("bundle_urls", (ArrayList<String>) urls);
                	startActivity(intent);
                }
            }
        });

        ibWechatMoments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The stored value is flipped, and the icon shows the new state: if sharing was on
                // it is now off, so the disabled icon appears.
                boolean isShareToMoments = SharedPreferencesHelper.getBoolean(KEY_SHARE_TO_WECHAT_MOMENTS, true);
                SharedPreferencesHelper.setBoolean(KEY_SHARE_TO_WECHAT_MOMENTS, !isShareToMoments);

                if (isShareToMoments) {
                    ibWechatMoments.setImageResource(R.drawable.ic_share_wechat_moments_disable);
                } else {
                    ibWechatMoments.setImageResource(R.drawable.ic_share_wechat_moments);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Setting the cancelled flag before clearing lets a send loop that is still running see
        // the cancellation and skip posting.
        uploadImageHelper.setCancelled(true);
        uploadImageHelper.clear();
        super.onDestroy();
    }

    /**
     * Send images and content to server.
     */
    public void send() {
        // Resets a cancelled flag left by an earlier timeout, so a later send can complete.
        uploadImageHelper.setCancelled(false);
        showProgress(getString(R.string.sending));
        setProgressCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Finishing runs onDestroy(), which cancels and clears the pending uploads.
                finish();
            }
        });
        // The wait loop sleeps, so it runs off the UI thread.
        ThreadExecutor.execute(new Runnable() {
            public void run() {
                int sleepCount = 0;
                while (true) {
                    // getSize() counts uploads still in progress. With no images the loop ends at
                    // once and the post is sent without waiting.
                    if (uploadImageHelper.getSize() <= 0) {
                        break;
                    }
                    sleepCount++;
                    try {
                        Console.d(TAG,
                                "uploadImageHelper.getSize() is " + uploadImageHelper.getSize() + "|"
                                        + Arrays.toString(uploadImageHelper.getTasks()));
                        // An interrupt is swallowed and the polling simply continues.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    // sleepCount rises before each one-second sleep, so the check first fails
                    // after the 91st sleep, about 91 seconds in total.
                    if (sleepCount > 90) {
                        uploadImageHelper.setCancelled(true);
                        hideProgress();
                        UserToast.show(getString(R.string.share_failed));
                        return;
                    }
                }
                // Cancelling the progress closes the screen, which cancels and clears the uploads;
                // then nothing is posted.
                if (uploadImageHelper.isCancelled()) {
                    return;
                }

                // Get ids from adapter.
                List<File> files = dynamicAdapter.getFile();
                // The files are taken in adapter order and turned into the ids string the request
                // carries, using the uploads finished above.
                final String ids = uploadImageHelper.getId(files);
                Console.d(TAG, "ids is " + ids);

                // set content.
                final CsMoodCreate moodCreate = new CsMoodCreate();
                moodCreate.setUserId(CurrentUser.getId());
                moodCreate.setSid(CurrentUser.getSessionId());
                // The text is read at the moment the uploads finish, not at the moment Send was
                // tapped.
                moodCreate.setContent(etContent.getText().toString());
                moodCreate.setImageToken(uploadImageHelper.getToken());
                moodCreate.setImageIds(ids);

                MoodService.create(moodCreate, new ServiceCallback<ScMoodCreate>() {
                    public void onSuccess(final ScMoodCreate scMoodCreate) {
                        Console.d(TAG, "ScMoodCreate is " + scMoodCreate);
                        if (scMoodCreate.success) {
                            // share() changes views and finishes the activity, so it is posted to
                            // the UI thread.
                            DynamicPublishActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    hideProgress();
                                    UserToast.show(getString(R.string.share_completed));
                                    share(scMoodCreate.mood_url, moodCreate.content);
                                }
                            });
                        } else {
                            hideProgress();
                            UserToast.show(getString(R.string.share_failed));
                        }

                    }

                    public void onFail(String url, ProtocolException exception, String message) {
                        // The callback may arrive off the UI thread, so the progress dialog and
                        // toast are handled through runOnUiThread.
                        DynamicPublishActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                hideProgress();
                                UserToast.show(getString(R.string.share_failed));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Share content with wechat.
     */
    public void share(String url, String content) {
        // The preference is read again here, so a toggle made while the post was sending still
        // takes effect.
        boolean isShareToMoments = SharedPreferencesHelper.getBoolean(KEY_SHARE_TO_WECHAT_MOMENTS, true);
        Console.d(TAG, "share to moments ? " + isShareToMoments);
        Console.d(TAG, "url is " + url);
        if (isShareToMoments) {
            ShareWechatHelper shareWechatHelper = new ShareWechatHelper(this);
            shareWechatHelper.setTitle(getString(R.string.new_dynamic) + content);
            shareWechatHelper.setUrl(url);
            shareWechatHelper.setIcon(CurrentUser.getThumbUrl());
            shareWechatHelper.shareToTimeline();
        }
        // The caller gets back its own launching intent as data and only learns that a post was
        // made.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, and cancelled image selections, are ignored.
        if ((RESULT_OK != resultCode) || requestCode != REQUEST_CODE_IMAGE) {
            return;
        }

        List<String> values = data.getStringArrayListExtra("select_values");
        Console.d(TAG, "values is " + values);

        // A null or empty selection adds nothing and starts no upload.
        if (values == null || values.isEmpty()) {
            return;
        }
        List<File> files = new ArrayList<File>();
        for (String value : values) {
            DynamicAdapter.ImageItem item = new DynamicAdapter.ImageItem();
            item.setPath(value);
            // Each image is inserted at count - 1, just before the trailing button, so the button
            // stays last. From an empty grid (count 1) the first image goes to position 0.
            dynamicAdapter.addItem(dynamicAdapter.getCount() - 1, item);
            files.add(new File(value));
        }
        
        // Uploading starts right away, so send() may later find no uploads pending and post
        // without waiting.
        uploadImageHelper.upload(files);

        // A count above 9 means nine images plus the button, for example 9 + 1 = 10, so the button
        // is removed and no more images can be added.
        if (MAXIMUM_IMAGE_COUNT < dynamicAdapter.getCount()) {
            dynamicAdapter.removeButton();
        }
        dynamicAdapter.notifyDataSetChanged();
    }

}
