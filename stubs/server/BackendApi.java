/*
 * The backend's stand-in, for running and testing the app on one machine: the service methods the
 * app posts to https://pc.example/<prefix>/<method in snake_case>. Each takes the form fields
 * Result.toRequestParam sends and answers the JSON its Sc class parses (boolean flags as JSON
 * true/false, int flags as numbers, enum names as declared).
 */
package server;

import static server.BackendServer.obj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import server.BackendServer.Part;
import server.BackendServer.Req;
import server.BackendStore.Article;
import server.BackendStore.Bargain;
import server.BackendStore.Category;
import server.BackendStore.Image;
import server.BackendStore.Order;
import server.BackendStore.Pending;
import server.BackendStore.Post;
import server.BackendStore.Release;
import server.BackendStore.User;
import server.BackendStore.Video;

/** One method per path; call returns null for a path that is not a service method. */
public class BackendApi {
	private static final String RELOGIN = "登录已失效，请重新登录";
	private final BackendStore store;

	BackendApi(BackendStore store) {
		this.store = store;
	}

	Map<String, Object> call(Req r) {
		switch (r.path) {
		case "login/submit": return login(r);
		case "register/sendcode": return registerSendcode(r);
		case "register/submit": return registerSubmit(r);
		case "register/pre_submit": return registerPreSubmit(r);
		case "register/resend_code": return registerResendCode(r);
		case "register/submit3": return registerSubmit3(r);
		case "forget/authcode": return forgetAuthcode(r);
		case "forget/submit": return forgetSubmit(r);
		case "user/sync_hx": return userSyncHx(r);
		case "user/info": return userInfo(r);
		case "user/edit": return userEdit(r);
		case "user/geo": return userGeo(r);
		case "user/msg": return userMsg(r);
		case "user/search": return userSearch(r);
		case "user/nearby": return userNearby(r);
		case "user/signin": return userSignin(r);
		case "users/info": return usersInfo(r);
		case "users/mobile": return usersMobile(r);
		case "friend/invite": return friendInvite(r);
		case "friend/name2": return friendName2(r);
		case "image/upload": return imageUpload(r);
		case "mood/create": return moodCreate(r);
		case "interest/create": return interestCreate(r);
		case "interest/my_category": return interestMyCategory(r);
		case "message/history": return messageHistory(r);
		case "portrait/upload": return portraitUpload(r);
		case "version/check": return versionCheck(r);
		case "video/server": return videoServer(r);
		case "video/resolve": return videoResolve(r);
		case "walk/status": return walkStatus(r);
		case "walk/task": return walkTask(r);
		case "walk/sync": return walkSync(r);
		case "wallet/status": return walletStatus(r);
		case "red_packet/status": return redPacketStatus(r);
		case "activity_bargain/index": return bargainIndex(r);
		case "activity_bargain/list": return bargainList(r);
		case "activity_bargain/more": return bargainMore(r);
		case "order/alipay": return orderAlipay(r);
		case "order/weixin": return orderWeixin(r);
		case "search/hot": return BackendPages.searchHot(store);
		case "search/index": return BackendPages.search(store, r);
		default: return null;
		}
	}

	/** A failure for a reply class whose success is an int (0) or a boolean (false). */
	private static Map<String, Object> fail(boolean booleanFlag, String error) {
		return obj("success", booleanFlag ? (Object) false : (Object) 0, "errno", 1, "error", error);
	}

	private static Map<String, Object> ok(boolean booleanFlag) {
		return obj("success", booleanFlag ? (Object) true : (Object) 1, "errno", 0, "error", "");
	}

	private User user(Req r) {
		return store.auth(r.get("user_id"), r.get("sid"));
	}

	/** LoginUser: everything CurrentUser.save reads. */
	private Map<String, Object> loginUser(Req r, User u, String sid) {
		Map<String, Object> m = obj("id", String.valueOf(u.id), "sid", sid, "mobile", u.mobile, "nickname", u.nickname,
				"portrait_url", BackendStore.url(r.base, u.portrait), "thumb_url", BackendStore.url(r.base, u.thumb),
				"sex", u.sex, "is_leader", u.isLeader, "birthday", u.birthday, "province", u.province, "city", u.city,
				"county", u.county, "team", u.team, "id2", u.id2, "hometown_province", u.hometownProvince,
				"hometown_city", u.hometownCity, "exp", u.exp, "syncd", 0);
		m.putAll(store.levelFields(u.exp));
		return m;
	}

	// ---- login, register, forget ----

