// Stands in for the book server's money pages and interfaces: the recharge page (its Alipay/WeChat/SMS orders) and
// result pages, the recharge and consume record pages, the auto-buy list and its cancel, the version check and its APK.
// Answers from data/money.json (with a book long enough for the batch discount tiers) and what the users bought;
// no page or call here raises a balance.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import bookserver.BookServer.Req;
import bookserver.BookServer.User;

public class MoneyApi {
	/** The app's newest version (vernumber, vercontent, needUpdate, apk) that the version check answers. */
	public static JsonObject version;

	private final BookServer s;
	private final JsonObject data;

	private MoneyApi(BookServer s) throws IOException {
		this.s = s;
		data = s.gson.fromJson(new String(Files.readAllBytes(new File(s.dir, "money.json").toPath()), StandardCharsets.UTF_8),
				JsonObject.class);
		version = data.getAsJsonObject("version");
		s.books.addAll(s.gson.fromJson(data.get("books"), new TypeToken<List<BookServer.Book>>() {}.getType()));
	}

	static void register(BookServer s) throws IOException {
		MoneyApi a = new MoneyApi(s);
		s.routes.put("/android/charge/recharge.jsp", a::recharge);
		s.routes.put("/android/charge/smsfill-new_success.jsp", r -> a.result(r, "充值成功"));
		s.routes.put("/android/charge/smsfill-new_fail.jsp", r -> a.result(r, "充值失败"));
		s.routes.put("/android/new/chargerecord.jsp", a::rechargeRecords);
		s.routes.put("/android/new/orderflow.jsp", a::consumeRecords);
		s.routes.put("/android2/book/getAutoBuyBookList.jsp", a::autoBuyList);
		s.routes.put("/android2/book/cancelAutoBuyBook.jsp", a::cancelAutoBuy);
		s.routes.put("/android/feedback/feedversion.jsp", a::checkVersion);
		s.routes.put("/android/apk/" + version.get("apk").getAsString(), r -> BookServer.zip(
				Map.of("AndroidManifest.xml", "versionName=" + version.get("vernumber").getAsString())));
	}

	/** The user a page's userid, user_id or user_name (else mobilenumber) names. */
	private User pageUser(Req r) {
		for (User u : s.users) {
			if (u.id.equals(r.p("userid")) || u.id.equals(r.p("user_id")) || u.id.equals(r.p("user_name"))) {
				return u;
			}
		}
		return r.user;
	}

