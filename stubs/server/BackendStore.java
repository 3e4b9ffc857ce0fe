/*
 * The backend's stand-in, for running and testing the app on one machine: its catalogue, read at
 * start from the plain data files in stubs/server/data, and all state kept in memory while it runs.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/** Catalogue rows, users, sessions, codes, uploads, posts, walking, wallet and orders. */
public class BackendStore {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	record PublicAccount(int id, int isPublic, String nickname, String avatar) {}
	record Article(int id, int publicId, String createtime, String title, String summary, String cover, String body) {}
	record Album(int id, String type, String title, String author, String level, String lastUpdate, String image, String summary) {}
	record Video(int vid, String vid2, int albumId, String title, int duration, String image, String file) {}
	record Category(int id, String name, String icon) {}
	record Bargain(int id, int categoryId, boolean promotion, String title, String shortTitle, String image,
			long merchantId, String merchantName, LocalDateTime start, LocalDateTime end, float price, float ourPrice) {}
	record WalkTaskDef(int steps, float amount, String title) {}
	record Level(int level, String name, int base, int max) {}
	record Release(String store, int versionCode, String versionName, String apk, String description) {}
	record Invite(String platform, String icon, String text) {}
	record Help(String title, String answer) {}

	/** A user (public accounts too): profile, password hash as sent, location and own records. */
	static final class User {
		int id;
		String id2;
		String mobile = "";
		String password = "";
		String nickname = "";
		String team = "";
		String sex = "unknown";
		String birthday = "";
		int isLeader;
		int isPublic;
		String province = "", city = "", county = "", address = "";
		double lat, lng;
		boolean located;
		String hometownProvince = "", hometownCity = "";
		/** paths below the server root, e.g. files/public.png or upload/3.jpg */
		String portrait = "", thumb = "";
		int exp;
		String regTime;
		String inviterId = "";
		String channel = "";
		final Set<String> signins = new LinkedHashSet<>();
		final Map<Integer, String> name2 = new HashMap<>();
		Set<Integer> categories;
		final Set<Integer> articlesSent = new HashSet<>();
		final Map<String, Integer> steps = new HashMap<>();
		final Set<String> openedPackets = new HashSet<>();
		final Set<String> announcedPackets = new HashSet<>();
		float balance;
		final List<Txn> txns = new ArrayList<>();
		Withdrawal withdrawing;
	}

	/** A registration waiting for its SMS code (register/pre_submit). */
	static final class Pending {
		int id;
		String nickname, password, sex, birthday, mobile, inviterId;
		String portrait = "";
	}

	static final class Code {
		String code;
		long sentAt;
	}

	static final class Session {
		int userId;
		long time;
	}

	static final class Image {
		int id, userId;
		String token, type, path;
	}

	/** A mood or an interest post. */
	static final class Post {
		int id, userId, categoryId;
		String kind, content, time;
		final List<String> images = new ArrayList<>();
	}

	static final class Txn {
		String time, title;
		float amount;
	}

	static final class Withdrawal {
		String time, account;
		float amount;
	}

	static final class Order {
		String orderNo, time, status = "wait";
		int userId, bargainId;
		float amount;
	}

	/** A nearby activity created on the web page pages/activity/create. */
	static final class Activity {
		int id, userId;
		String title, place, when, content, time;
		double lat, lng;
		boolean located;
	}

	final File dataDir;
	final File filesDir;
	final Properties settings = new Properties();
	final LocalDateTime started = LocalDateTime.now();
	final Random random = new Random();

	final List<PublicAccount> publicAccounts;
	final List<Article> articles;
	final List<String> hotKeywords = new ArrayList<>();
	final List<Album> albums;
	final List<Video> videos;
	final List<Category> interestCategories;
	final List<Category> bargainCategories;
	final List<Bargain> bargains;
	final List<WalkTaskDef> walkTasks;
	final List<Level> levels;
	final List<Release> releases;
	final List<Invite> invites;
	final List<Help> help;
	/** changes when the bargain catalogue file changes */
	final String bargainEtag;

	final Map<Integer, User> users = new TreeMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<Integer, Pending> pendings = new HashMap<>();
	/** "register:" / "forget:" + mobile */
	final Map<String, Code> codes = new HashMap<>();
	/** every SMS the stand-in gateway would have sent: mobile, text, time */
	final List<Map<String, Object>> outbox = new ArrayList<>();
	final Map<Integer, Image> images = new HashMap<>();
	/** uploaded bytes by path ("upload/12.jpg") */
	final Map<String, byte[]> blobs = new HashMap<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final Map<Integer, Integer> categoryVersions = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<Integer, Activity> activities = new LinkedHashMap<>();
	int nextUserId, nextId2, nextPendingId = 1, nextImageId = 1, nextPostId = 1, nextActivityId = 1;