	private Map<String, Object> login(Req r) {
		User u = store.byMobile(r.get("mobile"));
		if (u == null || u.isPublic != 0 || !u.password.equals(r.str("password")))
			return obj("success", 0, "errno", 1, "message", "手机号或密码错误");
		if (!r.str("channel").isEmpty())
			u.channel = r.str("channel");
		return obj("success", 1, "errno", 0, "message", "", "user", loginUser(r, u, store.newSession(u)));
	}

	private Map<String, Object> registerSendcode(Req r) {
		String mobile = BackendStore.normalizeMobile(r.get("mobile"));
		if (mobile.length() != 11)
			return obj("success", 0, "reason", "手机号格式不正确");
		if (store.byMobile(mobile) != null)
			return obj("success", 0, "reason", "该手机号已注册");
		int wait = store.smsWait("register", mobile);
		if (wait > 0)
			return obj("success", 0, "reason", "发送太频繁，请" + wait + "秒后再试", "time_remain", wait);
		store.sendCode("register", mobile);
		return obj("success", 1, "reason", "", "time_remain", store.setting("sms_wait"));
	}

	private Map<String, Object> registerSubmit(Req r) {
		String mobile = r.str("mobile");
		if (store.byMobile(mobile) != null)
			return obj("success", 0, "errno", 1, "errfield", "mobile", "error", "该手机号已注册");
		if (r.str("nickname").isEmpty())
			return obj("success", 0, "errno", 1, "errfield", "nickname", "error", "请填写昵称");
		if (r.str("password").isEmpty())
			return obj("success", 0, "errno", 1, "errfield", "password", "error", "请填写密码");
		if (!store.checkCode("register", mobile, r.get("authcode")))
			return obj("success", 0, "errno", 1, "errfield", "authcode", "error", "验证码错误或已过期");
		User u = store.newUser(mobile, r.str("password"), r.str("nickname"));
		u.team = r.str("team");
		u.channel = r.str("channel");
		return obj("success", 1, "errno", 0, "error", "", "user", loginUser(r, u, store.newSession(u)));
	}

	private Map<String, Object> registerPreSubmit(Req r) {
		String mobile = BackendStore.normalizeMobile(r.get("mobile"));
		if (mobile.length() != 11)
			return fail(true, "手机号格式不正确");
		if (store.byMobile(mobile) != null)
			return fail(true, "该手机号已注册");
		if (r.str("nickname").isEmpty() || r.str("password").isEmpty())
			return fail(true, "请填写昵称和密码");
		Pending p = new Pending();
		p.id = store.nextPendingId++;
		p.nickname = r.str("nickname");
		p.password = r.str("password");
		p.sex = "female".equals(r.str("sex")) || "male".equals(r.str("sex")) ? r.str("sex") : "unknown";
		p.birthday = r.str("birthday");
		p.mobile = mobile;
		p.inviterId = r.str("inviter_id");
		Part portrait = r.files.get("portrait");
		if (portrait != null && portrait.data.length > 0)
			p.portrait = saveBlob(portrait.data, "portrait");
		store.pendings.put(p.id, p);
		Map<String, Object> reply = sendRegisterCode(mobile);
		reply.put("pre_user_id", p.id);
		return reply;
	}

	/** success, sms_success and time_remain: a code goes out unless the last one is too recent. */
	private Map<String, Object> sendRegisterCode(String mobile) {
		Map<String, Object> reply = ok(true);
		int wait = store.smsWait("register", mobile);
		if (wait > 0) {
			reply.put("sms_success", false);
			reply.put("time_remain", wait);
		} else {
			store.sendCode("register", mobile);
			reply.put("sms_success", true);
			reply.put("time_remain", store.setting("sms_wait"));
		}
		return reply;
	}

	private Map<String, Object> registerResendCode(Req r) {
		Pending p = store.pendings.get(r.num("pre_user_id"));
		if (p == null || !p.password.equals(r.str("password")))
			return fail(true, "注册信息已失效，请重新填写");
		return sendRegisterCode(p.mobile);
	}

	private Map<String, Object> registerSubmit3(Req r) {
		Pending p = store.pendings.get(r.num("pre_user_id"));
		if (p == null)
			return fail(true, "注册信息已失效，请重新填写");
		if (store.byMobile(p.mobile) != null)
			return fail(true, "该手机号已注册");
		if (!store.checkCode("register", p.mobile, r.get("sms_code")))
			return fail(true, "验证码错误或已过期");
		store.pendings.remove(p.id);
		User u = store.newUser(p.mobile, p.password, p.nickname);
		u.sex = p.sex;
		u.birthday = p.birthday;
		u.inviterId = p.inviterId;
		u.channel = r.str("channel");
		if (!p.portrait.isEmpty()) {
			u.portrait = p.portrait;
			u.thumb = thumbnail(p.portrait);
		}
		Map<String, Object> reply = ok(true);
		reply.put("user", loginUser(r, u, store.newSession(u)));
		return reply;
	}

