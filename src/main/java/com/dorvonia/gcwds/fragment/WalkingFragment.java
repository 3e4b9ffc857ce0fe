/*
 * Shows today's walking progress (a step ring, distance, calories and earnings) plus a list of
 * walk tasks, and can pop up a red packet dialog. Live step changes arrive through a listener on
 * the shared WalkCounter. Each resume, and each "cmd.task_sync" command, asks the server for
 * today's status and the task list. A successful status overwrites the per-step distance and
 * calorie factors (also saved in shared preferences) and merges the server's step count with the
 * local one; a failed status falls back to the local count. A successful task reply is cached to a
 * file that is read back when a later request fails; every view change is posted through
 * runOnUiThread.
 */
package com.dorvonia.gcwds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.DanceRecordActivity;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.activity.WelcomeActivity;
import com.dorvonia.gcwds.adapter.WalkTaskAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogRedPacket;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.helper.DateFormatHelper;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.helper.SerializeHelper;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.sensor.MoveListener;
import com.dorvonia.gcwds.sensor.WalkCounter;
import com.dorvonia.gcwds.walk.WalkHelper;
import com.dorvonia.gcwds.widget.RoundProgressBar;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.RedPacket;
import com.dorvonia.protocol.message.ScWalkStatus;
import com.dorvonia.protocol.message.ScWalkTask;
import com.dorvonia.protocol.message.WalkTask;
import com.dorvonia.protocol.message.WalkTaskStatus;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WalkingFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "WalkingFragment";
	/**
	 * The host comes from the "gcwds.server" system property when set, otherwise a built-in
	 * default; the path after it is fixed.
	 */
	public static final String WALK_RANK_URL = System.getProperty("gcwds.server", "http://pc.example") + "/jump?url=walk/rank";
	/**
	 * Both keys are read in onAttach and rewritten only when the server reports a different
	 * factor.
	 */
	public static final String SHARED_KEY_STEP_TO_KILOMETER = "step_to_kilometer";
	public static final String SHARED_KEY_STEP_TO_CALORIES = "step_to_calories";
	private TextView tvKilometer, tvCalories, tvTodayEarns;
	private ListView lvTaskList;
	private RoundProgressBar roundBar;
	private WalkTaskAdapter adapter;
	private DialogRedPacket dialog;
	private List<WalkTask> taskList = new ArrayList<WalkTask>();
	/**
	 * Assigned in onAttach; holds the last task reply whose success flag was set, serialized by
	 * SerializeHelper.
	 */
	private String cachePath;
	/**
	 * Kilometers per step; multiplied by the step count for the distance text.
	 */
	private float singleStepKm;
	private float singleStepCr;
	/**
	 * The progress denominator, replaced by the server goal on each successful status; onMove and
	 * initByLocal use whatever value it holds at the time.
	 */
	private float goal = 10000;
	/**
	 * Number of tasks whose status is pending, recounted from zero on each non-empty task reply.
	 */
	private int unReadCount = 0;
	private RelativeLayout rlErrorItem;
	private TextView tvConnectError;
	private LinearLayout llHealthCalendar;
	private LinearLayout llRankingList;
	/**
	 * Either the last successful reply or, after a failure, the one read from the cache file.
	 */
	private ScWalkTask scWalkTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_walking, container, false);
		WalkCounter instance = WalkCounter.getInstance();
		// Each step change redraws the ring and the distance and calorie texts on the UI thread
		// from the current goal and factors.
		instance.setMoveListener(new MoveListener() {
			@Override
			public void onMove(final int step) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						roundBar.setContent(String.valueOf(step));
						// goal is a float, so this divides as a float: 2500 steps with a goal of
						// 10000 gives 0.25, so progress is 25.0.
						float progress = (step / goal) * 100;
						roundBar.setProgress(progress);
						roundBar.setFinalSteps((int) goal);
						// With the default factor 0.000773, 10000 steps gives 7.73, shown as
						// "7.7".
						tvKilometer.setText(String.format("%.1f", (step * singleStepKm)));
						tvCalories.setText(String.format("%.1f", (step * singleStepCr)));
					}
				});
			}
		});
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// One fixed file in the app cache directory, so each successful reply overwrites the
		// previous one.
		cachePath = getActivity().getCacheDir().getAbsolutePath() + File.separator + "walkTaskList" + ".file";
		// These defaults hold until a successful status supplies server values; with 0.0345, 10000
		// steps shows "345.0" calories.
		singleStepKm = SharedPreferencesHelper.getFloat(SHARED_KEY_STEP_TO_KILOMETER, 0.000773f);
		singleStepCr = SharedPreferencesHelper.getFloat(SHARED_KEY_STEP_TO_CALORIES, 0.0345f);
		// A task sync command from the server reloads status and tasks
		DorvoniaMananger.getInstance().addCmdMessageListener(new MessageListener() {
			@Override
			public boolean onNewMessage(String msgId, String fromId, EMMessage message) {
				Console.d(TAG, "receive cmd " + message);
				// The cast assumes every message delivered to this listener carries a command
				// body.
				CmdMessageBody cmdMessageBody = (CmdMessageBody) message.getBody();
				String action = cmdMessageBody.action;
				// The action match ignores case. Any other command is passed over, and so is this
				// one once the fragment is detached: the listener stays until the next attach
				// replaces it.
				if ("cmd.task_sync".equalsIgnoreCase(action) && isAdded()) {
					initWalkStatus();
					initWalkTask();
				}
				return false;
			}

			@Override
			public boolean onDeliveryAckMessage(String msgId, String fromId) {
				return false;
			}

			@Override
			public boolean onAckMessage(String msgId, String fromId) {
				return false;
			}
		}, 11);
	}

	private void initWalkStatus() {
		try {
			// Today's date from the device clock, in yyyy-MM-dd form, selects which day's status
			// the server returns.
			String currentDate = DateFormatHelper.formatData("yyyy-MM-dd", System.currentTimeMillis());
			Console.d(TAG, "currentDate is" + currentDate);
			WalkHelper.getInstance().getWalkStatus(currentDate, new ServiceCallback<ScWalkStatus>() {
				@Override
				public void onSuccess(final ScWalkStatus walkStatus) {
					Console.d(TAG, "walkStatus is" + walkStatus);
					if (walkStatus.success) {
						// Exact float comparison; the preference is written only when the value
						// changes, so repeated equal replies cause no writes.
						if (singleStepKm != walkStatus.getStepDistance()) {
							singleStepKm = walkStatus.getStepDistance();
							SharedPreferencesHelper.setFloat(SHARED_KEY_STEP_TO_KILOMETER, walkStatus.getStepDistance());
						}
						if (singleStepCr != walkStatus.getStepEnergy()) {
							singleStepCr = walkStatus.getStepEnergy();
							SharedPreferencesHelper.setFloat(SHARED_KEY_STEP_TO_CALORIES, walkStatus.getStepEnergy());
						}
						Console.d(TAG, "singleStepKm is " + singleStepKm);
						Console.d(TAG, "singleStepCr is " + singleStepCr);
						Console.d(TAG, "walkStatus.getStepEnergy() is " + walkStatus.getStepEnergy());
						Console.d(TAG, "walkStatus.getStepDistance() is " + walkStatus.getStepDistance());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								float steps = walkStatus.getSteps();
								// The larger of the server and local counts wins: server 3200 and
								// local 3500 shows 3500; server 4000 and local 3500 shows 4000.
								if (steps < WalkCounter.getInstance().getCount())
									steps = WalkCounter.getInstance().getCount();
								// The chosen count is written back into the shared counter.
								WalkCounter.getInstance().setCount((int) steps);
								// The goal is set before progress is computed so the ring uses the
								// server's goal rather than the previous one.
								goal = walkStatus.getGoal();
								float progress = (steps / goal) * 100;
								Console.d(TAG, "progress is " + progress);
								roundBar.setProgress(progress);
								roundBar.setFinalSteps(walkStatus.getGoal());
								// %.0f prints the float count with no decimals, matching the
								// integer text that onMove shows.
								roundBar.setContent(String.format("%.0f", steps));
								tvTodayEarns.setText(String.format("%.2f", walkStatus.getSubtotal()));

								tvKilometer.setText(String.format("%.1f", (singleStepKm * steps)));
								tvCalories.setText(String.format("%.1f", (singleStepCr * steps)));
							}
						});
					} else {
						// A reply with success unset is handled the same way as a failed request.
						initByLocal();
					}
				}

				@Override
				public void onFail(String method, ProtocolException e, String result) {
					super.onFail(method, e, result);
					Console.d(TAG, "fail!");
					initByLocal();
				}

			});
		} catch (Exception e) {
			// Errors thrown while the request is built are only logged; the views keep their
			// previous values.
			Console.printStackTrace(e);
		}
	}

	private void initWalkTask() {
		try {
			WalkHelper.getInstance().getWalkTask(new ServiceCallback<ScWalkTask>() {
				@Override
				public void onSuccess(ScWalkTask scTask) {
					Console.d(TAG, "success, WalkTask is " + scTask);
					if (scTask.success) {
						// The reply is cached before the list is checked, so a successful reply
						// with no tasks is still saved.
						scWalkTask = scTask;
						SerializeHelper.set(scWalkTask, cachePath);
						final RedPacket redPacket = scTask.getRedPacket();
						final float minWithdraw = scTask.getMinWithdraw();
						taskList = scTask.getTasks();
						Console.d(TAG, "taskList is " + String.valueOf(taskList));
						// With an empty list nothing further happens: the list, adapter and badge
						// keep their old state and no red packet dialog opens.
						if (!taskList.isEmpty()) {
							unReadCount = 0;
							for (int i = 0; i < taskList.size(); i++) {
								if (taskList.get(i).getStatus().equals(WalkTaskStatus.pending)) {
									unReadCount++;
								}
							}
							Console.d(TAG, "unReadCount is " + unReadCount);
							// The adapter is built here on the callback's thread and only attached
							// to the list inside the posted runnable.
							adapter = new WalkTaskAdapter(getActivity(), taskList, R.layout.item_walk_task, minWithdraw);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Activity currentActivity = getActivity();
									// The pending count reaches the badge only when the host is
									// MainActivity or WelcomeActivity; any other host gets no
									// update.
									if (currentActivity instanceof MainActivity) {
										((MainActivity) currentActivity).updateUnreceiveRedpacket(unReadCount);
									} else if (currentActivity instanceof WelcomeActivity) {
										((WelcomeActivity) currentActivity).updateUnReceiveRedpacket(unReadCount);
									}
									if (taskList.isEmpty()) {
										lvTaskList.setVisibility(View.GONE);
									} else {
										lvTaskList.setVisibility(View.VISIBLE);
									}
									lvTaskList.setAdapter(adapter);
									if (redPacket != null) {
										Console.d(TAG, "redPacket is " + String.valueOf(redPacket));
										// The first red packet creates a dialog; later ones
										// replace it only when the old one is no longer showing,
										// so a packet that arrives while a dialog is open is not
										// shown.
										if (dialog == null) {
											dialog = new DialogRedPacket(getActivity(), redPacket.getId(), redPacket.getDescription(),
													minWithdraw);
											dialog.setCanceledOnTouchOutside(false);
											dialog.show();
										} else if (!dialog.isShowing()) {
											dialog.dismiss();
											dialog = new DialogRedPacket(getActivity(), redPacket.getId(), redPacket.getDescription(),
													minWithdraw);
											dialog.setCanceledOnTouchOutside(false);
											dialog.show();
										}
									}
								}
							});
						}
					}
				}

				@Override
				public void onFail(String method, ProtocolException e, String result) {
					// On failure the last cached reply is read back; the badge and red packet
					// steps are skipped on this path.
					scWalkTask = (ScWalkTask) SerializeHelper.get(cachePath);
					Console.d(TAG, "fail! scWalkTask is " + String.valueOf(scWalkTask));
					// When nothing is read back, the list stays as it was.
					if (scWalkTask != null) {
						taskList = scWalkTask.getTasks();
						adapter = new WalkTaskAdapter(getActivity(), taskList, R.layout.item_walk_task, scWalkTask.getMinWithdraw());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (taskList.isEmpty()) {
									lvTaskList.setVisibility(View.GONE);
								} else {
									lvTaskList.setVisibility(View.VISIBLE);
								}
								lvTaskList.setAdapter(adapter);
							}
						});
					}
				}
			});
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/**
	 * Must run before any posted runnable touches these fields; onCreateView calls it before
	 * returning the view.
	 */
	private void initView(View view) {
		roundBar = (RoundProgressBar) view.findViewById(R.id.rp_steps);
		llHealthCalendar = (LinearLayout) view.findViewById(R.id.ll_health_calendar);
		llHealthCalendar.setOnClickListener(this);
		llRankingList = (LinearLayout) view.findViewById(R.id.ll_ranking_list);
		llRankingList.setOnClickListener(this);
		tvKilometer = (TextView) view.findViewById(R.id.tv_kilometer);
		tvCalories = (TextView) view.findViewById(R.id.tv_calories);
		tvTodayEarns = (TextView) view.findViewById(R.id.tv_today_earns);
		lvTaskList = (ListView) view.findViewById(R.id.lv_today_tasks);
		rlErrorItem = (RelativeLayout) view.findViewById(R.id.rl_error_item);
		tvConnectError = (TextView) view.findViewById(R.id.tv_connect_errormsg);
	}

	private void initByLocal() {
		// Without server data, the distance and calories come from the local count and the stored
		// factors.
		final int step = (int) WalkCounter.getInstance().getCount();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				roundBar.setContent(String.valueOf(step));
				float progress = (step / goal) * 100;
				roundBar.setProgress(progress);
				roundBar.setFinalSteps((int) goal);
				tvKilometer.setText(String.format("%.1f", (step * singleStepKm)));
				tvCalories.setText(String.format("%.1f", (step * singleStepCr)));
				// Earnings come only from the server, so a placeholder is shown.
				tvTodayEarns.setText("--");
			}
		});
	}

	/**
	 * Both requests go out on every resume; the error banner shows connectivity as of this call
	 * and is not refreshed when the network changes later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initWalkStatus();
		initWalkTask();
		if (NetworkHelper.isNetworkConnected()) {
			hideError();
		} else {
			showError();
		}
	}

	private void showError() {
		// Posted through the host activity, so it needs the fragment to be attached when called.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rlErrorItem.setVisibility(View.VISIBLE);
				tvConnectError.setText(R.string.can_not_connect_network);
			}
		});
	}

	private void hideError() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rlErrorItem.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the two clickable layouts bound in initView.
		if (llHealthCalendar == view) {
			MobclickAgent.onEvent(getActivity(), "walk_open_calendar");
			// The health calendar needs a logged-in user; otherwise the login screen opens and the
			// host activity closes.
			if (!CurrentUser.isLogin()) {
				goToLoginActivity();
			} else {
				getActivity().startActivity(new Intent(getActivity(), DanceRecordActivity.class));
			}
		} else if (llRankingList == view) {
			// The ranking page opens in WebViewActivity, which receives the address under the
			// "bundle_url" extra; with no network a toast is shown instead.
			if (NetworkHelper.isNetworkConnected()) {
				MobclickAgent.onEvent(getActivity(), "walk_open_rank_list");
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("bundle_url", WALK_RANK_URL);
				getActivity().startActivity(intent);
			} else {
				UserToast.show(R.string.network_unavailable);
			}
		}
	}

	private void goToLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		// Login is started first; the host is finished only if the fragment is still attached.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
