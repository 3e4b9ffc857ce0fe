/*
 * Static client entry points for a guessing game: each method builds a fixed relative path under
 * game/, then passes it, the caller's request message and the matching response class to the
 * inherited request method along with the callback. No method keeps state or checks its arguments,
 * so the message and callback reach request as given. Nothing here ties one call to another, so
 * any order the game needs between calls is not checked in this class.
 */
package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsGameGuess;
import com.dorvonia.protocol.message.CsGameGuessAcceptInvitation;
import com.dorvonia.protocol.message.CsGameGuessAnswer;
import com.dorvonia.protocol.message.CsGameGuessBeingInvited;
import com.dorvonia.protocol.message.CsGameGuessCancel;
import com.dorvonia.protocol.message.CsGameGuessCancelInvite;
import com.dorvonia.protocol.message.CsGameGuessChoose;
import com.dorvonia.protocol.message.CsGameGuessInvite;
import com.dorvonia.protocol.message.CsGameGuessLeave;
import com.dorvonia.protocol.message.CsGameGuessQuestionCategory;
import com.dorvonia.protocol.message.CsGameGuessQuickStart;
import com.dorvonia.protocol.message.CsGameGuessReady;
import com.dorvonia.protocol.message.CsGameGuessRefuseInvitation;
import com.dorvonia.protocol.message.CsGameGuessReward;
import com.dorvonia.protocol.message.CsGameGuessRooms;
import com.dorvonia.protocol.message.CsGameGuessStatus;
import com.dorvonia.protocol.message.ScGameGuess;
import com.dorvonia.protocol.message.ScGameGuessAcceptInvitation;
import com.dorvonia.protocol.message.ScGameGuessAnswer;
import com.dorvonia.protocol.message.ScGameGuessBeingInvited;
import com.dorvonia.protocol.message.ScGameGuessCancel;
import com.dorvonia.protocol.message.ScGameGuessCancelInvite;
import com.dorvonia.protocol.message.ScGameGuessChoose;
import com.dorvonia.protocol.message.ScGameGuessInvite;
import com.dorvonia.protocol.message.ScGameGuessLeave;
import com.dorvonia.protocol.message.ScGameGuessQuestionCategory;
import com.dorvonia.protocol.message.ScGameGuessQuickStart;
import com.dorvonia.protocol.message.ScGameGuessReady;
import com.dorvonia.protocol.message.ScGameGuessRefuseInvitation;
import com.dorvonia.protocol.message.ScGameGuessReward;
import com.dorvonia.protocol.message.ScGameGuessRooms;
import com.dorvonia.protocol.message.ScGameGuessStatus;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Instances are never needed: request is called from static methods without a receiver, so it is a
 * static member inherited from BaseProtocolService.
 */
public class GameService extends BaseProtocolService {

    /**
     * Empty public constructor; it adds no state, since every operation here is static.
     */
    public GameService() {
    }

    /**
     * The only path without an underscore suffix: it targets the bare game/guess, while every
     * other method here appends one to it.
     */
    public static void guess(CsGameGuess in, ServiceCallback<ScGameGuess> callback) {
        StringBuilder sb = new StringBuilder();
        // The builder holds one literal, so url is always exactly that string; it is relative,
        // with no leading slash.
        String url = sb.append("game/guess").toString();
        // The class argument names the reply type and pairs with the callback's type parameter;
        // when adding a method, change the path, this class and the callback type together.
        request(url, in, ScGameGuess.class, callback);
    }

    /**
     * 快速开始
     */
    public static void guessQuickStart(CsGameGuessQuickStart in, ServiceCallback<ScGameGuessQuickStart> callback) {
        StringBuilder sb = new StringBuilder();
        // Each suffix is the method name after guess, in snake case: guessQuickStart gives
        // game/guess_quick_start.
        String url = sb.append("game/guess_quick_start").toString();
        request(url, in, ScGameGuessQuickStart.class, callback);
    }

    /**
     * 获取问题分类
     */
    public static void guessQuestionCategory(CsGameGuessQuestionCategory in, ServiceCallback<ScGameGuessQuestionCategory> callback) {
        StringBuilder sb = new StringBuilder();
        // The message class and the reply class share the QuestionCategory stem, as the Cs and Sc
        // pair does in every method here.
        String url = sb.append("game/guess_question_category").toString();
        request(url, in, ScGameGuessQuestionCategory.class, callback);
    }

