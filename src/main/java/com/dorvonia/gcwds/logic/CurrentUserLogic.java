/*
 * Keeps the shared CurrentUser in step with the server and local storage. init loads id, mobile,
 * password and level figures from SharedPreferences. save sends a profile edit with the current id
 * and session, and on success copies the sent fields into CurrentUser. getDetail requests the
 * current user's info with the same id and session.
 */
package com.dorvonia.gcwds.logic;

import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.framework.CompleteListener;
import com.dorvonia.gcwds.util.SharedPreferencesUtil;
import com.dorvonia.protocol.message.CsUserEdit;
import com.dorvonia.protocol.message.CsUserInfo;
import com.dorvonia.protocol.message.ScUserEdit;
import com.dorvonia.protocol.message.ScUserInfo;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

public class CurrentUserLogic {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CurrentUserLogic instance;

    private CurrentUserLogic() {
    }

    /**
     * Gets the single instance of CurrentUserLogic.
     * 
     * @return single instance of CurrentUserLogic
     */
    public static CurrentUserLogic getInstance() {
        if (instance == null) {
            instance = new CurrentUserLogic();
        }
        return instance;
    }

    /**
     * 保存用户信息修改.
     * 
     * @param in the in
     * @param callback the callback
     */
    public void save(final CsUserEdit in, final CompleteListener callback) {
        // Any user_id or sid already set on the passed request is overwritten with the current
        // session's values.
        in.user_id = CurrentUser.getId();
        in.sid = CurrentUser.getSessionId();
        UserService.edit(in, new ServiceCallback<ScUserEdit>() {

            @Override
            public void onSuccess(ScUserEdit obj) {
                if (obj.success == 1) {
                    // Only fields that were actually sent are copied: null or empty strings leave
                    // the local value unchanged.
                    if (in.nickname != null && in.nickname.length() > 0) {
                        CurrentUser.getUser().setNickname(in.nickname);
                    }
                    if (in.team != null && in.team.length() > 0) {
                        CurrentUser.getUser().setTeam(in.team);
                    }
                    // Values of -2 or lower are treated as unset; for example, -1 or 1 is applied.
                    if (in.is_leader > -2) {
                        CurrentUser.getUser().setLeader(in.is_leader); 
                    }
                    if (in.sex != null) {
                        CurrentUser.getUser().setSex(in.sex.toString());
                    }
                    if (in.birthday != null && in.birthday.length() > 0) {
                        CurrentUser.getUser().setBirthday(in.birthday);
                    }
                    // A non-empty new_password replaces the locally held password only after the
                    // server accepts the edit.
                    if (in.new_password != null && in.new_password.length() > 0) {
                        CurrentUser.setPassword(in.new_password);
                    }
                    callback.onSuccess();
                } else {
                    callback.onFail(obj.error);
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String result) {
                super.onFail(url, e, result);
                // The listener gets the exception's message, not the raw result string.
                callback.onFail(e.getMessage());
            }

        });
    }

    /**
     * 初始化当前用户对象.
     * 
     * @Title: init
     */
    public void init() {
        // Missing keys fall back to defaults: "" for strings and 0 for numbers.
        try {
            CurrentUser.setId(SharedPreferencesUtil.getString("id", ""));// 设置用户id
            CurrentUser.setMobile(SharedPreferencesUtil.getString("mobile", ""));// 设置用户手机号码
            CurrentUser.setPassword(SharedPreferencesUtil.getString("passwords", ""));// 设置用户密码
            CurrentUser.setLevel(SharedPreferencesUtil.getInt("level", 0));// 设置用户level
            CurrentUser.setLevelPosition(SharedPreferencesUtil.getFloat("user_level_pos", 0));// 设置用户level
            // position
            CurrentUser.setExperience(SharedPreferencesUtil.getInt("user_exp", 0));// 设置用户总经验
            CurrentUser.setLevelBase(SharedPreferencesUtil.getInt("user_level_base", 0));// 设置用户Level
            // Base详情
            CurrentUser.setLevelMax(SharedPreferencesUtil.getInt("user_level_max", 0));// 设置用户Level
            // Max 详情
        } catch (Exception e) {
            // On any read error only the id is reset to ""; values set before the failure stay.
            CurrentUser.setId("");
        }
    }

    /**
     * 获取用户详情
     * @param listener
     * @Title: getDetail
     * @return void 返回类型
     */
    public void getDetail(final CompleteListener listener) {
        CsUserInfo in = new CsUserInfo();
        // The id must be a decimal integer string, because Integer.parseInt throws otherwise, for
        // example on the "" that init sets after a failure.
        in.setRequestUserId(Integer.parseInt(CurrentUser.getId()));
        in.setUserId(CurrentUser.getId());
        in.setSid(CurrentUser.getSessionId());
        UserService.info(in, new ServiceCallback<ScUserInfo>() {

            @Override
            public void onSuccess(ScUserInfo obj) {
            }

        });
    }

}