	BackendStore(File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.filesDir = new File(dataDir, "files");
		try (Reader in = Files.newBufferedReader(new File(dataDir, "settings.properties").toPath(), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		publicAccounts = rows("public_accounts.tsv", c -> new PublicAccount(i(c[0]), i(c[1]), c[2], c[3]));
		articles = rows("articles.tsv", c -> new Article(i(c[0]), i(c[1]), c[2], c[3], c[4], c[5], c[6]));
		for (String line : Files.readAllLines(new File(dataDir, "hot_keywords.txt").toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				hotKeywords.add(line.trim());
		albums = rows("albums.tsv", c -> new Album(i(c[0]), c[1], c[2], c[3], c[4], c[5], c[6], c[7]));
		videos = rows("videos.tsv", c -> new Video(i(c[0]), c[1], i(c[2]), c[3], i(c[4]), c[5], c[6]));
		interestCategories = rows("interest_categories.tsv", c -> new Category(i(c[0]), c[1], c[2]));
		bargainCategories = rows("bargain_categories.tsv", c -> new Category(i(c[0]), c[1], c[2]));
		bargains = rows("bargains.tsv", c -> new Bargain(i(c[0]), i(c[1]), "1".equals(c[2]), c[3], c[4], c[5],
				Long.parseLong(c[6]), c[7], started.plusHours(i(c[8])), started.plusHours(i(c[9])),
				Float.parseFloat(c[10]), Float.parseFloat(c[11])));
		walkTasks = rows("walk_tasks.tsv", c -> new WalkTaskDef(i(c[0]), Float.parseFloat(c[1]), c[2]));
		levels = rows("levels.tsv", c -> new Level(i(c[0]), c[1], i(c[2]), i(c[3])));
		releases = rows("versions.tsv", c -> new Release(c[0], i(c[1]), c[2], c[3], c[4]));
		invites = rows("invites.tsv", c -> new Invite(c[0], c[1], c[2]));
		help = rows("help.tsv", c -> new Help(c[0], c[1]));
		bargainEtag = md5(new String(Files.readAllBytes(new File(dataDir, "bargains.tsv").toPath()), StandardCharsets.UTF_8)
				+ started).substring(0, 12);
		nextUserId = setting("first_user_id");
		nextId2 = setting("first_id2");
		for (PublicAccount pa : publicAccounts) {
			User u = new User();
			u.id = pa.id();
			u.id2 = String.valueOf(pa.id());
			u.nickname = pa.nickname();
			u.isPublic = pa.isPublic();
			u.portrait = u.thumb = "files/" + pa.avatar();
			u.regTime = TIME.format(started);
			u.password = md5(String.valueOf(random.nextLong()));
			users.put(u.id, u);
		}
	}

	/** Looks for stubs/server/data below the working directory, then above the class's location. */
	static File findDataDir() {
		File dir = new File("stubs/server/data");
		if (dir.isDirectory())
			return dir;
		try {
			File f = new File(BackendStore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; f != null; f = f.getParentFile()) {
				File candidate = new File(f, "stubs/server/data");
				if (candidate.isDirectory())
					return candidate;
			}
		} catch (Exception e) {
			// no code source: fall through
		}
		throw new IllegalStateException("stubs/server/data not found: start the server in the project folder");
	}

	/** Public accounts get chat accounts too, so their messages come from existing accounts. */
	void makePublicChatAccounts() {
		for (PublicAccount pa : publicAccounts)
			ChatRelay.setAccount(String.valueOf(pa.id()), md5(users.get(pa.id()).password));
	}

	private <T> List<T> rows(String name, Function<String[], T> make) throws IOException {
		List<T> list = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			list.add(make.apply(line.split("\t", -1)));
		}
		return list;
	}

	private static int i(String s) {
		return Integer.parseInt(s.trim());
	}

	int setting(String name) {
		return Integer.parseInt(settings.getProperty(name).trim());
	}

	float settingFloat(String name) {
		return Float.parseFloat(settings.getProperty(name).trim());
	}

	/** Lower-case hex md5 of the UTF-8 text, as the app's EncryptionUtil.getMD5Str. */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String now() {
		return TIME.format(LocalDateTime.now());
	}

	static String today() {
		return LocalDate.now().toString();
	}

	// ---- users and sessions ----

	/** The user whose id and session id these are, or null. */
	User auth(String userId, String sid) {
		if (sid == null || userId == null)
			return null;
		Session s = sessions.get(sid.trim());
		if (s == null || !String.valueOf(s.userId).equals(userId.trim()))
			return null;
		if (System.currentTimeMillis() - s.time > setting("session_hours") * 3600_000L) {
			sessions.remove(sid.trim());
			return null;
		}
		return users.get(s.userId);
	}

	String newSession(User u) {
		String sid = md5(u.id + ":" + System.nanoTime() + ":" + random.nextLong());
		Session s = new Session();
		s.userId = u.id;
		s.time = System.currentTimeMillis();
		sessions.put(sid, s);
		return sid;
	}

	User byMobile(String mobile) {
		String m = normalizeMobile(mobile);
		if (m.isEmpty())
			return null;
		for (User u : users.values())
			if (m.equals(u.mobile))
				return u;
		return null;
	}

	User byId2(String id2) {
		for (User u : users.values())
			if (u.id2.equals(id2))
				return u;
		return null;
	}

	/** Digits only, without a +86 / 0086 country prefix. */
	static String normalizeMobile(String mobile) {
		if (mobile == null)
			return "";
		String digits = mobile.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086"))
			digits = digits.substring(4);
		else if (digits.startsWith("86") && digits.length() == 13)
			digits = digits.substring(2);
		return digits;
	}

	User newUser(String mobile, String password, String nickname) {
		User u = new User();
		u.id = nextUserId++;
		u.id2 = String.valueOf(nextId2++);
		u.mobile = normalizeMobile(mobile);
		u.password = password.trim();
		u.nickname = nickname;
		u.regTime = now();
		users.put(u.id, u);
		chatAccount(u);
		return u;
	}

	/** The chat account's password is md5 hex of the password hash the app sends. */
	void chatAccount(User u) {
		ChatRelay.setAccount(String.valueOf(u.id), md5(u.password));
	}

	// ---- SMS stand-in ----

	/** Seconds left before another code may go to this number (0 = may send now). */
	int smsWait(String purpose, String mobile) {
		Code c = codes.get(purpose + ":" + normalizeMobile(mobile));
		if (c == null)
			return 0;
		long left = setting("sms_wait") - (System.currentTimeMillis() - c.sentAt) / 1000;
		return (int) Math.max(0, left);
	}

	/** Makes a 4-digit code, keeps it, and puts the text the gateway would send into the outbox. */
	void sendCode(String purpose, String mobile) {
		Code c = new Code();
		c.code = String.format("%04d", random.nextInt(10000));
		c.sentAt = System.currentTimeMillis();
		String m = normalizeMobile(mobile);
		codes.put(purpose + ":" + m, c);
		String text = ("forget".equals(purpose) ? "您正在找回密码，验证码：" : "您的注册验证码：") + c.code
				+ "，" + setting("sms_valid_minutes") + "分钟内有效。";
		outbox.add(BackendServer.obj("mobile", m, "code", c.code, "purpose", purpose, "text", text, "time", now()));
		System.out.println("[sms] to " + m + ": " + text);
	}

	/** True (and the code is used up) when code is the one last sent to this number and still valid. */
	boolean checkCode(String purpose, String mobile, String code) {
		String key = purpose + ":" + normalizeMobile(mobile);
		Code c = codes.get(key);
		if (c == null || code == null || !c.code.equals(code.trim()))
			return false;
		if (System.currentTimeMillis() - c.sentAt > setting("sms_valid_minutes") * 60_000L)
			return false;
		codes.remove(key);
		return true;
	}

	// ---- levels ----

	Level level(int exp) {
		Level found = levels.get(0);
		for (Level l : levels)
			if (exp >= l.base())
				found = l;
		return found;
	}

	/** level, level_name, level_base, level_max, level_remain, level_pos from the level table */
	Map<String, Object> levelFields(int exp) {
		Level l = level(exp);
		float pos = l.max() > l.base() ? Math.min(1f, (exp - l.base()) / (float) (l.max() - l.base())) : 1f;
		return BackendServer.obj("level", l.level(), "level_name", l.name(), "level_base", l.base(),
				"level_max", l.max(), "level_remain", Math.max(0, l.max() - exp), "level_pos", pos);
	}

	static int age(String birthday) {
		try {
			String[] p = birthday.split("-");
			LocalDate born = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].trim().split(" ")[0]));
			return java.time.Period.between(born, LocalDate.now()).getYears();
		} catch (Exception e) {
			return 0;
		}
	}