    /**
     * 准备
     */
    public static void guessReady(CsGameGuessReady in, ServiceCallback<ScGameGuessReady> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_ready").toString();
        // Ready, cancel, choose and answer each use their own path and none calls another, so a
        // sequence such as choose then answer is made by the caller issuing separate requests.
        request(url, in, ScGameGuessReady.class, callback);
    }

    /**
     * 取消
     */
    public static void guessCancel(CsGameGuessCancel in, ServiceCallback<ScGameGuessCancel> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_cancel").toString();
        // game/guess_cancel is a prefix of game/guess_cancel_invite used by guessCancelInvite;
        // editing one string does not affect the other.
        request(url, in, ScGameGuessCancel.class, callback);
    }

    /**
     * 选择
     */
    public static void guessChoose(CsGameGuessChoose in, ServiceCallback<ScGameGuessChoose> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_choose").toString();
        request(url, in, ScGameGuessChoose.class, callback);
    }

    /**
     * 答案
     */
    public static void guessAnswer(CsGameGuessAnswer in, ServiceCallback<ScGameGuessAnswer> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_answer").toString();
        request(url, in, ScGameGuessAnswer.class, callback);
    }

    /**
     * 游戏状态
     */
    public static void guessStatus(CsGameGuessStatus in, ServiceCallback<ScGameGuessStatus> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_status").toString();
        // No null check on in or callback: both go straight to request, so null handling depends
        // on BaseProtocolService.
        request(url, in, ScGameGuessStatus.class, callback);
    }

    /**
     * 奖励
     */
    public static void guessReward(CsGameGuessReward in, ServiceCallback<ScGameGuessReward> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_reward").toString();
        request(url, in, ScGameGuessReward.class, callback);
    }

    /**
     * 离开
     */
    public static void guessLeave(CsGameGuessLeave in, ServiceCallback<ScGameGuessLeave> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_leave").toString();
        request(url, in, ScGameGuessLeave.class, callback);
    }

    /**
     * 大厅房间
     */
    public static void guessRooms(CsGameGuessRooms in, ServiceCallback<ScGameGuessRooms> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_rooms").toString();
        // Rooms, invite, cancel invite, being invited, accept and refuse all share the game/guess_
        // prefix, so the lobby calls sit under the same game/ path as play.
        request(url, in, ScGameGuessRooms.class, callback);
    }

    /**
     * 大厅邀请
     */
    public static void guessInvite(CsGameGuessInvite in, ServiceCallback<ScGameGuessInvite> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_invite").toString();
        request(url, in, ScGameGuessInvite.class, callback);
    }

    /**
     * 取消大厅邀请
     */
    public static void guessCancelInvite(CsGameGuessCancelInvite in, ServiceCallback<ScGameGuessCancelInvite> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_cancel_invite").toString();
        // The reply class here is ScGameGuessCancelInvite, not ScGameGuessCancel, even though both
        // paths start with guess_cancel.
        request(url, in, ScGameGuessCancelInvite.class, callback);
    }

    /**
     * 被邀请时可以查看的邀请信息
     */
    public static void guessBeingInvited(CsGameGuessBeingInvited in, ServiceCallback<ScGameGuessBeingInvited> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_being_invited").toString();
        // guessBeingInvited maps to guess_being_invited by the same snake case rule as
        // guessQuickStart.
        request(url, in, ScGameGuessBeingInvited.class, callback);
    }

    /**
     * 接受邀请
     */
    public static void guessAcceptInvitation(CsGameGuessAcceptInvitation in, ServiceCallback<ScGameGuessAcceptInvitation> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_accept_invitation").toString();
        // Accept and refuse are separate paths rather than one path with a flag, so each carries
        // its own request and reply class.
        request(url, in, ScGameGuessAcceptInvitation.class, callback);
    }

    /**
     * 拒绝邀请
     */
    public static void guessRefuseInvitation(CsGameGuessRefuseInvitation in, ServiceCallback<ScGameGuessRefuseInvitation> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("game/guess_refuse_invitation").toString();
        // A new endpoint follows the same three lines: build the path literal, then call request
        // with the message, reply class and callback.
        request(url, in, ScGameGuessRefuseInvitation.class, callback);
    }
}