	private Map<String, Object> forgetAuthcode(Req r) {
		String mobile = r.str("mobile");
		User u = store.byMobile(mobile);
		if (u == null || u.isPublic != 0)
			return obj("success", 0, "errno", 1, "errfield", "mobile", "error", "该手机号尚未注册");
		int wait = store.smsWait("forget", mobile);
		if (wait > 0)
			return obj("success", 0, "errno", 2, "error", "发送太频繁，请" + wait + "秒后再试", "time_remain", wait);
		store.sendCode("forget", mobile);
		return obj("success", 1, "errno", 0, "error", "", "time_remain", store.setting("sms_wait"));
	}

	private Map<String, Object> forgetSubmit(Req r) {
		User u = store.byMobile(r.str("mobile"));
		if (u == null || u.isPublic != 0)
			return obj("success", 0, "errno", 1, "errfield", "mobile", "error", "该手机号尚未注册");
		if (r.str("password").isEmpty())
			return obj("success", 0, "errno", 1, "errfield", "password", "error", "请填写新密码");
		if (!store.checkCode("forget", u.mobile, r.get("authcode")))
			return obj("success", 0, "errno", 1, "errfield", "authcode", "error", "验证码错误或已过期");
		u.password = r.str("password");
		store.chatAccount(u);
		return ok(false);
	}

	// ---- user ----

	private Map<String, Object> userSyncHx(Req r) {
		User u = user(r);
		if (u == null)
			return fail(false, RELOGIN);
		store.chatAccount(u);
		return obj("success", 1, "new_user", 0);
	}

	private Map<String, Object> userInfo(Req r) {
		User me = user(r);
		if (me == null)
			return fail(false, RELOGIN);
		User u = me;
		if (r.num("request_user_id") > 0)
			u = store.users.get(r.num("request_user_id"));
		else if (r.num("request_id2") > 0)
			u = store.byId2(r.str("request_id2"));
		else if (!r.str("request_mobile").isEmpty())
			u = store.byMobile(r.str("request_mobile"));
		if (u == null)
			return obj("success", 0, "errno", 1, "errfield", "request_user_id", "error", "用户不存在");
		Map<String, Object> reply = ok(false);
		reply.putAll(obj("user_id", String.valueOf(u.id), "id2", u.id2, "nickname", u.nickname,
				"name2", me.name2.getOrDefault(u.id, ""), "mobile", u == me ? u.mobile : "",
				"portrait_url", BackendStore.url(r.base, u.portrait), "thumb_url", BackendStore.url(r.base, u.thumb),
				"team", u.team, "province", u.province, "city", u.city, "county", u.county, "sex", u.sex,
				"age", BackendStore.age(u.birthday), "is_leader", u.isLeader, "is_public", u.isPublic, "is_top", 0,
				"exp", u.exp, "level", store.level(u.exp).level(), "reg_time", u.regTime,
				"hometown_province", u.hometownProvince, "hometown_city", u.hometownCity));
		return reply;
	}

	private Map<String, Object> userEdit(Req r) {
		User u = user(r);
		if (u == null)
			return fail(false, RELOGIN);
		if (r.get("old_password") != null || r.get("new_password") != null) {
			if (!u.password.equals(r.str("old_password")))
				return obj("success", 0, "errno", 1, "errfield", "old_password", "error", "原密码错误");
			if (r.str("new_password").isEmpty())
				return obj("success", 0, "errno", 1, "errfield", "new_password", "error", "请填写新密码");
			u.password = r.str("new_password");
			store.chatAccount(u);
		}
		if (r.get("nickname") != null) {
			if (r.str("nickname").isEmpty())
				return obj("success", 0, "errno", 1, "errfield", "nickname", "error", "昵称不能为空");
			u.nickname = r.str("nickname");
		}
		if (r.get("team") != null)
			u.team = r.str("team");
		if (r.get("birthday") != null)
			u.birthday = r.str("birthday");
		if (r.get("is_leader") != null && r.num("is_leader") != -2)
			u.isLeader = r.num("is_leader") == 1 ? 1 : 0;
		if (r.get("sex") != null && List.of("male", "female", "unknown").contains(r.str("sex")))
			u.sex = r.str("sex");
		if (r.get("hometown_province") != null)
			u.hometownProvince = r.str("hometown_province");
		if (r.get("hometown_city") != null)
			u.hometownCity = r.str("hometown_city");
		return ok(false);
	}

