package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.manager.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Add a contact — find a user by number and open the profile; invite by WeChat or QQ with their own invite text. */
@RunWith(AppTestRunner.class)
public class AddContactJobTest {
	/** The invite text the share dialog hands to WeChat or QQ. */
	private static String summary(Dialog dialog, String helperField) throws Exception {
		Field f = dialog.getClass().getDeclaredField(helperField);
		f.setAccessible(true);
		Object helper = f.get(dialog);
		Field s = helper.getClass().getDeclaredField("summary");
		s.setAccessible(true);
		return (String) s.get(helper);
	}

	@Test
	public void findByNumberAndInvite() throws Exception {
		Accounts.loggedIn("13600000401");
		Peer lia = new Peer("13600000402", "Lia");
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();

		add.findViewById(R.id.layout_wechat).performClick();
		Ui.waitUntil("WeChat share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog wechat = ShadowDialog.getLatestDialog();
		assertEquals("U0401邀请你一起跳广场舞", summary(wechat, "wechatHelper"));
		wechat.findViewById(R.id.tv_friend).performClick();
		wechat.dismiss();

		add.findViewById(R.id.layout_qq).performClick();
		Ui.waitUntil("QQ share dialog", () -> ShadowDialog.getLatestDialog() != wechat);
		assertTrue(summary(ShadowDialog.getLatestDialog(), "qqHelper").startsWith("U0401邀请你一起跳广场舞，注册时填写邀请人编号"));

		EditText search = add.findViewById(R.id.et_search_content);
		search.setText("13600000499");
		add.findViewById(R.id.button_search).performClick();
		Ui.waitUntil("not found", () -> "没有找到该用户".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(add).getNextStartedActivity());

		search.setText("13600000402");
		add.findViewById(R.id.button_search).performClick();
		Ui.waitUntil("profile opened", () -> shadowOf(add).peekNextStartedActivity() != null);
		Intent profile = shadowOf(add).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(lia.id, profile.getStringExtra("user_id"));
	}

	/** A WeChat invite whose text has not come yet (the prefetch failed): the dialog opens once the text arrives. */
	@Test
	public void inviteTextNotFetchedYet() throws Exception {
		Accounts.loggedIn("13600000403");
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		Field cached = ShareHelper.class.getDeclaredField("wechatFriendInvite");
		cached.setAccessible(true);
		Ui.waitUntil("prefetch done", () -> {
			try {
				return cached.get(ShareHelper.getInstance()) != null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		cached.set(ShareHelper.getInstance(), null);
		add.findViewById(R.id.layout_wechat).performClick();
		Ui.waitUntil("WeChat share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(CurrentUser.getUser().getNickname() + "邀请你一起跳广场舞", summary(ShadowDialog.getLatestDialog(), "wechatHelper"));
	}
}
