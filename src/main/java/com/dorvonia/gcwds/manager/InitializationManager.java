/*
 * Runs application start-up exactly once, inside the constructor of a lazily created singleton.
 * The order is debug-only strict mode and crash handler, storage directories, preferences,
 * settings, chat SDK initialization, then the app's own modules and listeners if the SDK is ready,
 * and finally two background services. getInstance must therefore be called where
 * BaseApplication.getInstance() already returns the application.
 */
package com.dorvonia.gcwds.manager;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.StrictMode;

import com.easemob.chat.EMChat;
import com.easemob.util.EMLog;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.exception.ExceptionHandler;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.listener.ContactGlobalListener;
import com.dorvonia.gcwds.listener.ContactNotificationListener;
import com.dorvonia.gcwds.listener.MessageNotificationListener;
import com.dorvonia.gcwds.service.MoveService;
import com.dorvonia.gcwds.service.PrimaryService;
import com.dorvonia.lib.download.ConnectionGlobalListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Manage the application initialization
 *
 */
public class InitializationManager {
    
    private static final String TAG = "InitializationManager";
    
    private static InitializationManager instance;
    
    /**
     * All start-up work happens here, so calling getInstance again after the first time does
     * nothing more.
     */
    private InitializationManager() {
        initialize();
    }
    
    public static synchronized InitializationManager getInstance() {
        if (instance == null) {
            instance = new InitializationManager();
        }
        return instance;
    }
    
    /**
     * The root is created with mkdirs so its missing parents are made too, while each later
     * directory uses mkdir, which creates only one level and so needs its parent to exist already;
     * the return values are ignored, and any exception stops the remaining directories.
     */
    private void createDirectory() {
        try {
            File fileRoot = new File(Constant.APPLICATION_ROOT);
            if (!fileRoot.exists()) {
                fileRoot.mkdirs();
            }
            File cacheDir = new File(Constant.PATH_CACHE);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            File crashDir = new File(Constant.PATH_EXCEPTION);
            if (!crashDir.exists()) {
                crashDir.mkdir();
            }
            File fileDir = new File(Constant.PATH_FILE);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            File imageDir = new File(Constant.PATH_IMAGE);
            if (!imageDir.exists()) {
                imageDir.mkdir();
            }
            File updateDir = new File(Constant.PATH_UPDATE);
            if (!updateDir.exists()) {
                updateDir.mkdir();
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }
    
    private void initialize() {
        if (Constant.DEBUG) {
            // Strict mode and the crash handler are debug-only; the handler is given its directory
            // before start is called.
            setStrictMode();
            ExceptionHandler exceptionHandler = ExceptionHandler.getInstance();
            exceptionHandler.setDirectory(Constant.PATH_EXCEPTION);
            exceptionHandler.start();
        }
        
        // create custom directories
        createDirectory();
        
        // initialize SharedPreferences
        SharedPreferencesHelper.getInstance();
        
        // initialize Settings
        SettingManager.getInstance();
        
        // initialize Easemob SDK
        boolean hasHuanxinInitialized = SDKManager.getInstance().onInit();
        // Everything in initializeOwn needs the SDK. When onInit returns false those steps are
        // skipped, but MoveService and PrimaryService below still start.
        Console.d(TAG, "HuanXin has initialized ? " + hasHuanxinInitialized);
        
        // The SDK's log mode is set only after onInit has run, and only in debug builds.
        if (Constant.DEBUG) {
            EMLog.setLogMode(EMLog.ELogMode.KLogConsoleFile);
        }
        
        // initialize own modules only if the SDK has initialized
        if (hasHuanxinInitialized) {
            initializeOwn();
        }
        
        BaseApplication.getInstance().startService(new Intent(BaseApplication.getInstance(), MoveService.class));
        BaseApplication.getInstance().startService(new Intent(BaseApplication.getInstance(), PrimaryService.class));
    }
    
    /**
     * CurrentUser is initialized before DorvoniaMananger and the listeners, and every listener is
     * registered before the SDK is told the app is ready.
     */
    private void initializeOwn() {
        // initialize current user
        CurrentUser.initialize();
        
        // initialize my extends manager
        DorvoniaMananger.getInstance();
        
        NotifyManager.getInstance();
        
        // add dorvonia listeners
        DorvoniaMananger.getInstance().addMessageListener(new MessageNotificationListener(), 99);
        // The two contact listeners use different priorities, 1 and 99, since the handler
        // registers and removes them by priority alone.
        DorvoniaMananger.getInstance().addContactsListener(new ContactGlobalListener(), 1);
        DorvoniaMananger.getInstance().addContactsListener(new ContactNotificationListener(), 99);
        DorvoniaMananger.getInstance().addConnectionListener(new ConnectionGlobalListener(), 99);
        
        // initialize Image Loader
        ImageLoaderHelper.getInstance().initializeConfig(BaseApplication.getInstance());
        
        // Called after all listeners are registered, so the SDK marks the app ready only once
        // those listeners are in place.
        EMChat.getInstance().setAppInited();
        
        // Umeng's automatic per-activity duration tracking is switched off, and its debug mode
        // follows the app's DEBUG constant.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(Constant.DEBUG);
        
    }
    
    /**
     * The builder methods used here need API level 11 or later; the method runs only when DEBUG is
     * true.
     */
    @TargetApi(11)
    private void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectCustomSlowCalls()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .penaltyFlashScreen()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());
    }
    
}