	private Map<String, Object> userGeo(Req r) {
		User u = user(r);
		if (u == null)
			return fail(false, RELOGIN);
		u.lat = r.dbl("lat");
		u.lng = r.dbl("lng");
		u.located = true;
		u.province = r.str("province");
		u.city = r.str("city");
		u.county = r.str("county");
		u.address = r.str("address");
		return ok(false);
	}

	/**
	 * In-app mail: each public account's newest article, unless the user has had it, goes out over
	 * chat; the older ones come from message/history.
	 */
	private Map<String, Object> userMsg(Req r) {
		User u = user(r);
		if (u == null)
			return fail(false, RELOGIN);
		for (BackendStore.PublicAccount pa : store.publicAccounts) {
			List<Article> list = store.articlesOf(pa.id());
			if (list.isEmpty() || !u.articlesSent.add(list.get(0).id()))
				continue;
			ChatRelay.sendText(String.valueOf(pa.id()), String.valueOf(u.id), list.get(0).title(),
					articleAttributes(r.base, list.get(0)));
		}
		return obj("success", 1, "new_user", 0);
	}

	/** The attributes ArticleSingleMessage and ChatManager read (action article.single). */
	static Map<String, Object> articleAttributes(String base, Article a) {
		return obj("action", "article.single", "article_id", String.valueOf(a.id()), "title", a.title(),
				"cover_url", base + "/files/" + a.cover(), "summary", a.summary(), "create_time", a.createtime(),
				"url", base + "/page/article/" + a.id());
	}

	private Map<String, Object> userSearch(Req r) {
		User me = user(r);
		if (me == null)
			return fail(false, RELOGIN);
		String keyword = r.str("keyword");
		List<Map<String, Object>> found = new ArrayList<>();
		if (!keyword.isEmpty()) {
			String mobile = BackendStore.normalizeMobile(keyword);
			for (User u : store.users.values()) {
				if (u.id2.equals(keyword) || (!mobile.isEmpty() && mobile.equals(u.mobile)) || u.nickname.contains(keyword))
					found.add(obj("user_id", String.valueOf(u.id), "id2", u.id2, "nickname", u.nickname, "sex", u.sex,
							"thumb_url", BackendStore.url(r.base, u.thumb), "is_leader", u.isLeader,
							"name2", me.name2.getOrDefault(u.id, ""), "is_public", u.isPublic, "is_top", 0));
			}
		}
		Map<String, Object> reply = ok(false);
		reply.put("users", found);
		return reply;
	}

