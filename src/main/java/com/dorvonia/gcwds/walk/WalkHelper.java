/*
 * Sends the walking, wallet and red-packet protocol requests for the signed-in user and hands each
 * reply back to the caller. One eagerly created instance is shared. Every method fills a request
 * with the session id and user id read from CurrentUser at call time, passes it to the matching
 * service, and relays onSuccess or onFail to the caller's callback unchanged. The callback may be
 * null, in which case the reply is dropped. No state is kept between calls, so the methods can be
 * used in any order.
 */
package com.dorvonia.gcwds.walk;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.protocol.message.CsRedPacketStatus;
import com.dorvonia.protocol.message.CsWalkStatus;
import com.dorvonia.protocol.message.CsWalkSync;
import com.dorvonia.protocol.message.CsWalkTask;
import com.dorvonia.protocol.message.CsWalletStatus;
import com.dorvonia.protocol.message.ScRedPacketStatus;
import com.dorvonia.protocol.message.ScWalkStatus;
import com.dorvonia.protocol.message.ScWalkSync;
import com.dorvonia.protocol.message.ScWalkTask;
import com.dorvonia.protocol.message.ScWalletStatus;
import com.dorvonia.protocol.service.RedPacketService;
import com.dorvonia.protocol.service.WalkService;
import com.dorvonia.protocol.service.WalletService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * @Title: WalkHelper.java
 * @Description: invoke task, step, steps sync protocol functions
 */
public class WalkHelper {
    public static final String TAG = "WalkHelper";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static WalkHelper instance = new WalkHelper();

    /**
     * Private so the shared instance is the only one.
     */
    private WalkHelper() {
    }

    public static WalkHelper getInstance() {
        return instance;
    }

    /**
     * @Description: get wallet status
     */
    public void getWalletStatus(final ServiceCallback<ScWalletStatus> callback) {
        // The request carries only the session and user ids, so the reply is for the current user.
        CsWalletStatus request = new CsWalletStatus();
        request.setSid(CurrentUser.getSessionId());
        request.setUserId(CurrentUser.getLongId());

        // The anonymous callback only adds a null check, and results pass through untouched.
        WalletService.status(request, new ServiceCallback<ScWalletStatus>() {
            @Override
            public void onSuccess(ScWalletStatus status) {
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String error) {
                if (callback != null) {
                    callback.onFail(url, e, error);
                }
            }
        });
    }

    /**
     * @Description: query walk data or status
     */
    public void getWalkStatus(String date, final ServiceCallback<ScWalkStatus> callback) {
        CsWalkStatus request = new CsWalkStatus();
        request.setSid(CurrentUser.getSessionId());
        request.setUserId(CurrentUser.getLongId());
        // The date string is forwarded as given, without parsing or checking.
        request.setDate(date);
        WalkService.status(request, new ServiceCallback<ScWalkStatus>() {
            @Override
            public void onSuccess(ScWalkStatus status) {
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String error) {
                if (callback != null) {
                    callback.onFail(url, e, error);
                }
            }
        });
    }

    /**
     * @Description: get walk task info
     */
    public void getWalkTask(final ServiceCallback<ScWalkTask> callback) {
        CsWalkTask request = new CsWalkTask();
        request.setSid(CurrentUser.getSessionId());
        request.setUserId(CurrentUser.getLongId());

        WalkService.task(request, new ServiceCallback<ScWalkTask>() {
            @Override
            public void onSuccess(ScWalkTask task) {
                if (callback != null) {
                    callback.onSuccess(task);
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String error) {
                if (callback != null) {
                    callback.onFail(url, e, error);
                }
            }
        });
    }

    /**
     * @Description: synchronize steps
     */
    public void SyncWalkSteps(String date, int steps, final ServiceCallback<ScWalkSync> callback) {
        // The steps total and date are copied into the request unchecked, so a zero or negative
        // count is sent as it is.
        CsWalkSync request = new CsWalkSync();
        request.setDate(date);
        request.setSteps(steps);
        request.setSid(CurrentUser.getSessionId());
        request.setUserId(CurrentUser.getLongId());

        // The caller receives the service's reply to the sync, not the local count.
        WalkService.sync(request, new ServiceCallback<ScWalkSync>() {
            @Override
            public void onSuccess(ScWalkSync sync) {
                if (callback != null) {
                    callback.onSuccess(sync);
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String error) {
                if (callback != null) {
                    callback.onFail(url, e, error);
                }
            }
        });
    }

    public void getRedpacketInfo(String redpacketId, final ServiceCallback<ScRedPacketStatus> callback) {
        CsRedPacketStatus request = new CsRedPacketStatus();
        request.setSid(CurrentUser.getSessionId());
        request.setUserId(CurrentUser.getLongId());
        // The red-packet id is forwarded unchecked.
        request.setId(redpacketId);
        // Only this method guards the service call. An exception thrown while sending is logged
        // and swallowed, and the callback then gets neither onSuccess nor onFail.
        try {
            RedPacketService.status(request, new ServiceCallback<ScRedPacketStatus>() {
                @Override
                public void onSuccess(ScRedPacketStatus status) {
                    if (callback != null) {
                        callback.onSuccess(status);
                    }
                }

                @Override
                public void onFail(String url, ProtocolException e, String error) {
                    if (callback != null) {
                        callback.onFail(url, e, error);
                    }
                }
            });
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }
}
