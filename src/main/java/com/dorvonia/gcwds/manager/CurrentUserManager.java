/*
 * Sends profile edits for the signed-in user to the server and, on a successful reply, copies the
 * edited fields into the locally held current user. save fills in the user id and session id, so
 * callers set only the fields they change.
 */
package com.dorvonia.gcwds.manager;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.protocol.message.CsUserEdit;
import com.dorvonia.protocol.message.ScUserEdit;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

public class CurrentUserManager {
	private CurrentUserManager() {
		/* cannot be instantiated */
	}

	/**
	 * Created on first call. The instance holds no state of its own.
	 */
	public static CurrentUserManager getInstance() {
		if (instance == null) {
			instance = new CurrentUserManager();
		}
		return instance;
	}

	private static CurrentUserManager instance;

	/**
	 * 保存用户设置
	 * 
	 * @param userEdit
	 * @param callback
	 */
	public void save(final CsUserEdit userEdit, final CompleteListener callback) {
		// Overwrites any user_id or sid the caller set with the current session values.
		userEdit.user_id = CurrentUser.getId();
		userEdit.sid = CurrentUser.getSessionId();

		UserService.edit(userEdit, new ServiceCallback<ScUserEdit>() {

			public void onFail(String functionName, ProtocolException e, String description) {
				super.onFail(functionName, e, description);
				// The listener receives the exception's message, not the description string.
				callback.onFail(e.getMessage());
			}

			public void onSuccess(ScUserEdit result) {

				if (result.success == 1) {
					// A null or empty string means the field was not edited. For is_leader, values
					// of -2 and below mean unchanged, so -1 is still applied.
					if (userEdit.nickname != null && userEdit.nickname.length() > 0) {

						CurrentUser.getUser().setNickname(userEdit.nickname);
					}

					if (userEdit.team != null && userEdit.team.length() > 0) {

						CurrentUser.getUser().setTeam(userEdit.team);
					}

					if (userEdit.is_leader > -2) {

						CurrentUser.getUser().setLeader(userEdit.is_leader);
					}

					if (userEdit.sex != null) {

						CurrentUser.getUser().setSex(userEdit.sex.toString());
					}

					if (userEdit.birthday != null && userEdit.birthday.length() > 0) {

						CurrentUser.getUser().setBirthday(userEdit.birthday);
					}

					// A successful password change also updates the locally stored password.
					if (userEdit.new_password != null && userEdit.new_password.length() > 0) {

						CurrentUser.setPassword(userEdit.new_password);
					}

					callback.onSuccess();

				} else {
					// A reply with success other than 1 passes the server's error text to the
					// listener, and nothing is copied locally.
					callback.onFail(result.error);
				}
			}

		});
	}

}