	static String url(String base, String path) {
		return path == null || path.isEmpty() ? "" : path.startsWith("http") ? path : base + "/" + path;
	}

	// ---- walking and red packets ----

	int steps(User u, String date) {
		return u.steps.getOrDefault(date, 0);
	}

	/** origen (not reached), pending (reached, red packet not opened) or completed (opened) */
	String taskStatus(User u, String date, int index) {
		if (u.openedPackets.contains(date + "#" + index))
			return "completed";
		return steps(u, date) >= walkTasks.get(index).steps() ? "pending" : "origen";
	}

	/** Red packet ids name their owner, day and task: userId-yyyyMMdd-index. */
	static String packetId(User u, String date, int index) {
		return u.id + "-" + date.replace("-", "") + "-" + index;
	}

	Map<String, Object> redPacket(User u, String date, int index) {
		WalkTaskDef t = walkTasks.get(index);
		return BackendServer.obj("id", packetId(u, date, index), "description", t.title() + "，红包" + money(t.amount()) + "元");
	}

	List<Map<String, Object>> walkTaskList(User u, String date) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < walkTasks.size(); i++) {
			String status = taskStatus(u, date, i);
			Map<String, Object> task = BackendServer.obj("title", walkTasks.get(i).title(), "status", status);
			if (!"origen".equals(status))
				task.put("red_packet", redPacket(u, date, i));
			list.add(task);
		}
		return list;
	}

	/** Sum of the red packets opened on that day. */
	float earned(User u, String date) {
		float sum = 0;
		for (int i = 0; i < walkTasks.size(); i++)
			if (u.openedPackets.contains(date + "#" + i))
				sum += walkTasks.get(i).amount();
		return sum;
	}

	void credit(User u, float amount, String title) {
		Txn t = new Txn();
		t.time = now();
		t.title = title;
		t.amount = amount;
		u.txns.add(t);
		u.balance = Math.round((u.balance + amount) * 100) / 100f;
	}

	static String money(float amount) {
		return String.format("%.2f", amount);
	}

	// ---- bargains ----

	String bargainStatus(Bargain b) {
		LocalDateTime now = LocalDateTime.now();
		return now.isBefore(b.start()) ? "coming" : now.isBefore(b.end()) ? "ongoing" : "ended";
	}

	int members(Bargain b) {
		int n = 0;
		for (Order o : orders.values())
			if (o.bargainId == b.id())
				n++;
		return n;
	}

	Map<String, Object> bargainInfo(String base, Bargain b) {
		return BackendServer.obj("title", b.title(), "short_title", b.shortTitle(),
				"image_url", base + "/files/" + b.image(), "detail_url", base + "/page/bargain/" + b.id(),
				"merchant", BackendServer.obj("user_id", b.merchantId(), "name", b.merchantName()),
				"status", bargainStatus(b), "start_time", TIME.format(b.start()), "end_time", TIME.format(b.end()),
				"price", b.price(), "our_price", b.ourPrice(), "member_count", members(b));
	}

	Bargain bargain(int id) {
		for (Bargain b : bargains)
			if (b.id() == id)
				return b;
		return null;
	}

	// ---- catalogue look-ups ----

	Album album(int id) {
		for (Album a : albums)
			if (a.id() == id)
				return a;
		return null;
	}

	Video video(String vid) {
		for (Video v : videos)
			if (String.valueOf(v.vid()).equals(vid))
				return v;
		return null;
	}

	Map<String, Object> videoItem(String base, Video v) {
		return BackendServer.obj("vid", v.vid(), "vid2", v.vid2(), "title", v.title(), "duration", v.duration(),
				"image", base + "/files/" + v.image(), "video_url", base + "/page/video/" + v.vid());
	}

	Map<String, Object> categoryInfo(String base, Category c) {
		int count = 0;
		for (User u : users.values())
			if (u.isPublic == 0 && subscriptions(u).contains(c.id()))
				count++;
		return BackendServer.obj("id", c.id(), "name", c.name(), "thumb_url", base + "/files/" + c.icon(),
				"user_count", count, "version", categoryVersions.getOrDefault(c.id(), 0),
				"url", base + "/page/category/" + c.id());
	}

	/** A new user follows every category until the page app/interest/add.html changes that. */
	Set<Integer> subscriptions(User u) {
		if (u.categories == null) {
			u.categories = new LinkedHashSet<>();
			for (Category c : interestCategories)
				u.categories.add(c.id());
		}
		return u.categories;
	}

	Category interestCategory(int id) {
		for (Category c : interestCategories)
			if (c.id() == id)
				return c;
		return null;
	}

	List<Article> articlesOf(int publicId) {
		List<Article> list = new ArrayList<>();
		for (Article a : articles)
			if (a.publicId() == publicId)
				list.add(a);
		list.sort((a, b) -> b.createtime().compareTo(a.createtime()));
		return list;
	}

	Release release(String store, String channel) {
		Release any = null;
		for (Release r : releases) {
			if (r.store().equals(store) || r.store().equals(channel))
				return r;
			if ("*".equals(r.store()))
				any = r;
		}
		return any;
	}
}
