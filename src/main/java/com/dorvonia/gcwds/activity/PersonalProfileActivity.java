/*
 * Shows the signed-in user's profile and lets each row start an edit. Nickname and team go through
 * EditTextActivity, birthday through a date picker, hometown through a location selector and
 * position through a choice dialog. The avatar goes through image pick, scale, compress, crop and
 * upload. Nickname, team, birthday and hometown edits each become a CsUserEdit that save() hands
 * to CurrentUserManager; on success the PersonalProfileComponent in viewer redraws from
 * CurrentUser. Edits that leave the screen come back through onActivityResult, routed by the
 * request code they were started with. Several paths read CurrentUser.getUser() and stop with a
 * toast when it is null.
 */
package com.dorvonia.gcwds.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.component.PersonalProfileComponent;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.dialog.DialogPositionChoose;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.location.select.LocationSelectorDialogBuilder;
import com.dorvonia.gcwds.manager.CurrentUserManager;
import com.dorvonia.gcwds.util.ImageUtils;
import com.dorvonia.gcwds.view.CancelableDatePickerDialog;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsPortraitUpload;
import com.dorvonia.protocol.message.CsUserEdit;
import com.dorvonia.protocol.message.ScPortraitUpload;
import com.dorvonia.protocol.service.PortraitService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PersonalProfileActivity extends BaseActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
    public static final String TAG = PersonalProfileActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult. requestFor reuses its argument as the
     * request code, so these values must stay distinct from each other and from Crop.REQUEST_CROP;
     * otherwise the if-else chain in onActivityResult would send a result to the wrong branch.
     */
    public static final int REQUEST_NICKNAME = 0;
    public static final int REQUEST_TEAM = 1;
    public static final int REQUEST_SELECT_AVATAR_IMAGE = 2;
    public static final int REQUEST_AVATAR = 3;

    /**
     * Must exist before any save or upload callback fires, since both redraw through
     * viewer.refreshUI on success.
     */
    public PersonalProfileComponent viewer;

    public RelativeLayout rlAvatar;
    public RelativeLayout rlNickname;
    public RelativeLayout rlMobile;
    public RelativeLayout rlTeam;
    public RelativeLayout rlPosition;
    public RelativeLayout rlSex;
    public RelativeLayout rlAddress;
    public RelativeLayout rlBirthday;
    public RelativeLayout rlHome;

    public SecondaryTitleBarView titleBar;
    public ImageView avatar;
    public TextView tvNickname;
    public TextView tvMobile;
    public TextView tvTeam;
    public TextView tvPosition;
    public TextView tvSex;
    public TextView tvAddress;
    public TextView tvBirthday;
    public TextView tvMasterId;
    public TextView tvHome;

    /**
     * 和日期选择有关的tag
     */
    private boolean doing = false;

    /**
     * 家乡选择
     */
    private LocationSelectorDialogBuilder cityBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component is given this activity and refreshed once here so the rows show the cached
        // user as soon as the screen opens.
        viewer = new PersonalProfileComponent(this);
        viewer.refreshUI();
    }

    @Override
    public void findViewById() {
        rlAvatar = (RelativeLayout) findViewById(R.id.avatar_line);
        rlNickname = (RelativeLayout) findViewById(R.id.nickname_line);
        rlMobile = (RelativeLayout) findViewById(R.id.mobile_line);
        rlTeam = (RelativeLayout) findViewById(R.id.team_line);
        rlPosition = (RelativeLayout) findViewById(R.id.isleader_line);
        rlSex = (RelativeLayout) findViewById(R.id.sex_line);
        rlAddress = (RelativeLayout) findViewById(R.id.address_line);
        rlBirthday = (RelativeLayout) findViewById(R.id.birthday_line);
        rlHome = (RelativeLayout) findViewById(R.id.rl_home);

        titleBar = (SecondaryTitleBarView) findViewById(R.id.title_bar);

        avatar = (ImageView) findViewById(R.id.avatar);
        tvNickname = (TextView) findViewById(R.id.nickname);
        tvMobile = (TextView) findViewById(R.id.mobile);
        tvTeam = (TextView) findViewById(R.id.team);
        tvPosition = (TextView) findViewById(R.id.isleader);
        tvSex = (TextView) findViewById(R.id.sex);
        tvAddress = (TextView) findViewById(R.id.address);
        tvBirthday = (TextView) findViewById(R.id.birthday);
        tvMasterId = (TextView) findViewById(R.id.tv_wdsnumber);

        tvHome = (TextView) findViewById(R.id.tv_home);
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_personal_profile);
    }

    @Override
    public void setListener() {
        rlAvatar.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlTeam.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlPosition.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlHome.setOnClickListener(this);
        avatar.setOnClickListener(this);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the avatar image itself, which opens the viewer, works offline. Every other row is
        // blocked here without a connection, including the sex row, which would only show a toast.
        if (!NetworkHelper.isNetworkConnected() && v != avatar) {
            UserToast.show("请在连网的情况下修改这些信息");
            return;
        }
        if (v == rlAvatar) {
            requestImage();
        } else if (v == rlNickname) {
            requestFor(REQUEST_NICKNAME);
        } else if (v == rlTeam) {
            requestFor(REQUEST_TEAM);
        } else if (v == rlPosition) {
            String title = getString(R.string.position_title);
            DialogPositionChoose pc = new DialogPositionChoose(this, title);
            pc.show();
        } else if (v == rlSex) {
            // 性别目前不可修改
            UserToast.show(getString(R.string.cannot_modify_sex));
        } else if (v == rlBirthday) {
            showDatepicker();
        } else if (v == avatar) {
            showAvatar();
        } else if (v == rlHome) {
            MobclickAgent.onEvent(this, "hometown");
            // The selector and its listener are built once and reused on later taps. A saved
            // choice sends only the hometown province and city, which save() then copies into the
            // cached user.
            if (cityBuilder == null) {
                cityBuilder = LocationSelectorDialogBuilder.getInstance_2(this);
                cityBuilder.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {

                    @Override
                    public void onSaveLocation(String location, String province, String city) {
                        CsUserEdit userEdit = new CsUserEdit();
                        userEdit.setHometownProvince(province);
                        userEdit.setHometownCity(city);
                        save(userEdit, "修改家乡失败");
                    }

                });
            }
            cityBuilder.show();
        }
    }

    /**
     * 查看头像
     */
    private void showAvatar() {
        // 查看自己，自己的信息绑定到lpUser上
        User lpUser = CurrentUser.getUser();
        if (lpUser == null) {
            UserToast.show("无网络连接，无法查看");
            return;
        }
        String thumbUrl = lpUser.getThumbUrl();
        String portraitUrl = lpUser.getPortraitUrl();
        // With no portrait URL nothing opens: a toast is shown only when a thumbnail exists,
        // otherwise the tap returns silently.
        if (TextUtils.isEmpty(portraitUrl)) {
            // 看是不是有缩略图，如果有，toast提醒大头像无法查看，如果没有，无法查看
            if (!TextUtils.isEmpty(thumbUrl)) {
                UserToast.show("无法查看大头像");
            }
            return;
        }
        // ImageActivity receives the thumbnail URL plus a one-element URL list holding the full
        // portrait.
        Intent intent = new Intent(this, ImageActivity.class);
        if (!TextUtils.isEmpty(portraitUrl)) {
            intent.putExtra("bundle_thumbnail", thumbUrl);
        }
        ArrayList<String> local = new ArrayList<String>();
        local.add(portraitUrl);
        intent.putStringArrayListExtra("bundle_urls", local);
        startActivity(intent);
    }

    private void requestImage() {
        Intent intent = new Intent(this, ImagesActivity.class);
        // max_value of 1 asks for a single image, and onActivityResult only continues when exactly
        // one path comes back. The period value tags this step of the avatar flow for analytics.
        intent.putExtra("max_value", 1);
        startActivityForResult(intent, REQUEST_SELECT_AVATAR_IMAGE);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("period", "select image");
        MobclickAgent.onEvent(this, "upload_avatar", map);
    }

    private void requestFor(int requestType) {
        Intent intent = new Intent(this, EditTextActivity.class);
        // Nickname needs both a user and a non-null nickname because the current value is
        // pre-filled as default_value. 12 is passed as the length limit that the hint text states.
        if (requestType == REQUEST_NICKNAME) {
            if (CurrentUser.getUser() == null || CurrentUser.getUser().getNickname() == null) {
                UserToast.show("不能连接服务器，暂时不能修改昵称");
                return;
            }
            intent.putExtra("hint_text", "昵称不得超过12个字");
            intent.putExtra("title", "设置昵称");
            intent.putExtra("note", "真实姓名更容易被其他人记住");
            intent.putExtra("length", 12);
            intent.putExtra("default_value", CurrentUser.getUser().getNickname());
        } else if (requestType == REQUEST_TEAM) {
            // Team only needs a user; whatever getTeam returns, null included, is passed through
            // as the default value.
            if (CurrentUser.getUser() == null) {
                UserToast.show("不能连接服务器，暂时不能修改舞队");
                return;
            }
            intent.putExtra("title", "您所在的社团");
            intent.putExtra("note", "相同的社团可以让队友更方便的找到您");
            intent.putExtra("default_value", CurrentUser.getUser().getTeam());
        }
        // The request type doubles as the request code, which is how onActivityResult tells
        // nickname results from team results.
        startActivityForResult(intent, requestType);
    }

    public void showDatepicker() {
        if (CurrentUser.getUser() == null) {
            UserToast.show("不能连接服务器，暂时不能修改生日");
            return;
        }

        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date d;
        try {
            String birthday = CurrentUser.getUser().getBirthday();
            // An empty birthday opens the picker at 1980-01-01. A stored value that does not parse
            // as yyyy-MM-dd falls back to today's date in the catch below.
            if (TextUtils.isEmpty(birthday)) {
                birthday = "1980-01-01";
            }
            d = sdf.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
            d = new Date();
        }
        calendar.setTime(d);

        // Calendar.MONTH is zero-based, the same convention the picker uses, so it is passed
        // unchanged; onDateSet adds 1 back when building the string.
        CancelableDatePickerDialog dp =
                new CancelableDatePickerDialog(this, this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dp.setCanceledOnTouchOutside(true);
        dp.setOnCancelListener(this);
        dp.setTitle("您的生日");
        dp.show();
        // Marks a picker as open so the next onDateSet saves once. onDateSet clears the flag, so
        // any further callback without a new picker does nothing.
        doing = true;
    }

    @Override
    public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
        if (doing) {
            MobclickAgent.onEvent(this, "set_birthday");
            doing = false;
            // Month arrives zero-based and no field is zero-padded: year 1990, monthOfYear 0, day
            // 5 gives 1990-1-5.
            String u = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            CsUserEdit in = new CsUserEdit();
            in.birthday = u;
            showProgress("正在保存");
            save(in, "修改生日失败");
        }
    }

    /**
     * message is the fallback error text for this edit, used when the failure reason from
     * CurrentUserManager is empty.
     */
    public void save(final CsUserEdit in, final String message) {

        CurrentUserManager.getInstance().save(in, new CompleteListener() {
            @Override
            public void onSuccess() {
                User user = CurrentUser.getUser();
                if (user != null && in.getHometownProvince() != null) { // only a hometown edit carries it
                    user.setHometownProvince(in.getHometownProvince());
                    user.setHometownCity(in.getHometownCity());
                }
                // Both outcomes hide the progress dialog; only success redraws the rows.
                hideProgress();
                viewer.refreshUI();
            }

            @Override
            public void onFail(String message2) {
                // An empty reason from the listener is replaced by the caller's text, otherwise
                // the listener's own reason is shown.
                UserToast.show(message2.equals("") ? message : message2);
                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and each branch also skips a null data intent.
        if (RESULT_OK == resultCode) {
            CsUserEdit in = new CsUserEdit();
            if (requestCode == REQUEST_NICKNAME) {
                if (data != null) {
                    String result = data.getStringExtra("value");
                    in.nickname = result;
                    showProgress(getString(R.string.saving));
                    MobclickAgent.onEvent(this, "set_nickname");
                    save(in, "修改昵称失败");
                }
            } else if (REQUEST_TEAM == requestCode) {
                if (data != null) {
                    String result = data.getStringExtra("value");
                    in.team = result;
                    showProgress("正在保存");
                    MobclickAgent.onEvent(this, "set_team");
                    save(in, "修改舞队失败");
                }
            } else if (REQUEST_SELECT_AVATAR_IMAGE == requestCode) {
                if (data != null) {
                    // The picked image is scaled with bounds 480 and 800 and written as a
                    // quality-50 JPEG into the cache. It is then handed to Crop for a square crop
                    // capped at 480x480, written to a second cache file. The crop result comes
                    // back below as Crop.REQUEST_CROP.
                    ArrayList<String> selectedImages = data
                            .getStringArrayListExtra("select_values");
                    if (selectedImages != null && selectedImages.size() == 1) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("period", "cut image");
                        MobclickAgent.onEvent(this, "upload_avatar", map);
                        String compressDestination =
                                Constant.PATH_CACHE + System.currentTimeMillis() + ".jpg";
                        Bitmap bitmap = ImageUtils.scaleImage(selectedImages.get(0),
                                480.0F,
                                800.0F);
                        ImageUtils.compressImage(bitmap, 50,
                                compressDestination);
                        // Recycled once its compressed copy is on disk, since the bitmap is not
                        // used again.
                        bitmap.recycle();
                        String dst = Constant.PATH_CACHE + System.currentTimeMillis() + ".jpg";
                        Crop.of(Uri.fromFile(new File(compressDestination)), Uri.fromFile(new File(
                                dst)))
                                .asSquare()
                                .withMaxSize(480, 480)
                                .start(this);
                    }
                }
            } else if (Crop.REQUEST_CROP == requestCode) {
                if (data != null) {
                    // The cropped output file's path is what gets uploaded.
                    Uri uri = Crop.getOutput(data);
                    uri.isAbsolute();
                    uploadImage(uri.getPath());
                }
            }
        }
    }

    /**
     * Uploads the file together with the current user id and session id. The period tags mark
     * upload start, success and failure for analytics, completing the select and cut steps logged
     * earlier.
     */
    private void uploadImage(String path) {
        CsPortraitUpload in = new CsPortraitUpload();
        in.portrait = new File(path);
        in.user_id = CurrentUser.getId();
        in.sid = CurrentUser.getSessionId();
        showProgress("正在上传头像...");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("period", "upload image");
        MobclickAgent.onEvent(this, "upload_avatar", map);
        PortraitService.upload(in, new ServiceCallback<ScPortraitUpload>() {

            @Override
            public void onSuccess(ScPortraitUpload out) {
                // A success value of 1 means the server accepted the image. The returned thumbnail
                // and portrait URLs are stored on the cached user before the redraw so the new
                // avatar shows; any other value shows the server's error text.
                if (out.success == 1) {
                    CurrentUser.getUser().setThumbUrl(out.thumb_url);
                    CurrentUser.getUser().setPortraitUrl(out.portrait_url);
                    UserToast.show("上传头像成功");
                    viewer.refreshUI();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("period", "upload success");
                    MobclickAgent.onEvent(PersonalProfileActivity.this, "upload_avatar", map);
                } else {
                    UserToast.show("上传失败, 原因是： " + out.error);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("period", "upload fail");
                    MobclickAgent.onEvent(PersonalProfileActivity.this, "upload_avatar", map);
                }
            }

            @Override
            public void onFail(String code, ProtocolException e, String message) {
                UserToast.show("上传失败, 原因是： " + e.getMessage());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("period", "upload fail");
                MobclickAgent.onEvent(PersonalProfileActivity.this, "upload_avatar", map);
            }

            @Override
            public void onFinish() {
                // Hides the progress shown at the start of the upload, so onSuccess and onFail
                // only deal with messages and analytics.
                hideProgress();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel listener for the birthday picker; cancelling only dismisses the dialog and saves
        // nothing.
        dialog.dismiss();
    }
}
