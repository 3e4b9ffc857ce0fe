/*
 * Runs the second step of a registration flow, where the user picks an avatar and enters a phone
 * number and a password, all collected into a shared RegisterInfo draft. The draft arrives as the
 * "register_info" extra and is updated by the text watchers and by the avatar result handling.
 * Choosing an avatar takes two round trips: ImagesActivity returns a file path, which is
 * compressed and handed to Crop. The crop result is then size-checked. Next is enabled only once
 * all three values are stored, and it forwards the draft to RegisterThirdActivity, while back
 * returns it to RegisterFirstActivity.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.data.RegisterInfo;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.helper.StringHelper;
import com.dorvonia.gcwds.util.ImageUtils;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class RegisterSecondActivity extends BaseActivity {

    /**
     * Request code for the image picker; the crop step uses Crop.REQUEST_CROP instead, which is
     * how onActivityResult tells the two results apart.
     */
    public static final int REQUEST_SELECT_AVATAR_IMAGE = 1;

    public static final String TAG = "RegisterSecondActivity";

    private SecondaryTitleBarView titlebar;

    private ImageView ivRegisterAvatar;

    private EditText etPhoneNumber;

    private EditText etPassWord;

    private Button buttonNext;

    /**
     * Draft shared by the registration steps; it is changed in place here and passed on as the
     * "register_info" extra in both directions.
     */
    private RegisterInfo registerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInfo = (RegisterInfo) getIntent().getSerializableExtra("register_info");

        // Values already in the draft are put back into the views, so moving between steps keeps
        // earlier input; the view fields must already be bound when these lines run.
        if (!TextUtils.isEmpty(registerInfo.getAvatarPath())) {
            Uri uri = Uri.fromFile(new File(registerInfo.getAvatarPath()));
            ImageLoader.getInstance().displayImage(uri.toString(), ivRegisterAvatar,
                    ImageLoaderHelper.getInstance().getRoundedOptions(RegisterSecondActivity.this, 5));
        }
        if (!TextUtils.isEmpty(registerInfo.getPhoneNumber())) {
            etPhoneNumber.setText(registerInfo.getPhoneNumber());
        }
        if (!TextUtils.isEmpty(registerInfo.getPassword())) {
            etPassWord.setText(registerInfo.getPassword());
        }
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_register_step_second);
    }

    @Override
    public void findViewById() {
        titlebar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
        ivRegisterAvatar = (ImageView) findViewById(R.id.iv_register_avatar);
        etPhoneNumber = (EditText) findViewById(R.id.et_register_phone_number);
        etPassWord = (EditText) findViewById(R.id.et_register_password);
        buttonNext = (Button) findViewById(R.id.button_next);
    }

    @Override
    public void setListener() {
        titlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivRegisterAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(RegisterSecondActivity.this, ImagesActivity.class);
                // Asks the picker for a single image; the result handler only proceeds when
                // exactly one path comes back.
                it.putExtra("max_value", 1);
                startActivityForResult(it, REQUEST_SELECT_AVATAR_IMAGE);
            }
        });

        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An invalid number blanks the stored phone, so the draft never keeps a stale
                // valid number and the other checks see it as missing.
                String phone = etPhoneNumber.getText().toString();
                if (!StringHelper.isMobile(phone)) {
                    registerInfo.setPhoneNumber("");
                    buttonNext.setEnabled(false);
                } else {
                    registerInfo.setPhoneNumber(phone);
                    // Next is enabled only when the avatar and password are also stored; with a
                    // valid number but no avatar, it keeps its previous state.
                    if (!TextUtils.isEmpty(registerInfo.getAvatarPath())
                            && !TextUtils.isEmpty(registerInfo.getPassword())) {
                        buttonNext.setEnabled(true);
                    }
                }
            }
        });

        etPassWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = etPassWord.getText().toString();
                // Passwords must be 6 to 32 characters with no spaces; for example "abc 1234" is
                // rejected for its space and "abc12" for being 5 long, and both clear the stored
                // password.
                if (password.length() < 6 || password.length() > 32 || password.contains(" ")) {
                    registerInfo.setPassword("");
                    buttonNext.setEnabled(false);
                } else {
                    registerInfo.setPassword(password);
                    if (!TextUtils.isEmpty(registerInfo.getAvatarPath())
                            && !TextUtils.isEmpty(registerInfo.getPhoneNumber())) {
                        buttonNext.setEnabled(true);
                    }
                }
            }
        });

        buttonNext.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("register_info", registerInfo);
                intent.setClass(RegisterSecondActivity.this, RegisterThirdActivity.class);
                startActivity(intent);
                // Finishing removes this step from the back stack; returning to it depends on the
                // next step passing the draft back.
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_SELECT_AVATAR_IMAGE == requestCode) {
            if (null != data) {
                ArrayList<String> selectedImages = data
                        .getStringArrayListExtra("select_values");
                if (null != selectedImages && selectedImages.size() == 1) {
                    // Cache file names come from the current time in milliseconds, giving one
                    // compressed copy per selection.
                    String compressedImage = Constant.PATH_CACHE + System.currentTimeMillis() + ".jpg";

                    // The chosen image is scaled with bounds of 480 and 800, then written as a
                    // JPEG at quality 50 so the cropper gets a smaller source file.
                    Bitmap scaledBm = ImageUtils.scaleImage(selectedImages.get(0), 480.0F, 800.0F);
                    ImageUtils.compressImage(scaledBm, 50, compressedImage);

                    if (null != scaledBm) {
                        // Recycled only after compressImage has written the file, because the
                        // bitmap is no longer needed once saved.
                        scaledBm.recycle();
                    }

                    String avatarImgageFilePath = Constant.PATH_CACHE + System.currentTimeMillis() + ".jpg";
                    // Starts a square crop capped at 480 by 480 into a second cache file; its
                    // result returns to this method under Crop.REQUEST_CROP.
                    Crop.of(Uri.fromFile(new File(compressedImage)), Uri.fromFile(new File(avatarImgageFilePath)))
                            .asSquare().withMaxSize(480, 480)
                            .start(this);
                }
            }
        } else if (Crop.REQUEST_CROP == requestCode) {
            if (null != data) {
                try {
                    Uri resultUri = Crop.getOutput(data);
                    Console.d(TAG, "result uri = " + resultUri);
                    // The output URI is turned into a File through java.net.URI; a malformed or
                    // non-file URI throws and is handled by the catch below.
                    File selectedImage = new File(new URI(resultUri.toString()));
                    Console.d(TAG, "file get absolute path is " + selectedImage.getAbsolutePath());
                    Console.d(TAG, "file exists ? " + selectedImage.exists());
                    if (selectedImage.exists()) {
                        // Only the dimensions are read from the file and used in the limit checks;
                        // index 0 is the width and index 1 the height.
                        int[] bounds = ImageUtils.getBitmapBounds(selectedImage.getAbsolutePath());
                        int width = bounds[0];
                        int height = bounds[1];
                        Console.d(TAG, "width is " + width + "height is " + height);

                        // the cropped avatar must be between 256 and 1000 pixels on each side
                        if (width < 256
                                || height < 256) {
                            // For example, a 200 by 300 crop fails here, shows the below-limit
                            // message and disables Next without storing the path or changing the
                            // preview.
                            UserToast.show(getString(R.string.picture_below_limit));
                            buttonNext.setEnabled(false);
                            return;
                        }

                        if (width > 1000
                                || height > 1000) {
                            UserToast.show(getString(R.string.picture_beyond_limit));
                            buttonNext.setEnabled(false);
                            return;
                        }

                        // Passing both size checks lets the cropped file replace the avatar
                        // preview with the same rounded options used in onCreate.
                        ImageLoader.getInstance().displayImage(resultUri.toString(), ivRegisterAvatar,
                                ImageLoaderHelper.getInstance().getRoundedOptions(RegisterSecondActivity.this, 5));

                        // The avatar path is recorded only after both size checks pass, so an
                        // out-of-range crop never reaches the draft.
                        registerInfo.setAvatarPath(selectedImage.getAbsolutePath());

                        if (!TextUtils.isEmpty(registerInfo.getPhoneNumber())
                                && !TextUtils.isEmpty(registerInfo.getPassword())) {
                            buttonNext.setEnabled(true);
                        }
                    } else {
                        buttonNext.setEnabled(false);
                    }

                } catch (Exception e) {
                    // Any failure while reading the crop result is only logged, and Next stays in
                    // whatever state it had.
                    Console.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation explicitly reopens step one with the current draft instead of popping
        // the stack, since the activity that started this one may already have finished.
        Intent intent = new Intent(getApplicationContext(), RegisterFirstActivity.class);
        intent.putExtra("register_info", registerInfo);
        startActivity(intent);
        finish();
    }

}
