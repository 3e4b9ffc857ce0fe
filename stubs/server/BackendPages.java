/*
 * The backend's stand-in, for running and testing the app on one machine: everything but the
 * service methods, served on the same port whatever host name the app used for it: the video
 * site's api/*.php calls, the redirect and jump pages, the web pages the app opens, pictures,
 * APK and video files (with Range), and the SMS outbox (GET sms/outbox?mobile=...).
 */
package server;

import static server.BackendServer.obj;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer.Reply;
import server.BackendServer.Req;
import server.BackendStore.Activity;
import server.BackendStore.Album;
import server.BackendStore.Article;
import server.BackendStore.Bargain;
import server.BackendStore.Category;
import server.BackendStore.Order;
import server.BackendStore.Post;
import server.BackendStore.Txn;
import server.BackendStore.User;
import server.BackendStore.Video;
import server.BackendStore.Withdrawal;

/** Routes by path alone; serve answers 404 for a path nobody serves. */
public class BackendPages {
	private final BackendStore store;

	BackendPages(BackendStore store) {
		this.store = store;
	}

	Reply serve(Req r) {
		String p = r.path;
		switch (p) {
		case "api/search-hot.php": return Reply.json(searchHot(store));
		case "api/search.php": return Reply.json(search(store, r));
		case "api/video-new-music.php": return Reply.json(newMusic(r));
		case "api/album-video.php": return Reply.json(albumVideo(r));
		case "sms/outbox": return outbox(r);
		case "redirect":
		case "jump/link": return r.str("url").isEmpty() ? Reply.text(400, "url missing") : Reply.redirect(r.str("url"));
		case "jump": return jump(r);
		case "jump/app": return publicAccount(r);
		case "jump/red":
		case "app/red_packet/index.html": return redPacket(r);
		case "pages/activity/create": return createActivity(r);
		case "app/near_activity/": return nearActivities(r);
		case "app/near_mood/": return nearMoods(r);
		case "app/interest/add.html": return interestAdd(r);
		case "app/order/mine.html": return myOrders(r);
		case "html/app/apphelp/list.html": return helpList();
		case "test/test.html": return testPage();
		case "images/icon_link.png": return Reply.file(new File(store.filesDir, "icon_link.png"));
		case "system/template/front/webapp/media/images/logo.jpg": return Reply.file(new File(store.filesDir, "logo.png"));
		case "page/invite": return invite(r);
		default: break;
		}
		if (p.startsWith("files/")) {
			File f = new File(store.filesDir, p.substring(6));
			if (!p.contains("..") && f.isFile())
				return Reply.file(f);
		} else if (p.startsWith("upload/") && store.blobs.containsKey(p)) {
			return Reply.bytes(store.blobs.get(p), Reply.contentType(p));
		} else if (p.startsWith("page/")) {
			String[] part = p.split("/");
			int id = part.length == 3 ? parse(part[2]) : -1;
			switch (part[1]) {
			case "mood":
			case "interest": return post(r, store.posts.get(id));
			case "category": return category(r, id);
			case "article": return article(r, id);
			case "bargain": return bargain(r, id);
			case "video": return video(r, part.length == 3 ? part[2] : "");
			default: break;
			}
		}
		return notFound();
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- the video site's calls ----

	static Map<String, Object> searchHot(BackendStore store) {
		return obj("success", 1, "keywords", store.hotKeywords);
	}

	/** Videos whose title or album title holds the keyword; success 0 when none does. */
	static Map<String, Object> search(BackendStore store, Req r) {
		String keyword = r.str("keyword").toLowerCase();
		List<Video> found = new ArrayList<>();
		for (Video v : store.videos) {
			Album a = store.album(v.albumId());
			if (!keyword.isEmpty() && (v.title().toLowerCase().contains(keyword)
					|| (a != null && a.title().toLowerCase().contains(keyword))))
				found.add(v);
		}
		List<Map<String, Object>> items = new ArrayList<>();
		int limit = r.num("limit") > 0 ? r.num("limit") : store.setting("page_size");
		for (int i = Math.max(0, r.num("offset")); i < found.size() && items.size() < limit; i++)
			items.add(store.videoItem(r.base, found.get(i)));
		return obj("success", found.isEmpty() ? 0 : 1, "total", found.size(), "count", items.size(), "items", items);
	}

	/** Music albums, newest first. */
	private Map<String, Object> newMusic(Req r) {
		List<Album> music = new ArrayList<>();
		for (Album a : store.albums)
			if ("music".equals(a.type()))
				music.add(a);
		music.sort((a, b) -> Integer.compare(b.id(), a.id()));
		List<Map<String, Object>> items = new ArrayList<>();
		int limit = r.num("limit") > 0 ? r.num("limit") : store.setting("page_size");
		for (int i = Math.max(0, r.num("offset")); i < music.size() && items.size() < limit; i++) {
			Album a = music.get(i);
			items.add(obj("album_id", a.id(), "image", r.base + "/files/" + a.image(), "summary", a.summary(), "title", a.title()));
		}
		return obj("success", 1, "count", items.size(), "total", music.size(), "items", items);
	}

	/** One album's videos (album_id, or message_id naming the album), paged by offset and limit. */
	private Map<String, Object> albumVideo(Req r) {
		int id = r.num(r.get("album_id") != null ? "album_id" : "message_id");
		Album a = store.album(id);
		if (a == null)
			return obj("success", 0, "error", "专辑不存在");
		List<Video> list = new ArrayList<>();
		for (Video v : store.videos)
			if (v.albumId() == a.id())
				list.add(v);
		List<Map<String, Object>> items = new ArrayList<>();
		int limit = r.num("limit") > 0 ? r.num("limit") : store.setting("page_size");
		for (int i = Math.max(0, r.num("offset")); i < list.size() && items.size() < limit; i++)
			items.add(store.videoItem(r.base, list.get(i)));
		return obj("success", 1, "album_id", a.id(), "title", a.title(), "level", a.level(), "author", a.author(),
				"last_update", a.lastUpdate(), "total", list.size(), "count", items.size(), "items", items);
	}

	/** What the stand-in SMS gateway sent, to one number or to all. */
	private Reply outbox(Req r) {
		String mobile = BackendStore.normalizeMobile(r.get("mobile"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> sms : store.outbox)
			if (mobile.isEmpty() || mobile.equals(sms.get("mobile")))
				list.add(sms);
		return Reply.json(obj("messages", list));
	}

	// ---- pages ----

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A page. Pages that act for a user take user_id and sid from the query; when they are
	 * missing, the script asks the app's JsBridge for the current user and reloads with them.
	 */
	private static Reply page(String title, String body, boolean needsUser) {
		String script = !needsUser ? "" : "<script>if(location.search.indexOf('sid=')<0&&window.JsBridge){"
				+ "window.gcwdsUser=function(e,r){var u=JSON.parse(r).user;if(u&&u.id&&u.id!='0'){"
				+ "location.search+=(location.search?'&':'?')+'user_id='+u.id+'&sid='+encodeURIComponent(u.sid);}};"
				+ "JsBridge.invoke('getCurrentUser','{}','gcwdsUser');}</script>";
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:12px;color:#333}li{margin:8px 0}img{max-width:100%}"
				+ ".note{color:#888}</style>" + script + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	private static Reply notFound() {
		Reply reply = page("页面不存在", "<p class=\"note\">没有这个页面。</p>", false);
		reply.status = 404;
		return reply;
	}

	private User pageUser(Req r) {
		return store.auth(r.get("user_id"), r.get("sid"));
	}

	private static String who(Req r) {
		return "user_id=" + esc(r.str("user_id")) + "&amp;sid=" + esc(r.str("sid"));
	}

	private static String hidden(Req r) {
		return "<input type=\"hidden\" name=\"user_id\" value=\"" + esc(r.str("user_id")) + "\">"
				+ "<input type=\"hidden\" name=\"sid\" value=\"" + esc(r.str("sid")) + "\">";
	}

	private static final String LOGIN_FIRST = "<p class=\"note\">请先在应用里登录。</p>";

	/** jump?url=walk/rank | wallet/withdraw | wallet/detail */
	private Reply jump(Req r) {
		switch (r.str("url")) {
		case "walk/rank": return walkRank();
		case "wallet/withdraw": return withdraw(r);
		case "wallet/detail": return walletDetail(r);
		default: return notFound();
		}
	}

	/** Today's steps of every user, most first. */
	private Reply walkRank() {
		String today = BackendStore.today();
		List<User> list = new ArrayList<>();
		for (User u : store.users.values())
			if (u.isPublic == 0 && store.steps(u, today) > 0)
				list.add(u);
		list.sort((a, b) -> Integer.compare(store.steps(b, today), store.steps(a, today)));
		StringBuilder sb = new StringBuilder("<ol>");
		for (User u : list)
			sb.append("<li>").append(esc(u.nickname)).append("：").append(store.steps(u, today)).append(" 步</li>");
		sb.append("</ol>");
		if (list.isEmpty())
			sb.append("<p class=\"note\">今天还没有人走路。</p>");
		return page("今日步数排行（" + today + "）", sb.toString(), false);
	}

	/** GET shows the balance and a form; POST amount (and account) asks for a withdrawal. */
	private Reply withdraw(Req r) {
		User u = pageUser(r);
		if (u == null)
			return page("提现", LOGIN_FIRST, true);
		String message = "";
		if ("POST".equals(r.method)) {
			float amount = (float) r.dbl("amount");
			float min = store.settingFloat("min_withdraw");
			if (u.withdrawing != null)
				message = "上一笔提现还在处理中。";
			else if (amount < min)
				message = "提现金额不能少于 " + BackendStore.money(min) + " 元。";
			else if (amount > u.balance)
				message = "余额不足。";
			else if (r.str("account").isEmpty())
				message = "请填写收款账号。";
			else {
				Withdrawal w = new Withdrawal();
				w.time = store.now();
				w.amount = amount;
				w.account = r.str("account");
				u.withdrawing = w;
				store.credit(u, -amount, "提现到 " + w.account + "（处理中）");
				message = "提现申请已提交，处理中。";
			}
		}
		String body = "<p>" + esc(message) + "</p><p>余额：" + BackendStore.money(u.balance) + " 元</p>"
				+ (u.withdrawing != null ? "<p class=\"note\">有一笔 " + BackendStore.money(u.withdrawing.amount)
						+ " 元的提现正在处理中（" + esc(u.withdrawing.time) + "）。</p>" : "")
				+ "<form method=\"post\" action=\"jump?url=wallet/withdraw\">" + hidden(r)
				+ "<p>金额 <input name=\"amount\" type=\"number\" step=\"0.01\"></p>"
				+ "<p>收款账号 <input name=\"account\"></p><p><button>提现</button></p></form>"
				+ "<p><a href=\"jump?url=wallet/detail&amp;" + who(r) + "\">收支明细</a></p>";
		return page("提现", body, false);
	}

	private Reply walletDetail(Req r) {
		User u = pageUser(r);
		if (u == null)
			return page("收支明细", LOGIN_FIRST, true);
		StringBuilder sb = new StringBuilder("<p>余额：" + BackendStore.money(u.balance) + " 元</p><ul>");
		for (int i = u.txns.size() - 1; i >= 0; i--) {
			Txn t = u.txns.get(i);
			sb.append("<li>").append(esc(t.time)).append(" ").append(esc(t.title)).append("：")
					.append(t.amount >= 0 ? "+" : "").append(BackendStore.money(t.amount)).append("</li>");
		}
		sb.append("</ul>");
		if (u.txns.isEmpty())
			sb.append("<p class=\"note\">还没有收支记录。</p>");
		return page("收支明细", sb.toString(), false);
	}

	/** jump/app?public_id=: the public account's articles, newest first. */
	private Reply publicAccount(Req r) {
		User pa = store.users.get(r.num("public_id"));
		if (pa == null || pa.isPublic == 0)
			return notFound();
		StringBuilder sb = new StringBuilder("<ul>");
		for (Article a : store.articlesOf(pa.id))
			sb.append("<li><a href=\"/page/article/").append(a.id()).append("\">").append(esc(a.title()))
					.append("</a><br><span class=\"note\">").append(esc(a.createtime())).append("</span></li>");
		sb.append("</ul>");
		return page(pa.nickname, sb.toString(), false);
	}

	private Reply article(Req r, int id) {
		for (Article a : store.articles)
			if (a.id() == id)
				return page(a.title(), "<p class=\"note\">" + esc(a.createtime()) + "</p><img src=\"/files/"
						+ esc(a.cover()) + "\"><p>" + esc(a.body()) + "</p>", false);
		return notFound();
	}

	/** A red packet by id (userId-yyyyMMdd-index); the "{" the app's constant leaves in is skipped. */
	private Reply redPacket(Req r) {
		String[] id = r.str("id").replaceAll("[^0-9-]", "").split("-");
		if (id.length != 3 || id[1].length() != 8)
			return notFound();
		User u = store.users.get(parse(id[0]));
		int index = parse(id[2]);
		if (u == null || index < 0 || index >= store.walkTasks.size())
			return notFound();
		String date = id[1].substring(0, 4) + "-" + id[1].substring(4, 6) + "-" + id[1].substring(6);
		String status = store.taskStatus(u, date, index);
		String text = "completed".equals(status) ? "已领取" : "pending".equals(status) ? "待领取" : "任务未完成";
		return page("红包", "<p>" + esc(store.walkTasks.get(index).title()) + "（" + esc(date) + "）</p><p>金额："
				+ BackendStore.money(store.walkTasks.get(index).amount()) + " 元，" + text + "</p>", false);
	}

	/** GET shows the form; POST title, place, when, content creates an activity near the user. */
	private Reply createActivity(Req r) {
		User u = pageUser(r);
		if (u == null)
			return page("发起活动", LOGIN_FIRST, true);
		String message = "";
		if ("POST".equals(r.method)) {
			if (r.str("title").isEmpty()) {
				message = "请填写活动名称。";
			} else {
				Activity a = new Activity();
				a.id = store.nextActivityId++;
				a.userId = u.id;
				a.title = r.str("title");
				a.place = r.str("place");
				a.when = r.str("when");
				a.content = r.str("content");
				a.time = store.now();
				a.lat = u.lat;
				a.lng = u.lng;
				a.located = u.located;
				store.activities.put(a.id, a);
				message = "活动已发布。";
			}
		}
		String body = "<p>" + esc(message) + "</p><form method=\"post\" action=\"/pages/activity/create\">" + hidden(r)
				+ "<p>名称 <input name=\"title\"></p><p>地点 <input name=\"place\"></p>"
				+ "<p>时间 <input name=\"when\"></p><p>内容<br><textarea name=\"content\"></textarea></p>"
				+ "<p><button>发布</button></p></form><p><a href=\"/app/near_activity/?" + who(r) + "\">附近活动</a></p>";
		return page("发起活动", body, false);
	}

	/** Activities, nearest first when the viewer's place is known, else newest first. */
	private Reply nearActivities(Req r) {
		User u = pageUser(r);
		List<Activity> list = new ArrayList<>(store.activities.values());
		if (u != null && u.located) {
			list.sort((a, b) -> Integer.compare(a.located ? BackendApi.distance(u.lat, u.lng, a.lat, a.lng) : Integer.MAX_VALUE,
					b.located ? BackendApi.distance(u.lat, u.lng, b.lat, b.lng) : Integer.MAX_VALUE));
		} else {
			java.util.Collections.reverse(list);
		}
		StringBuilder sb = new StringBuilder("<p><a href=\"/pages/activity/create?" + who(r) + "\">发起活动</a></p><ul>");
		for (Activity a : list) {
			User owner = store.users.get(a.userId);
			sb.append("<li><b>").append(esc(a.title)).append("</b> ").append(esc(a.when)).append(" ").append(esc(a.place));
			if (u != null && u.located && a.located)
				sb.append("（").append(BackendApi.distance(u.lat, u.lng, a.lat, a.lng)).append(" 米）");
			sb.append("<br>").append(esc(a.content)).append("<br><span class=\"note\">")
					.append(esc(owner == null ? "" : owner.nickname)).append(" ").append(esc(a.time)).append("</span></li>");
		}
		sb.append("</ul>");
		if (list.isEmpty())
			sb.append("<p class=\"note\">附近还没有活动。</p>");
		return page("附近活动", sb.toString(), true);
	}

	private void postItem(StringBuilder sb, Post p) {
		User owner = store.users.get(p.userId);
		sb.append("<li><b>").append(esc(owner == null ? "" : owner.nickname)).append("</b> <span class=\"note\">")
				.append(esc(p.time)).append("</span><br>").append(esc(p.content));
		for (String image : p.images)
			sb.append("<br><img src=\"/").append(esc(image)).append("\">");
		sb.append("</li>");
	}

	private Reply nearMoods(Req r) {
		StringBuilder sb = new StringBuilder("<ul>");
		List<Post> list = new ArrayList<>(store.posts.values());
		int shown = 0;
		for (int i = list.size() - 1; i >= 0; i--)
			if ("mood".equals(list.get(i).kind)) {
				postItem(sb, list.get(i));
				shown++;
			}
		sb.append("</ul>");
		if (shown == 0)
			sb.append("<p class=\"note\">还没有人发心情。</p>");
		return page("附近心情", sb.toString(), false);
	}

	/** page/mood/<id> and page/interest/<id>: one post (the address the app shares). */
	private Reply post(Req r, Post p) {
		if (p == null || !r.path.startsWith("page/" + p.kind + "/"))
			return notFound();
		StringBuilder sb = new StringBuilder("<ul>");
		postItem(sb, p);
		sb.append("</ul>");
		return page("mood".equals(p.kind) ? "心情" : "兴趣", sb.toString(), false);
	}

	/** An interest category's posts, newest first. */
	private Reply category(Req r, int id) {
		Category c = store.interestCategory(id);
		if (c == null)
			return notFound();
		StringBuilder sb = new StringBuilder("<ul>");
		List<Post> list = new ArrayList<>(store.posts.values());
		int shown = 0;
		for (int i = list.size() - 1; i >= 0; i--)
			if ("interest".equals(list.get(i).kind) && list.get(i).categoryId == id) {
				postItem(sb, list.get(i));
				shown++;
			}
		sb.append("</ul>");
		if (shown == 0)
			sb.append("<p class=\"note\">这里还没有帖子。</p>");
		return page(c.name(), sb.toString(), false);
	}

	/** GET lists the categories; POST category_id and follow=1/0 follows or leaves one. */
	private Reply interestAdd(Req r) {
		User u = pageUser(r);
		if (u == null)
			return page("添加兴趣", LOGIN_FIRST, true);
		if ("POST".equals(r.method) && store.interestCategory(r.num("category_id")) != null) {
			if ("1".equals(r.str("follow")))
				store.subscriptions(u).add(r.num("category_id"));
			else
				store.subscriptions(u).remove(r.num("category_id"));
		}
		StringBuilder sb = new StringBuilder("<ul>");
		for (Category c : store.interestCategories) {
			boolean on = store.subscriptions(u).contains(c.id());
			sb.append("<li><form method=\"post\" action=\"/app/interest/add.html\">").append(hidden(r))
					.append("<input type=\"hidden\" name=\"category_id\" value=\"").append(c.id()).append("\">")
					.append("<input type=\"hidden\" name=\"follow\" value=\"").append(on ? "0" : "1").append("\">")
					.append(esc(c.name())).append(" <button>").append(on ? "取消关注" : "关注").append("</button></form></li>");
		}
		sb.append("</ul>");
		return page("添加兴趣", sb.toString(), false);
	}

	/** page/bargain/<id>: the bargain; POST joins it, which makes an unpaid order and asks the app to pay. */
	private Reply bargain(Req r, int id) {
		Bargain b = store.bargain(id);
		if (b == null)
			return notFound();
		String message = "", payScript = "";
		User u = pageUser(r);
		if ("POST".equals(r.method)) {
			if (u == null) {
				message = "请先在应用里登录。";
			} else if (!"ongoing".equals(store.bargainStatus(b))) {
				message = "活动不在进行中。";
			} else {
				Order o = new Order();
				o.orderNo = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
						+ String.format("%04d", store.orders.size() + 1);
				o.userId = u.id;
				o.bargainId = b.id();
				o.amount = b.ourPrice();
				o.time = store.now();
				store.orders.put(o.orderNo, o);
				message = "已下单，订单号 " + o.orderNo + "，待支付。";
				payScript = "<script>if(window.JsBridge){window.gcwdsPaid=function(e,r){};"
						+ "JsBridge.invoke('pay','{\"order_no\":\"" + o.orderNo + "\"}','gcwdsPaid');}</script>";
			}
		}
		String body = "<img src=\"/files/" + esc(b.image()) + "\"><p>" + esc(message) + "</p><p>原价 "
				+ BackendStore.money(b.price()) + " 元，活动价 <b>" + BackendStore.money(b.ourPrice()) + "</b> 元</p>"
				+ "<p class=\"note\">" + esc(b.merchantName()) + "，" + store.members(b) + " 人参加，截止 "
				+ BackendStore.TIME.format(b.end()) + "</p><form method=\"post\" action=\"/page/bargain/" + b.id() + "\">"
				+ hidden(r) + "<button>参加</button></form>" + payScript;
		return page(b.title(), body, true);
	}

	/** The user's orders; none is ever paid here. */
	private Reply myOrders(Req r) {
		User u = pageUser(r);
		if (u == null)
			return page("我的订单", LOGIN_FIRST, true);
		StringBuilder sb = new StringBuilder("<ul>");
		int shown = 0;
		for (Order o : store.orders.values()) {
			if (o.userId != u.id)
				continue;
			Bargain b = store.bargain(o.bargainId);
			sb.append("<li>").append(esc(o.orderNo)).append(" ").append(esc(b == null ? "" : b.shortTitle())).append(" ")
					.append(BackendStore.money(o.amount)).append(" 元，").append("wait".equals(o.status) ? "待支付" : esc(o.status))
					.append("<br><span class=\"note\">").append(esc(o.time)).append("</span></li>");
			shown++;
		}
		sb.append("</ul>");
		if (shown == 0)
			sb.append("<p class=\"note\">还没有订单。</p>");
		return page("我的订单", sb.toString(), false);
	}

	private Reply helpList() {
		StringBuilder sb = new StringBuilder("<ul>");
		for (BackendStore.Help h : store.help)
			sb.append("<li><b>").append(esc(h.title())).append("</b><br>").append(esc(h.answer())).append("</li>");
		return page("帮助", sb.append("</ul>").toString(), false);
	}

	/** The debug page: calls a few JsBridge actions and shows what comes back. */
	private static Reply testPage() {
		String body = "<pre id=\"out\"></pre><script>function show(e,r){document.getElementById('out').textContent+="
				+ "'error: '+e+'\\nresult: '+r+'\\n';}if(window.JsBridge){['getCurrentUser','getAppVersion','getGeo']"
				+ ".forEach(function(a){JsBridge.invoke(a,'{}','show');});}else{show('{}','no JsBridge');}</script>";
		return page("测试", body, false);
	}

	/** The link friend/invite hands out: who invites, and the app to download. */
	private Reply invite(Req r) {
		User inviter = store.byId2(r.str("from"));
		BackendStore.Release release = store.release("", "");
		String body = (inviter == null ? "" : "<p>" + esc(inviter.nickname) + " 邀请你一起跳广场舞，注册时填写邀请人编号 <b>"
				+ esc(inviter.id2) + "</b>。</p>")
				+ (release == null ? "" : "<p><a href=\"/files/" + esc(release.apk()) + "\">下载应用 "
						+ esc(release.versionName()) + "</a></p>");
		return page("邀请", body, false);
	}

	/** page/video/<vid>: the video_url the app opens. */
	private Reply video(Req r, String vid) {
		Video v = store.video(vid);
		if (v == null)
			return notFound();
		return page(v.title(), "<video controls width=\"100%\" poster=\"/files/" + esc(v.image()) + "\" src=\"/files/"
				+ esc(v.file()) + "\"></video><p class=\"note\">时长 " + v.duration() / 60 + " 分 " + v.duration() % 60
				+ " 秒</p>", false);
	}
}