	private static BookServer.Reply html(String title, StringBuilder body) {
		return new BookServer.Reply(200, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The recharge offers: each an Alipay order (payInfo encrypted for the app), a WeChat order and an SMS to the billing
	 * number (smsto:number?body=text&input=the phone to send it from).
	 */
	Object recharge(Req r) throws Exception {
		User u = pageUser(r);
		StringBuilder b = new StringBuilder("<p>书豆余额：" + (u == null ? 0 : u.balance) + "</p>");
		int n = 0;
		for (JsonElement e : data.getAsJsonArray("offers")) {
			String yuan = e.getAsJsonObject().get("yuan").getAsString(), beans = e.getAsJsonObject().get("beans").getAsString();
			String trade = (u == null ? "0" : u.id) + "-" + (++n);
			String order = "out_trade_no=" + trade + "&subject=" + beans + "书豆&body=" + beans + "书豆&total_fee=" + yuan;
			b.append("<p>").append(yuan).append("元=").append(beans).append("书豆 <a href=\"javascript:JsListener.aliPay('")
					.append(payInfo(order)).append("')\">支付宝</a> <a href=\"javascript:JsListener.weiChatPay('wxapp','1900000109','wx")
					.append(trade).append("','n").append(trade).append("','0','Sign=WXPay','s")
					.append(trade).append("')\">微信支付</a> <a href=\"smsto:").append(data.get("smsNumber").getAsString())
					.append("?body=CZ").append(yuan).append('_').append(u == null ? "0" : u.id).append("&input=").append(r.p("telnumber"))
					.append("\">短信</a></p>");
		}
		return html("充值", b);
	}

	/** Alipay order info as the app's recharge page hands it over: AES/CBC hex under the page's key. */
	static String payInfo(String order) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_PAYINFO_KEY".getBytes(StandardCharsets.UTF_8), 32), "AES"),
				new IvParameterSpec("!1abcdefghijkl0#".getBytes(StandardCharsets.UTF_8)));
		StringBuilder hex = new StringBuilder();
		for (byte x : c.doFinal(order.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	Object result(Req r, String title) {
		User u = pageUser(r);
		return html(title, new StringBuilder("<p>书豆余额：" + (u == null ? 0 : u.balance) + "</p>"));
	}

	Object rechargeRecords(Req r) {
		User u = pageUser(r);
		StringBuilder b = new StringBuilder();
		for (JsonElement e : data.getAsJsonArray("recharges")) {
			JsonObject o = e.getAsJsonObject();
			if (u != null && u.id.equals(o.get("userId").getAsString())) {
				b.append("<p>").append(o.get("time").getAsString()).append(' ').append(o.get("way").getAsString()).append(" +")
						.append(o.get("beans").getAsString()).append("书豆</p>");
			}
		}
		return html("充值记录", b.length() == 0 ? b.append("<p>暂无充值记录</p>") : b);
	}

	/** What the user bought, per book and chapter, each with a link to read it and one to download the book. */
	Object consumeRecords(Req r) {
		User u = pageUser(r);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Set<Integer>> e : u == null ? Map.<String, Set<Integer>>of().entrySet() : u.bought.entrySet()) {
			BookServer.Book book = book(e.getKey());
			b.append("<h2>").append(book.name).append(" <a href=\"javascript:JsListener.downBook('").append(book.id)
					.append("')\">下载</a></h2>");
			for (int i : new TreeSet<>(e.getValue())) {
				b.append("<p><a href=\"javascript:JsListener.go2ReadPage('").append(book.id).append("',").append(i).append(")\">")
						.append(book.chapters.get(i - 1).title).append("</a> -").append(book.chapters.get(i - 1).price).append("书豆</p>");
			}
		}
		return html("消费记录", b.length() == 0 ? b.append("<p>暂无消费记录</p>") : b);
	}

	private BookServer.Book book(String id) {
		for (BookServer.Book b : s.books) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	/** AutoBuyResultInfo: a page (sinceIndex, count) of the books the user buys on automatically. */
	Object autoBuyList(Req r) {
		if (r.user == null) {
			return BookServer.status(BookServer.NO_LOGIN, "请先登录");
		}
		List<Map<String, String>> l = new ArrayList<>();
		for (String id : new TreeSet<>(r.user.autoBuy)) {
			BookServer.Book b = book(id);
			if (b != null) {
				Map<String, String> m = new LinkedHashMap<>();
				m.put("bookId", b.id);
				m.put("bookName", b.name);
				m.put("bookAuthor", b.author);
				l.add(m);
			}
		}
		int from = Math.min(l.size(), r.n("sinceIndex", 0));
		Map<String, Object> m = BookServer.ok();
		m.put("list", l.subList(from, Math.min(l.size(), from + r.n("count", 20))));
		return m;
	}

	/** Turns auto-buy off for the books of bookIds ("a;b"). */
	Object cancelAutoBuy(Req r) {
		if (r.user == null) {
			return BookServer.status(BookServer.NO_LOGIN, "请先登录");
		}
		if (r.p("bookIds").isEmpty()) {
			return BookServer.status("9001", "没有选择书籍");
		}
		r.user.autoBuy.removeAll(Arrays.asList(r.p("bookIds").split(";")));
		return BookServer.ok();
	}

	/** VerUpdateResp: the newest version and where its APK is. */
	Object checkVersion(Req r) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String k : new String[] { "vernumber", "vercontent", "needUpdate" }) {
			v.put(k, version.get(k).getAsString());
		}
		v.put("verdownloadurl", r.base + "/android/apk/" + version.get("apk").getAsString());
		Map<String, Object> m = BookServer.ok();
		m.put("update_data", v);
		return m;
	}
}
