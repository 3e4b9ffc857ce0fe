/*
 * Publishes an interest post with images, reusing the parent publish screen's text field, image
 * adapter and upload helper. send shows a cancelable progress dialog. Then, on a worker thread, it
 * waits for pending image uploads to drain before building a CsInterestCreate request and posting
 * it through InterestService. The cancelled flag on uploadImageHelper is shared between the screen
 * and the worker: it is cleared when send starts, checked once uploads finish, and set when the
 * wait times out. A successful reply hands the returned URL and the text to share, and failures
 * show a toast.
 */
package com.dorvonia.gcwds.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsInterestCreate;
import com.dorvonia.protocol.message.ScInterestCreate;
import com.dorvonia.protocol.service.InterestService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class InterestPublishActivity extends DynamicPublishActivity {

    public static final String BUNDLE_CATEGORY_ID = "bundle_category_id";
    public static final String TAG = "InterestPublishActivity";
    /**
     * Category sent with the post, which is 0 when the intent has no BUNDLE_CATEGORY_ID extra.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the upload helper's type string to interest for uploads made from this screen.
        uploadImageHelper.setType("interest");
        categoryId = getIntent().getIntExtra(BUNDLE_CATEGORY_ID, 0);
    }

    @Override
    public void send() {

        MobclickAgent.onEvent(this, "publish_interest");

        // Clears any earlier cancel so that the check after the upload wait does not end this send
        // straight away.
        uploadImageHelper.setCancelled(false);

        showProgress(getString(R.string.sending));
        // Cancelling the progress dialog finishes the whole activity rather than only dismissing
        // the dialog.
        setProgressCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // i counts one-second waits, and because it is checked after each sleep, the loop
                // breaks when i reaches 91, about 91 seconds after uploads were first found
                // pending.
                int i = 0;
                while (true) {
                    // Poll once a second until the image uploads are done, giving up after 90 tries
                    if (uploadImageHelper.getSize() > 0) {
                        i++;
                        try {
                            Console.d(
                                    TAG,
                                    "uploadImageHelper.getSize() is "
                                            + uploadImageHelper.getSize()
                                            + "|"
                                            + Arrays.toString(uploadImageHelper
                                            .getTasks()));
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        if (i > 90) {
                            break;
                        }
                        continue;
                    }
                    // Closing the screen cancels and clears the uploads; then nothing is posted.
                    if (uploadImageHelper.isCancelled()) {
                        return;
                    }

                    // The ids come from the upload helper for the adapter's current file list and
                    // are sent as a single string.
                    List<File> files = dynamicAdapter.getFile();
                    final String ids = uploadImageHelper.getId(files);
                    Console.d(TAG, "ids is " + ids);

                    // The request carries the signed-in user's id and session, the category, the
                    // typed text, and the upload token with the image ids.
                    final CsInterestCreate interestCreate = new CsInterestCreate();
                    interestCreate.setUserId(CurrentUser.getLongId());
                    interestCreate.setSid(CurrentUser.getSessionId());
                    interestCreate.setCategoryId(categoryId);
                    interestCreate.setContent(etContent.getText().toString());
                    interestCreate.setImageToken(uploadImageHelper.getToken());
                    interestCreate.setImageIds(ids);

                    Console.d(TAG, "interestCreate is " + interestCreate);

                    InterestService.create(interestCreate,
                            new ServiceCallback<ScInterestCreate>() {
                                @Override
                                public void onSuccess(final ScInterestCreate scInterestCreate) {
                                    // A reply can arrive with success false; only a true flag
                                    // counts as posted and leads to sharing the returned
                                    // interest_url with the posted content.
                                    if(scInterestCreate.success){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress();
                                                UserToast.show(getString(R.string.share_completed));
                                                share(scInterestCreate.interest_url,interestCreate.content);
                                            }
                                        });
                                    } else {
                                        hideProgress();
                                        UserToast.show(getString(R.string.share_failed));
                                    }
                                }

                                @Override
                                public void onFail(String url, ProtocolException exception,
                                                   String rs) {
                                    // Request failures hide the dialog and show the failure toast
                                    // through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            UserToast.show(getString(R.string.share_failed));
                                        }
                                    });
                                }
                            });
                    // Leaves the loop once one request has been handed off; without it the
                    // while(true) would build and post the interest again.
                    return;
                }
                // Reached only through the timeout break, which marks the helper cancelled before
                // reporting failure.
                uploadImageHelper.setCancelled(true);
                hideProgress();
                UserToast.show(getString(R.string.share_failed));
            }
        });
    }
}
