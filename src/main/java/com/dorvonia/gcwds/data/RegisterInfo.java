package com.dorvonia.gcwds.data;

import android.text.TextUtils;

import com.dorvonia.protocol.message.Sex;

import java.io.File;
import java.io.Serializable;

/**
 * 注册三步之间传递的资料（intent 的 register_info）。
 */
public class RegisterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String inviteNumber;
	private Sex sex;
	private String birthday;
	private String phoneNumber;
	private String password;
	/** 头像图片的本地路径 */
	private String avatarPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInviteNumber() {
		return inviteNumber;
	}

	public void setInviteNumber(String inviteNumber) {
		this.inviteNumber = inviteNumber;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	/** 头像文件，未选头像时为 null */
	public File getAvatarUri() {
		return TextUtils.isEmpty(avatarPath) ? null : new File(avatarPath);
	}
}
