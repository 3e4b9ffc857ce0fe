/*
 * Holds the signed-in account as process-wide static state and mirrors most fields into shared
 * preferences, so initialize can restore them after a restart. save copies a server login response
 * into a User, stores it through UserManager, and then sets the mobile, experience and level
 * fields. The level and experience setters also write their value onto the cached User when one is
 * set. Changing the id discards the DBHelper, UserManager and ContactManager singletons, so the
 * next database access opens that account's file. isLogin needs both the flag set by setLogin and
 * DorvoniaMananger.isHXLogined; logout clears the id, password, session and user but leaves the
 * mobile and level values.
 */
package com.dorvonia.gcwds.data;

import android.text.TextUtils;

import com.dorvonia.gcwds.db.DBHelper;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.manager.ContactManager;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.protocol.message.LoginUser;

import java.util.Date;

public class CurrentUser {
    public static final String DEFAULT_ID = "0";
    public static final String TAG = "CurrentUser";

    /**
     * Set only through setLogin and never persisted, so it is false after each process start until
     * a caller sets it.
     */
    private static boolean isLoginDorvonia = false;
    private static String id;
    private static String mobile;
    private static String password;
    private static String sessionId;
    /**
     * Milliseconds when a non-empty session id was last set; zero means no session, which makes
     * isExpired true. It is not persisted, so a restart also reads as expired.
     */
    private static long sessionUpdateTime = 0L;
    private static int level ;
    private static int levelBase ;
    private static int levelMaximum ;
    private static float levelPosition;
    private static int experience;

    /**
     * Cached profile of the signed-in account; the level and experience setters keep it in step
     * with the static fields.
     */
    private static User user;

    private CurrentUser() {
    }

    public static String getId() {
        // An unset or empty id reads as "0", so before any login DBHelper's file name becomes
        // gcwds-0.db.
        return TextUtils.isEmpty(id) ? DEFAULT_ID : id;
    }

