/*
 * Lets the signed-in user change their password. submit checks the three fields locally, then
 * sends SHA-1/Base64 hashes of the old and new passwords to the server. On a confirmed success it
 * stores the new hash in CurrentUser and logs in to the chat service again. The bound mobile
 * number is shown only when it is exactly 11 characters long.
 */
package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.protocol.message.CsUserEdit;
import com.dorvonia.protocol.message.ScUserEdit;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

public class PasswordActivity extends BaseActivity {

    private static final String TAG = "PasswordActivity";
    private SecondaryTitleBarView titleBar;

    private TextView tvMobile;
    private EditText etPasswordOld;
    private EditText etPasswordNew;
    private EditText etPasswordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mobile = CurrentUser.getMobile();
        // A mobile value that is empty or not exactly 11 characters hides the whole mobile row
        // instead of showing it.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            tvMobile.setText(mobile);
        } else {
            findViewById(R.id.mobile_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_password);
    }

    @Override
    public void findViewById() {
        titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
        tvMobile = (TextView) findViewById(R.id.mobile);
        etPasswordNew = (EditText) findViewById(R.id.password);
        etPasswordOld = (EditText) findViewById(R.id.password_old);
        etPasswordConfirm = (EditText) findViewById(R.id.password_confirm);
    }

    @Override
    public void setListener() {
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordActivity.this.finish();
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler; setListener does not register it. Checks run
     * in this order and only the first failing one is reported: old empty, new empty, new equal to
     * old, confirm different, contains a space, under 6 characters, over 32 characters. Example:
     * "abc 12" typed twice passes the equality checks and stops at the space rule, while "abc123"
     * (6 characters) passes both length rules.
     */
    public void submit(View view) {
        if (TextUtils.isEmpty(etPasswordOld.getText())) {
            new DialogBuilder.AlertPromptDialogBuilder(this)
                    .setMessage("请填写旧密码，即是您现在正在使用的密码").show();
            ;
        } else if (TextUtils.isEmpty(etPasswordNew.getText())) {
            new DialogBuilder.AlertPromptDialogBuilder(this)
                    .setMessage("密码不能为空\n请使用多于6位数的字母+数字+标点组合，密码更安全！").show();
            ;
        } else if (etPasswordOld.getText().toString()
                .equals(etPasswordNew.getText().toString())) {
            new DialogBuilder.AlertPromptDialogBuilder(this)
                    .setMessage("新密码与旧密码不能相同").show();
            ;
        } else if (!etPasswordConfirm.getText().toString()
                .equals(etPasswordNew.getText().toString())) {
            new DialogBuilder.AlertPromptDialogBuilder(this)
                    .setMessage("确认密码与密码要相同，来确保您没有输错").show();
            ;
        } else if (etPasswordNew.getText().toString().contains(" ")) {
            new DialogBuilder.AlertPromptDialogBuilder(this)
                    .setMessage("密码不能包含空格").show();
        } else if (etPasswordNew.getText().length() < 6) {
            new DialogBuilder.AlertPromptDialogBuilder(this)
                    .setMessage("密码太短，太容易破解哦").show();
        } else if (etPasswordNew.getText().length() > 32) {
            // 登录只接受6到32位的密码
            new DialogBuilder.AlertPromptDialogBuilder(this)
                    .setMessage(getString(R.string.password_format_error_description)).show();
        } else {
            // Declared final so the callback below can read the user id and the hashed new
            // password.
            final CsUserEdit in = new CsUserEdit();
            in.user_id = CurrentUser.getId();
            in.sid = CurrentUser.getSessionId();
            // Only hashes are sent; the comparisons above use the raw text, which is why they run
            // before hashing.
            in.old_password = EncryptionUtil.sha1Base64(etPasswordOld.getText().toString());
            in.new_password = EncryptionUtil.sha1Base64(etPasswordNew.getText().toString());

            UserService.edit(in, new ServiceCallback<ScUserEdit>() {

                @Override
                public void onSuccess(ScUserEdit userEdit) {
                    Console.d(TAG, "success, " + userEdit);
                    // Only a success code of exactly 1 counts; any other value shows the server's
                    // error text.
                    if (1 == userEdit.success) {
                        // Pressing the positive button closes the screen.
                        new DialogBuilder.AlertPromptDialogBuilder(PasswordActivity.this).setPositiveButton("好的", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PasswordActivity.this.finish();
                            }
                        }).setMessage("修改密码成功").show();


                        // Stores the hash, not the typed text, then logs in to the chat service
                        // again, using the MD5 string of that hash as the password.
                        CurrentUser.setPassword(in.new_password);

                        // 用新密码再登录环信
                        EMChatManager.getInstance().login(in.user_id, EncryptionUtil.getMD5Str(in.new_password), new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                Console.d(TAG, "login HX success");
                            }

                            @Override
                            public void onProgress(int i, String s) {
                            }

                            @Override
                            public void onError(int i, String s) {
                                // A failed chat re-login is only logged; the success dialog has
                                // already been shown and the stored password already updated.
                                Console.d(TAG, "login HX error. " + s);
                            }
                        });
                    } else {
                        new DialogBuilder.AlertPromptDialogBuilder(PasswordActivity.this).setMessage("修改密码失败：\n" + userEdit.error).show();
                    }
                }

                @Override
                public void onFail(String url, ProtocolException ex, String result) {
                    // Request-level failures show the exception message in the same failure
                    // dialog.
                    new DialogBuilder.AlertPromptDialogBuilder(PasswordActivity.this).setMessage("修改密码失败：\n" + ex.getMessage()).show();
                }
            });
        }
    }
}
