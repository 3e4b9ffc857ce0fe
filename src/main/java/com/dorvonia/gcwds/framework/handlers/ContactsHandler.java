/*
 * Relays contact events from the chat SDK to app listeners held by priority in a SparseArray. An
 * inner listener installed on EMContactManager first asks UserManager to check or load the users
 * involved, and dispatches only once that callback answers. Dispatch walks keys in ascending order
 * and stops at the first listener returning true. Any listener exception is logged before the loop
 * moves on to the next listener.
 */
package com.dorvonia.gcwds.framework.handlers;

import android.app.Application;
import android.util.SparseArray;

import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.listener.ContactListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.listener.LoadUserListener;
import com.dorvonia.gcwds.manager.UserManager;

import java.util.List;

public class ContactsHandler {

	/**
	 * Maps priority to listener; lower keys are offered events first, and appending with a used
	 * key replaces the earlier listener.
	 */
	private SparseArray<ContactListener> contactsListeners = new SparseArray<ContactListener>();

	public ContactsHandler(Application app) {
		init();
	}

	private void init() {
		EMContactManager.getInstance().setContactListener(new MyContactListener());
	}
	public void append(int priority, ContactListener listener) {
		contactsListeners.put(priority, listener);
	}
	public void remove(int priority) {
		contactsListeners.remove(priority);
	}

	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactAdded(final List<String> list) {
			// Listeners are told only after checkUser calls back, so the records for the added ids
			// are handled first; an onError callback ends the event with no dispatch.
			UserManager.getInstance().checkUser(list,
					new LoadUserInformationListener() {

						@Override
						public void onSuccess() {
							for (int i = 0; i < contactsListeners.size(); i++) {
								ContactListener listener = contactsListeners
										.get(contactsListeners.keyAt(i));
								try {
									if (listener.onContactAdded(list)) {
										break;
									}
								} catch (Exception e) {
									Console.printStackTrace(e);
								}
							}
						}

						@Override
						public void onError() {

						}

						@Override
						public void onNothing() {
							// An answer of nothing to check still counts as ready, so the same
							// dispatch runs.
							onSuccess();
						}

					});
		}

		@Override
		public void onContactDeleted(final List<String> list) {
			// Same flow as onContactAdded: dispatch waits on checkUser and is dropped if it
			// reports an error.
			UserManager.getInstance().checkUser(list,
					new LoadUserInformationListener() {

						@Override
						public void onSuccess() {
							for (int i = 0; i < contactsListeners.size(); i++) {
								ContactListener listener = contactsListeners
										.get(contactsListeners.keyAt(i));
								try {
									if (listener.onContactDeleted(list)) {
										break;
									}
								} catch (Exception e) {
									Console.printStackTrace(e);
								}
							}
						}

						@Override
						public void onError() {

						}

						@Override
						public void onNothing() {
							onSuccess();
						}

					});

		}

		@Override
		public void onContactInvited(final String userId, final String message) {
			// Invitations resolve a single user with loadUser; the loaded User is not passed on,
			// so listeners get only the id and message.
			UserManager.getInstance().loadUser(userId, new LoadUserListener() {

				@Override
				public void onSuccess(User user) {
					for (int i = 0; i < contactsListeners.size(); i++) {
						ContactListener listener = contactsListeners
								.get(contactsListeners.keyAt(i));
						try {
							if (listener.onContactInvited(userId, message)) {
								break;
							}
						} catch (Exception e) {
							Console.printStackTrace(e);
						}
					}
				}

				@Override
				public void onFail(String id) {
					// A failed load still notifies listeners, passing null since the loop never
					// reads the user.
					onSuccess(null);
				}

			});
		}

		@Override
		public void onContactAgreed(final String userId) {
			// Agreement follows the invitation flow: load the user, then dispatch whether the load
			// succeeded or failed.
			UserManager.getInstance().loadUser(userId, new LoadUserListener() {

				@Override
				public void onSuccess(User user) {
					for (int i = 0; i < contactsListeners.size(); i++) {
						ContactListener listener = contactsListeners
								.get(contactsListeners.keyAt(i));
						try {
							if (listener.onContactAgreed(userId)) {
								break;
							}
						} catch (Exception e) {
							Console.printStackTrace(e);
						}
					}
				}

				@Override
				public void onFail(String id) {
					onSuccess(null);
				}

			});
		}

		@Override
		public void onContactRefused(final String userId) {
			// Refusals are handled the same way, so listeners see a refusal even for a user that
			// could not be loaded.
			UserManager.getInstance().loadUser(userId, new LoadUserListener() {

				@Override
				public void onSuccess(User user) {
					for (int i = 0; i < contactsListeners.size(); i++) {
						ContactListener listener = contactsListeners
								.get(contactsListeners.keyAt(i));
						try {
							if (listener.onContactRefused(userId)) {
								break;
							}
						} catch (Exception e) {
							Console.printStackTrace(e);
						}
					}
				}

				@Override
				public void onFail(String id) {
					onSuccess(null);
				}

			});
		}

	}

}