	private Map<String, Object> userNearby(Req r) {
		User me = user(r);
		if (me == null)
			return fail(false, RELOGIN);
		double lat = r.dbl("lat"), lng = r.dbl("lng");
		if (lat == 0 && lng == 0 && me.located) {
			lat = me.lat;
			lng = me.lng;
		}
		String sex = r.str("sex");
		int leader = r.get("is_leader") == null ? -1 : r.num("is_leader");
		int ageMin = r.num("age_min"), ageMax = r.num("age_max");
		List<Object[]> near = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u == me || u.isPublic != 0 || !u.located)
				continue;
			if ((sex.equals("male") || sex.equals("female")) && !sex.equals(u.sex))
				continue;
			if ((leader == 0 || leader == 1) && u.isLeader != leader)
				continue;
			int age = BackendStore.age(u.birthday);
			if ((ageMin > 0 && age < ageMin) || (ageMax > 0 && age > ageMax))
				continue;
			near.add(new Object[] { distance(lat, lng, u.lat, u.lng), u });
		}
		near.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
		List<Map<String, Object>> users = new ArrayList<>();
		for (Object[] n : near.subList(0, Math.min(50, near.size()))) {
			User u = (User) n[1];
			users.add(obj("user_id", String.valueOf(u.id), "id2", u.id2, "nickname", u.nickname, "sex", u.sex,
					"thumb_url", BackendStore.url(r.base, u.thumb), "is_leader", u.isLeader, "distance", n[0],
					"age", BackendStore.age(u.birthday), "level", store.level(u.exp).level(), "team", u.team));
		}
		Map<String, Object> reply = ok(false);
		reply.put("users", users);
		return reply;
	}

	/** Metres between two points (haversine). */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	/** Marks today signed in (experience once a day) and answers this month's days. */
	private Map<String, Object> userSignin(Req r) {
		User u = user(r);
		if (u == null)
			return obj("success", 0, "reason", RELOGIN);
		if (u.signins.add(BackendStore.today()))
			u.exp += store.setting("signin_exp");
		String month = BackendStore.today().substring(0, 7);
		List<Integer> days = new ArrayList<>();
		for (String day : u.signins)
			if (day.startsWith(month))
				days.add(Integer.parseInt(day.substring(8)));
		Map<String, Object> reply = obj("success", 1, "reason", "", "total", u.signins.size(), "syncd", 0, "days", days,
				"reg_time", u.regTime);
		reply.putAll(store.levelFields(u.exp));
		return reply;
	}

	// ---- users ----

	private Map<String, Object> usersInfo(Req r) {
		User me = user(r);
		if (me == null)
			return fail(false, RELOGIN);
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : r.str("request_user_ids").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			User u;
			try {
				u = store.users.get(Integer.parseInt(id));
			} catch (NumberFormatException e) {
				continue;
			}
			if (u != null)
				list.add(obj("user_id", String.valueOf(u.id), "id2", u.id2, "nickname", u.nickname,
						"name2", me.name2.getOrDefault(u.id, ""), "thumb_url", BackendStore.url(r.base, u.thumb),
						"is_public", u.isPublic, "reg_time", u.regTime));
		}
		Map<String, Object> reply = ok(false);
		reply.put("users", list);
		return reply;
	}

	/** Registered users among the phone numbers sent; origen_mobile echoes each number as sent. */
	private Map<String, Object> usersMobile(Req r) {
		User me = user(r);
		if (me == null)
			return fail(true, RELOGIN);
		List<Map<String, Object>> list = new ArrayList<>();
		for (String raw : r.params.getOrDefault("mobiles", "").split(",")) {
			User u = store.byMobile(raw);
			if (u == null || u.isPublic != 0)
				continue;
			list.add(obj("origen_mobile", raw, "user_id", String.valueOf(u.id), "id2", u.id2, "nickname", u.nickname,
					"sex", u.sex, "thumb_url", BackendStore.url(r.base, u.thumb), "is_leader", u.isLeader,
					"mobile", u.mobile, "team", u.team, "age", BackendStore.age(u.birthday), "reg_time", u.regTime,
					"name2", me.name2.getOrDefault(u.id, ""), "is_public", 0));
		}
		Map<String, Object> reply = ok(true);
		reply.put("users", list);
		return reply;
	}

	// ---- friend ----

	private Map<String, Object> friendInvite(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		for (BackendStore.Invite invite : store.invites) {
			if (!invite.platform().equals(r.str("platform")))
				continue;
			Map<String, Object> reply = ok(true);
			reply.put("text", invite.text().replace("{nickname}", u.nickname).replace("{id2}", u.id2));
			reply.put("icon", r.base + "/files/" + invite.icon());
			reply.put("url", r.base + "/page/invite?from=" + u.id2);
			return reply;
		}
		return fail(true, "不支持的分享方式");
	}

	private Map<String, Object> friendName2(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		User friend = store.users.get(r.num("friend_id"));
		if (friend == null)
			return fail(true, "用户不存在");
		if (r.str("name2").isEmpty())
			u.name2.remove(friend.id);
		else
			u.name2.put(friend.id, r.str("name2"));
		return ok(true);
	}

	// ---- images and posts ----

	/** Keeps uploaded bytes in memory under upload/<n>.<ext> and returns that path. */
	private String saveBlob(byte[] data, String kind) {
		String ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png" : "jpg";
		String path = "upload/" + kind + "-" + (store.blobs.size() + 1) + "." + ext;
		store.blobs.put(path, data);
		return path;
	}

	/** A copy at most 160 px wide or high (nearest pixel); the original when it is not a picture. */
	private String thumbnail(String path) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(store.blobs.get(path)));
			if (image == null)
				return path;
			double scale = Math.min(1.0, 160.0 / Math.max(image.getWidth(), image.getHeight()));
			int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					small.setRGB(x, y, image.getRGB((int) (x / scale), (int) (y / scale)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			String thumb = "upload/thumb-" + (store.blobs.size() + 1) + ".jpg";
			store.blobs.put(thumb, out.toByteArray());
			return thumb;
		} catch (Exception e) {
			return path;
		}
	}

	private Map<String, Object> imageUpload(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		Part file = r.files.get("file");
		if (file == null || file.data.length == 0)
			return fail(true, "没有收到图片");
		Image image = new Image();
		image.id = store.nextImageId++;
		image.userId = u.id;
		image.token = r.str("token");
		image.type = r.str("type");
		image.path = saveBlob(file.data, "image");
		store.images.put(image.id, image);
		Map<String, Object> reply = ok(true);
		reply.put("image_id", String.valueOf(image.id));
		return reply;
	}

	/** A post with the images this user uploaded under the same token. */
	private Post post(User u, Req r, String kind) {
		Post p = new Post();
		p.id = store.nextPostId++;
		p.userId = u.id;
		p.kind = kind;
		p.content = r.str("content");
		p.time = store.now();
		for (String id : r.str("image_ids").split(",")) {
			try {
				Image image = store.images.get(Integer.parseInt(id.trim()));
				if (image != null && image.userId == u.id && image.token.equals(r.str("image_token")))
					p.images.add(image.path);
			} catch (NumberFormatException e) {
				// an empty list sends ""
			}
		}
		return p;
	}

	private Map<String, Object> moodCreate(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		Post p = post(u, r, "mood");
		if (p.content.isEmpty() && p.images.isEmpty())
			return fail(true, "内容不能为空");
		store.posts.put(p.id, p);
		Map<String, Object> reply = ok(true);
		reply.put("mood_url", r.base + "/page/mood/" + p.id);
		return reply;
	}

	private Map<String, Object> interestCreate(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		Category c = store.interestCategory(r.num("category_id"));
		if (c == null)
			return fail(true, "兴趣区不存在");
		Post p = post(u, r, "interest");
		if (p.content.isEmpty() && p.images.isEmpty())
			return fail(true, "内容不能为空");
		p.categoryId = c.id();
		store.posts.put(p.id, p);
		store.categoryVersions.merge(c.id(), 1, Integer::sum);
		Map<String, Object> reply = ok(true);
		reply.put("interest_url", r.base + "/page/interest/" + p.id);
		return reply;
	}

	/** The categories the user follows; every category when logged out (user_id 0). */
	private Map<String, Object> interestMyCategory(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		User u = null;
		if (r.num("user_id") != 0) {
			u = user(r);
			if (u == null)
				return fail(true, RELOGIN);
		}
		for (Category c : store.interestCategories)
			if (u == null || store.subscriptions(u).contains(c.id()))
				list.add(store.categoryInfo(r.base, c));
		Map<String, Object> reply = ok(true);
		reply.put("categories", list);
		return reply;
	}

	/** A public account's articles older than from_time, newest first, one page. */
	private Map<String, Object> messageHistory(Req r) {
		User u = user(r);
		if (u == null)
			return fail(false, RELOGIN);
		String from = r.str("from_time");
		List<Map<String, Object>> items = new ArrayList<>();
		for (Article a : store.articlesOf(r.num("public_id"))) {
			if (!from.isEmpty() && a.createtime().compareTo(from) >= 0)
				continue;
			if (items.size() == store.setting("page_size"))
				break;
			items.add(obj("article_id", a.id(), "createtime", a.createtime(), "cover_url", r.base + "/files/" + a.cover(),
					"url", r.base + "/page/article/" + a.id(), "title", a.title(), "summary", a.summary()));
		}
		Map<String, Object> reply = ok(false);
		reply.put("items", items);
		return reply;
	}

	private Map<String, Object> portraitUpload(Req r) {
		User u = user(r);
		if (u == null)
			return fail(false, RELOGIN);
		Part file = r.files.get("portrait");
		if (file == null || file.data.length == 0)
			return obj("success", 0, "errno", 1, "errfield", "portrait", "error", "没有收到头像");
		u.portrait = saveBlob(file.data, "portrait");
		u.thumb = thumbnail(u.portrait);
		Map<String, Object> reply = ok(false);
		reply.put("portrait_url", BackendStore.url(r.base, u.portrait));
		reply.put("thumb_url", BackendStore.url(r.base, u.thumb));
		return reply;
	}

	// ---- version and video ----

	private Map<String, Object> versionCheck(Req r) {
		Release release = store.release(r.str("store"), r.str("channel"));
		int current;
		try {
			current = Integer.parseInt(r.str("ver"));
		} catch (NumberFormatException e) {
			current = 0;
		}
		if (release == null)
			return obj("has_update", false);
		return obj("has_update", release.versionCode() > current, "version_code", String.valueOf(release.versionCode()),
				"version_name", release.versionName(), "description", release.description(),
				"url", r.base + "/files/" + release.apk(), "force", false);
	}

	/**
	 * The resolver list. key is the last 5 digits of the client's unix seconds and sign is
	 * md5(seconds + "key"); a bad sign or session gets an empty list.
	 */
	private Map<String, Object> videoServer(Req r) {
		List<String> urls = new ArrayList<>();
		if (user(r) != null && signed(r.str("key"), r.str("sign")))
			urls.add(r.base + "/video/resolve");
		return obj("url", urls);
	}

	private static boolean signed(String key, String sign) {
		long now = System.currentTimeMillis() / 1000;
		long k;
		try {
			k = Long.parseLong(key);
		} catch (NumberFormatException e) {
			return false;
		}
		long latest = now - Math.floorMod(now - k, 100000L);
		for (long t : new long[] { latest, latest + 100000 })
			if (BackendStore.md5(t + "key").equalsIgnoreCase(sign))
				return true;
		return false;
	}

	/** GET user_id, sid, type, vid, vid2: the video file's address. */
	private Map<String, Object> videoResolve(Req r) {
		if (user(r) == null)
			return obj("success", false);
		Video v = store.video(r.str("vid"));
		if (v == null || (!r.str("vid2").isEmpty() && !v.vid2().equals(r.str("vid2"))))
			return obj("success", false);
		return obj("success", true, "url", r.base + "/files/" + v.file(), "title", v.title(),
				"duration", String.valueOf(v.duration() * 1000), "thumb_url", r.base + "/files/" + v.image());
	}

	// ---- walking, red packets, wallet ----

	private static String date(Req r) {
		String date = r.str("date");
		try {
			return LocalDate.parse(date).toString();
		} catch (Exception e) {
			return BackendStore.today();
		}
	}

	private Map<String, Object> walkStatus(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		String date = date(r);
		Map<String, Object> reply = ok(true);
		reply.putAll(obj("steps", store.steps(u, date), "goal", store.setting("walk_goal"),
				"subtotal", store.earned(u, date), "step_distance", store.settingFloat("step_distance"),
				"step_energy", store.settingFloat("step_energy")));
		return reply;
	}

	/** Today's tasks; red_packet names one newly reached packet once, so the app opens its dialog. */
	private Map<String, Object> walkTask(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		String date = BackendStore.today();
		Map<String, Object> reply = ok(true);
		reply.put("tasks", store.walkTaskList(u, date));
		for (int i = 0; i < store.walkTasks.size(); i++) {
			if ("pending".equals(store.taskStatus(u, date, i)) && u.announcedPackets.add(date + "#" + i)) {
				reply.put("red_packet", store.redPacket(u, date, i));
				break;
			}
		}
		reply.put("min_withdraw", store.settingFloat("min_withdraw"));
		return reply;
	}

	/** Keeps the larger of the stored and the sent count and answers it. */
	private Map<String, Object> walkSync(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		String date = date(r);
		int steps = Math.max(store.steps(u, date), Math.max(0, r.num("steps")));
		u.steps.put(date, steps);
		Map<String, Object> reply = ok(true);
		reply.put("steps", steps);
		return reply;
	}

	private Map<String, Object> walletStatus(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		Map<String, Object> reply = ok(true);
		reply.putAll(obj("balance", u.balance, "min_withdraw", store.settingFloat("min_withdraw"),
				"is_withdrawing", u.withdrawing != null));
		return reply;
	}

	/** Opens a reached task's red packet: its amount goes to the wallet once. */
	private Map<String, Object> redPacketStatus(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		String[] id = r.str("id").split("-");
		int index;
		LocalDate day;
		try {
			if (id.length != 3 || Integer.parseInt(id[0]) != u.id)
				return fail(true, "红包不存在");
			day = LocalDate.parse(id[1].substring(0, 4) + "-" + id[1].substring(4, 6) + "-" + id[1].substring(6));
			index = Integer.parseInt(id[2]);
		} catch (Exception e) {
			return fail(true, "红包不存在");
		}
		if (index < 0 || index >= store.walkTasks.size())
			return fail(true, "红包不存在");
		String date = day.toString();
		String status = store.taskStatus(u, date, index);
		if ("origen".equals(status))
			return fail(true, "任务还没有完成");
		if ("pending".equals(status)) {
			u.openedPackets.add(date + "#" + index);
			store.credit(u, store.walkTasks.get(index).amount(), store.walkTasks.get(index).title() + " 红包");
		}
		int uncompleted = 0;
		for (int i = 0; i < store.walkTasks.size(); i++)
			if ("origen".equals(store.taskStatus(u, date, i)))
				uncompleted++;
		Map<String, Object> reply = ok(true);
		reply.putAll(obj("amount", store.walkTasks.get(index).amount(), "uncompleted_count", uncompleted,
				"tasks", store.walkTaskList(u, date)));
		return reply;
	}

	// ---- bargains ----

	private List<Map<String, Object>> page(Req r, List<Bargain> list, int offset) {
		List<Map<String, Object>> out = new ArrayList<>();
		int size = store.setting("page_size");
		for (int i = Math.max(0, offset); i < list.size() && out.size() < size; i++)
			out.add(store.bargainInfo(r.base, list.get(i)));
		return out;
	}

	private List<Bargain> bargains(boolean promotion, int categoryId) {
		List<Bargain> list = new ArrayList<>();
		for (Bargain b : store.bargains)
			if ((categoryId != 0 ? b.categoryId() == categoryId : b.promotion() == promotion))
				list.add(b);
		return list;
	}

	private Map<String, Object> bargainIndex(Req r) {
		if (user(r) == null)
			return fail(true, RELOGIN);
		List<Map<String, Object>> categories = new ArrayList<>();
		for (Category c : store.bargainCategories)
			categories.add(obj("id", c.id(), "name", c.name(), "icon_url", r.base + "/files/" + c.icon()));
		Map<String, Object> reply = ok(true);
		reply.put("categories", categories);
		reply.put("promotion", obj("title", store.settings.getProperty("promotion_title"),
				"bargains", page(r, bargains(true, 0), 0)));
		reply.put("bargains", page(r, bargains(false, 0), 0));
		reply.put("etag", store.bargainEtag);
		return reply;
	}

	private Map<String, Object> bargainList(Req r) {
		if (user(r) == null)
			return fail(true, RELOGIN);
		Map<String, Object> reply = ok(true);
		reply.put("bargains", page(r, bargains(false, r.num("bargain_category_id")), r.num("offset")));
		reply.put("etag", store.bargainEtag);
		return reply;
	}

	private Map<String, Object> bargainMore(Req r) {
		if (user(r) == null)
			return fail(true, RELOGIN);
		Map<String, Object> reply = ok(true);
		reply.put("bargains", page(r, bargains(false, 0), r.num("offset")));
		reply.put("etag", store.bargainEtag);
		return reply;
	}

	// ---- orders (never paid: the stand-in has no payment, so every order stays unpaid) ----

	private Order order(Req r, User u) {
		Order o = store.orders.get(r.str("order_no"));
		return o != null && o.userId == u.id ? o : null;
	}

	/** A signed Alipay order string for an unpaid order; paying it is up to the Alipay stand-in. */
	private Map<String, Object> orderAlipay(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		Order o = order(r, u);
		if (o == null)
			return fail(true, "订单不存在");
		if (!"wait".equals(o.status))
			return fail(true, "订单已关闭");
		Bargain b = store.bargain(o.bargainId);
		String fields = "out_trade_no=\"" + o.orderNo + "\"&subject=\"" + (b == null ? o.orderNo : b.shortTitle())
				+ "\"&total_fee=\"" + BackendStore.money(o.amount) + "\"&notify_url=\"" + r.base + "/order/notify\"";
		Map<String, Object> reply = ok(true);
		reply.put("order_no", o.orderNo);
		reply.put("order_str", fields + "&sign=\"" + BackendStore.md5(fields) + "\"&sign_type=\"MD5\"");
		return reply;
	}

	/** WeChat prepay fields for an unpaid order; sign is the upper-case md5 of the sorted fields. */
	private Map<String, Object> orderWeixin(Req r) {
		User u = user(r);
		if (u == null)
			return fail(true, RELOGIN);
		Order o = order(r, u);
		if (o == null)
			return fail(true, "订单不存在");
		if (!"wait".equals(o.status))
			return fail(true, "订单已关闭");
		String nonce = BackendStore.md5(o.orderNo + System.nanoTime()).substring(0, 16);
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String prepay = "wx" + BackendStore.md5(o.orderNo).substring(0, 24);
		String fields = "appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stand-in&prepayid="
				+ prepay + "&timestamp=" + time;
		Map<String, Object> reply = ok(true);
		reply.putAll(obj("app_id", "YOUR_WX_APP_ID", "partner_id", "stand-in", "prepay_id", prepay,
				"package_value", "Sign=WXPay", "nonce_str", nonce, "time_stamp", time,
				"sign", BackendStore.md5(fields).toUpperCase()));
		return reply;
	}
}