    public static long getLongId() {
        // Gives 0 for an empty id or one that does not parse, such as "abc"; the parse failure is
        // only logged.
        long longId = 0L;
        if (!TextUtils.isEmpty(id)) {
            try {
                longId = Long.parseLong(id);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
        }

        return longId;
    }
    public static int getLevelBase() {
        return levelBase;
    }
    public static int getLevelMaximum() {
        return levelMaximum;
    }
    public static int getLevel() {
        return level;
    }

    public static float getLevelPosition() {
        return levelPosition;
    }

    public static String getMobile() {
        return mobile;
    }

    public static String getPassword() {
        Console.d(TAG, "getPassword time is " + System.currentTimeMillis());
        return password;
    }

    public static String getPortraitUrl() {
        return user == null ? "" : user.portraitUrl;
    }

    public static String getThumbUrl() {
        return user == null ? "" : user.thumbUrl;
    }

    public static User getUser() {
        return user;
    }

    public static boolean isLogin() {
        // Both logins must hold; either alone reads as logged out.
        return isLoginHuanXin() && isLoginDorvonia;
    }

    public static boolean isLoginHuanXin() {
        return DorvoniaMananger.getInstance().isHXLogined();
    }

    public static boolean isLoginDorvonia() {
        return isLoginDorvonia;
    }

    /**
     * setId("") runs before the session is cleared, so if an id was set the database and manager
     * singletons are dropped as part of logout.
     */
    public static void logout() {
        CurrentUser.setUser(null);
        CurrentUser.setId("");
        CurrentUser.setPassword("");
        CurrentUser.setSessionId("");
        CurrentUser.setLogin(false);
    }
    public static int getExperience() {
        return experience;
    }

    public static void setExperience(int experience) {
        CurrentUser.experience = experience;
        // Persisted under "user_exp" so that initialize reads it back.
        SharedPreferencesHelper.setInt("user_exp", experience);
        if (user != null) {
            user.setExperience(experience);
        }
    }

    public static void setId(String id) {
        // 换了用户: 下次用到数据库时打开该用户自己的文件(gcwds-<id>.db), 通讯录推荐重新分组
        if (!TextUtils.equals(CurrentUser.id, id)) {
            // TextUtils.equals treats null and "" as different, so even setId("") at start, when
            // id is still null, drops the three singletons.
            DBHelper.dismiss();
            UserManager.dismiss();
            ContactManager.dismiss();
        }
        CurrentUser.id = id;
        // Written even when unchanged; initialize's fallback reads this same key as an int.
        SharedPreferencesHelper.setString("id", id);
    }
    public static void setLevelBase(int levelBase) {
        CurrentUser.levelBase = levelBase;
        SharedPreferencesHelper.setInt("user_level_base", levelBase);
        if (user != null) {
            user.setLevelBase(levelBase);
        }

    }
    public static void setLevelMaximum(int levelMaximum) {
        CurrentUser.levelMaximum = levelMaximum;
        SharedPreferencesHelper.setInt("user_level_max", levelMaximum);
        if (user != null) {
            user.setLevelMax(levelMaximum);
        }

    }
    public static void setLevel(int level) {
        CurrentUser.level = level;
        SharedPreferencesHelper.setInt("user_level", level);
        if (user != null) {
            user.setLevel(level);
        }

    }

    public static void setLevelPosition(float levelPosition) {
        CurrentUser.levelPosition = levelPosition;
        SharedPreferencesHelper.setFloat("user_level_position", levelPosition);
        if (user != null) {
            user.setLevelPosition(levelPosition);
        }
    }

    public static void setLogin(boolean isLogin) {
        CurrentUser.isLoginDorvonia = isLogin;
    }

    public static void setMobile(String mobile) {
        CurrentUser.mobile = mobile;
        SharedPreferencesHelper.setString("mobile", mobile);
    }

    public static void setPassword(String password) {
        Console.d(TAG, "setPassword time is " + System.currentTimeMillis());
        // Null or empty becomes "", otherwise surrounding whitespace is removed; " abc " is kept
        // and persisted as "abc".
        CurrentUser.password = (TextUtils.isEmpty(password)) ? "" : password.trim();
        SharedPreferencesHelper.setString("passwords", CurrentUser.password);
    }

    public static void setUser(User user) {
        CurrentUser.user = user;
    }

    public static String getSessionId() {
        return CurrentUser.sessionId;
    }

    public static boolean isExpired() {
        // 72 × 60 × 60 × 1000 = 259,200,000 ms, i.e. three days. With sessionUpdateTime at 0 the
        // difference is the whole epoch time, so a cleared or never-set session always reads as
        // expired.
        return (System.currentTimeMillis() - sessionUpdateTime > 72L * 60 * 60 * 1000);
    }

    public static void setSessionId(String sessionId) {
        CurrentUser.sessionId = sessionId;
        if (TextUtils.isEmpty(sessionId)) {
            sessionUpdateTime = 0L;
        } else {
            sessionUpdateTime = System.currentTimeMillis();
        }
    }

    public static String getPasswordMd5() {
        return EncryptionUtil.getMD5Str(password);
    }

    /**
     * setId runs first so that, on an account change, the database and managers are reset before
     * the new User is saved into the new account's file.
     */
    public static void save(final LoginUser loginUser) {
        setId(loginUser.id);
        setSessionId(loginUser.sid);

        final User user = new User();
        user.setBirthday(loginUser.birthday);
        user.setCity(loginUser.city);
        user.setCounty(loginUser.county);
        user.setId(loginUser.id);
        user.setMasterId(loginUser.id2);
        user.setLeader(loginUser.is_leader);
        user.setType(0);
        user.setTop(false);
        user.setLevelName(loginUser.level_name);
        user.setLevelRemain(loginUser.level_remain);
        user.setMobile(loginUser.mobile);
        user.setNickname(loginUser.nickname);
        user.setPortraitUrl(loginUser.portrait_url);
        user.setThumbUrl(loginUser.thumb_url);
        user.setProvince(loginUser.province);
        // loginUser.sex must be non-null, since its enum constant name is what gets stored.
        user.setSex(loginUser.sex.name());
        user.setTeam(loginUser.team);
        user.setUpdateTime(new Date().getTime());
        user.setHometownProvince(loginUser.getHometownProvince());
        user.setHometownCity(loginUser.getHometownCity());
        UserManager.getInstance().saveUser(user, true);
        // The cached User is read back from UserManager after saving, so it is the stored copy
        // rather than the object built above.
        CurrentUser.setUser(UserManager.getInstance().getUser(loginUser.id, false));
        CurrentUser.setMobile(loginUser.mobile);
        // These run after setUser, so each value is also written onto the cached User and
        // persisted.
        CurrentUser.setExperience(loginUser.exp);
        CurrentUser.setLevel(loginUser.level);
        CurrentUser.setLevelBase(loginUser.level_base);
        CurrentUser.setLevelMaximum(loginUser.level_max);
        CurrentUser.setLevelPosition(loginUser.level_pos);
    }

    /**
     * Rebuilds state from preferences. Each setter writes the value it just read back to
     * preferences. The User lookup uses the raw id field; with no saved id nothing is looked up
     * (a lookup would start a user download and an automatic login with empty credentials).
     */
    synchronized public static void initialize() {
        try {
            setId(SharedPreferencesHelper.getString("id", ""));
            setMobile(SharedPreferencesHelper.getString("mobile", ""));
            setPassword(SharedPreferencesHelper.getString("passwords", ""));
            setLevel(SharedPreferencesHelper.getInt("user_level", 0));
            setLevelBase(SharedPreferencesHelper.getInt("user_level_base", 0));
            setLevelMaximum(SharedPreferencesHelper.getInt("user_level_max", 0));
            setLevelPosition(SharedPreferencesHelper.getFloat("user_level_position", 0));
            setExperience(SharedPreferencesHelper.getInt("user_exp", 0));
            final User user = TextUtils.isEmpty(id) ? null : UserManager.getInstance().getUser(id);
            setUser(user);
        } catch (Exception e) {
            Console.printStackTrace(e);
            try {
                // If any read above throws, the id is reread as an int preference (0 when absent)
                // and stored as its decimal string. Unlike the main path, the user lookup runs
                // even when this gives "0".
                setId(String.valueOf(SharedPreferencesHelper.getInt("id", 0)));
                final User user = UserManager.getInstance().getUser(id);

                setUser(user);
            } catch (Exception e1) {
                Console.printStackTrace(e1);
            }
        }
    }
}
