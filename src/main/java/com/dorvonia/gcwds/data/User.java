package com.dorvonia.gcwds.data;

import android.text.TextUtils;

import com.dorvonia.gcwds.util.PinYinUtil;

/**
 * 用户资料（好友、陌生人、公共账号），由 UserManager 缓存，UserDao 存入 users 表。
 */
public class User {

	/** 超过一天未刷新的资料视为过期，需要重新从服务器读取 */
	private static final long EXPIRED_TIME = 24L * 60 * 60 * 1000;

	public String id;
	/** 关系："0"未知 "1"好友 "2"公共账号 "3"陌生人 */
	public String relation = "0";
	public String thumbUrl;
	public String portraitUrl;
	/** 召乐号 */
	public String masterId;
	public String hometownProvince = "";
	public String hometownCity = "";
	public String province;
	public String city;
	public String county;
	public String team;
	public String sex;
	/** 0 普通用户，1 公共账号（聊天），2 公共账号（网页） */
	public int isPublic;
	public long updateTime;
	public int isLeader;
	public int level;
	public int age;
	public float levelPosition;
	public int experience;

	private String nickname;
	private String nicknamePinyin;
	private String remarkName;
	private String remarkNamePinyin;
	private String mobile;
	private String birthday;
	private String registrationTime;
	private int levelBase;
	private int levelMax;
	private String levelName;
	private int levelRemain;
	/** null 表示未设置，合并时不覆盖 */
	private Boolean top;
	private boolean changed;

	/**
	 * 显示名：有备注名用备注名，否则用昵称。
	 */
	public String getDisplayName() {
		if (!TextUtils.isEmpty(remarkName)) {
			return remarkName;
		}
		return nickname == null ? "" : nickname;
	}

	/**
	 * 通讯录索引字母：显示名拼音的首字母（A-Z），其他一律为 '#'。
	 */
	public char getHeaderChar() {
		String pinyin = TextUtils.isEmpty(remarkName) ? nicknamePinyin : remarkNamePinyin;
		if (TextUtils.isEmpty(pinyin)) {
			return '#';
		}
		char header = Character.toUpperCase(pinyin.charAt(0));
		if (header < 'A' || header > 'Z') {
			return '#';
		}
		return header;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		setNickname(nickname, TextUtils.isEmpty(nickname) ? "" : PinYinUtil.getPinyin(nickname));
	}

	public void setNickname(String nickname, String pinyin) {
		this.nickname = nickname;
		this.nicknamePinyin = pinyin;
	}

	public String getNicknamePinyin() {
		return nicknamePinyin;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		setRemarkName(remarkName, TextUtils.isEmpty(remarkName) ? "" : PinYinUtil.getPinyin(remarkName));
	}

	public void setRemarkName(String remarkName, String pinyin) {
		this.remarkName = remarkName;
		this.remarkNamePinyin = pinyin;
	}

	public String getRemarkNamePinyin() {
		return remarkNamePinyin;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public String getRelation() {
		return relation;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public int getLeader() {
		return isLeader;
	}

	public void setLeader(int isLeader) {
		this.isLeader = isLeader;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHometownProvince() {
		return hometownProvince;
	}

	public void setHometownProvince(String hometownProvince) {
		this.hometownProvince = hometownProvince == null ? "" : hometownProvince;
	}

	public String getHometownCity() {
		return hometownCity;
	}

	public void setHometownCity(String hometownCity) {
		this.hometownCity = hometownCity == null ? "" : hometownCity;
	}

	public String getRegistrationTime() {
		return registrationTime;
	}

	public void setRegistrationTime(String registrationTime) {
		this.registrationTime = registrationTime;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLevelBase(int levelBase) {
		this.levelBase = levelBase;
	}

	public void setLevelMax(int levelMax) {
		this.levelMax = levelMax;
	}

	public void setLevelPosition(float levelPosition) {
		this.levelPosition = levelPosition;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public void setLevelRemain(int levelRemain) {
		this.levelRemain = levelRemain;
	}

	public boolean isTop() {
		return top != null && top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	/** 置顶标记的数据库值：1 置顶，0 不置顶 */
	public int getTop() {
		return isTop() ? 1 : 0;
	}

	/** 账号类型，即 is_public 的值 */
	public int getType() {
		return isPublic;
	}

	public void setType(int type) {
		this.isPublic = type;
	}

	public boolean isPublicNumber() {
		return isPublic != 0;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() - updateTime > EXPIRED_TIME;
	}

	/**
	 * 把 other 中已设置的资料并入本对象（空值和未知关系不覆盖），有改动时返回 true。
	 */
	public boolean merge(User other) {
		if (other == null || other == this) {
			return false;
		}
		boolean result = false;
		if (other.nickname != null && !other.nickname.equals(nickname)) {
			setNickname(other.nickname, other.nicknamePinyin);
			result = true;
		}
		if (other.remarkName != null && !other.remarkName.equals(remarkName)) {
			setRemarkName(other.remarkName, other.remarkNamePinyin);
			result = true;
		}
		if (!TextUtils.isEmpty(other.relation) && !"0".equals(other.relation)
				&& !other.relation.equals(relation)) {
			relation = other.relation;
			result = true;
		}
		if (other.thumbUrl != null && !other.thumbUrl.equals(thumbUrl)) {
			thumbUrl = other.thumbUrl;
			result = true;
		}
		if (other.portraitUrl != null && !other.portraitUrl.equals(portraitUrl)) {
			portraitUrl = other.portraitUrl;
			result = true;
		}
		if (!TextUtils.isEmpty(other.masterId) && !other.masterId.equals(masterId)) {
			masterId = other.masterId;
			result = true;
		}
		if (!TextUtils.isEmpty(other.hometownProvince) && !other.hometownProvince.equals(hometownProvince)) {
			hometownProvince = other.hometownProvince;
			result = true;
		}
		if (!TextUtils.isEmpty(other.hometownCity) && !other.hometownCity.equals(hometownCity)) {
			hometownCity = other.hometownCity;
			result = true;
		}
		if (other.isPublic != 0 && other.isPublic != isPublic) {
			isPublic = other.isPublic;
			result = true;
		}
		if (other.top != null && other.isTop() != isTop()) {
			top = other.top;
			result = true;
		}
		if (other.updateTime > updateTime) {
			updateTime = other.updateTime;
			result = true;
		}
		// 以下资料不入库，只在内存中合并
		if (other.province != null) province = other.province;
		if (other.city != null) city = other.city;
		if (other.county != null) county = other.county;
		if (other.team != null) team = other.team;
		if (other.sex != null) sex = other.sex;
		if (other.mobile != null) mobile = other.mobile;
		if (other.birthday != null) birthday = other.birthday;
		if (other.registrationTime != null) registrationTime = other.registrationTime;
		if (other.levelName != null) levelName = other.levelName;
		if (other.level != 0) level = other.level;
		if (other.levelBase != 0) levelBase = other.levelBase;
		if (other.levelMax != 0) levelMax = other.levelMax;
		if (other.levelRemain != 0) levelRemain = other.levelRemain;
		if (other.levelPosition != 0) levelPosition = other.levelPosition;
		if (other.experience != 0) experience = other.experience;
		if (other.age != 0) age = other.age;
		if (other.isLeader != 0) isLeader = other.isLeader;
		return result;
	}

	@Override
	public String toString() {
		return "User{id=" + id + ", nickname=" + nickname + ", remarkName=" + remarkName
				+ ", relation=" + relation + ", isPublic=" + isPublic + "}";
	}
}
