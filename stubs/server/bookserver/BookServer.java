// Stands in for the app's book server (host app.example: /android/, /android2/, /kona/, HTTP-DNS /d), which can't be
// had here: a small working replacement on 127.0.0.1:80 that answers from the files in stubs/server/data and keeps
// what the app writes (accounts, purchases, shelf) in memory for its lifetime.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BookServer {

	static final String OK = "0000", NO_BOOK = "5000", LOW_BALANCE = "5002", NO_LOGIN = "5101";
	static final String JSON = "application/json", ZIP = "application/octet-stream";
	private static final String KEY = "bookserver.http";
	private static BookServer running;

	/** One endpoint: returns a Map/List (sent as JSON), a String (plain text) or a Reply. */
	interface Api {
		Object call(Req r) throws Exception;
	}

	static class Book {
		String id, name, author, description, category, updateTime;
		String yidongId = ""; // the book's content id at China Mobile's reading service, for the books sold through it
		List<String> labels;
		boolean finished, recommend;
		List<Chapter> chapters;
	}

	static class Chapter {
		String title, text;
		int price;
	}

	static class User {
		String id, account, password, phone, nickname, imei, key;
		int balance;
		Map<String, Set<Integer>> bought = new HashMap<>();
		Set<String> autoBuy = new HashSet<>();
		List<String> shelf = new ArrayList<>();
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** A request: its path, query and form parameters, and the user they name. */
	static class Req {
		String path, base, type;
		byte[] body;
		final Map<String, String> params = new HashMap<>();
		User user;

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		int n(String name, int def) {
			return p(name).isEmpty() ? def : Integer.parseInt(p(name));
		}
	}

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final File dir;
	final List<Book> books;
	final List<User> users;
	final JsonObject site;
	final Map<String, Api> routes = new HashMap<>();
	HttpServer http;

	BookServer(File dir) throws IOException {
		this.dir = dir;
		books = load("books.json", new TypeToken<List<Book>>() {}.getType());
		users = load("users.json", new TypeToken<List<User>>() {}.getType());
		site = load("site.json", JsonObject.class);
		routes.put("/d", this::ip);
		routes.put("/android/registeredUser/defaultreg.jsp", this::defaultReg);
		routes.put("/android/registeredUser/queryuser.jsp", this::queryUser);
		routes.put("/android/book/discount.jsp", this::discount);
		routes.put("/android2/book/getAppStartData.jsp", this::startImage);
		routes.put("/kona/wap/cmsimg/img.jsp", this::image);
		routes.put("/android2/book/getBookInfo.jsp", this::bookInfo);
		routes.put("/android/book/downloadbookinfo.jsp", this::catalogueZip);
		routes.put("/android2/book/getItemlist.jsp", this::cataloguePage);
		routes.put("/android/book/downloadfeenew.jsp", this::chapterDownload);
		routes.put("/android/charge/bookcharge.jsp", this::bookcharge);
		routes.put("/android/charge/vippay.jsp", this::vippay);
		routes.put("/android/charge/downloadAndpay.jsp", this::downloadAndPay);
		routes.put("/android/book/downloadupdate.jsp", this::updates);
		routes.put("/android2/book/getBookshelfRecommend.jsp", this::recommend);
		routes.put("/android2/bookshelf/bookshelf_sync.jsp", this::shelfSync);
		MessageApi.register(this);
		StoreApi.register(this);
		ShelfApi.register(this);
		ReaderApi.register(this);
		AccountApi.register(this);
		MoneyApi.register(this);
	}

	/** Starts the server once per JVM; a server that another class loader (Robolectric sandbox) started is replaced. */
	public static synchronized BookServer start() {
		if (running != null && System.getProperties().get(KEY) == running.http) {
			return running;
		}
		try {
			Object other = System.getProperties().get(KEY);
			if (other instanceof HttpServer) {
				((HttpServer) other).stop(0);
			}
			BookServer s = new BookServer(new File(System.getProperty("bookserver.data", "stubs/server/data")));
			s.http = HttpServer.create(new InetSocketAddress(System.getProperty("bookserver.host", "127.0.0.1"), 80), 0);
			s.http.createContext("/", s::handle);
			// each exchange on a thread of its own, so that one slow or stuck client holds up no other request
			s.http.setExecutor(Executors.newCachedThreadPool());
			s.http.start();
			System.getProperties().put(KEY, s.http);
			return running = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void stop() {
		http.stop(0);
		System.getProperties().remove(KEY, http);
		if (running == this) {
			running = null;
		}
	}

	// ---------------------------------------------------------------- plumbing

	private <T> T load(String name, Type type) throws IOException {
		return gson.fromJson(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8), type);
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply out;
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host == null ? "app.example" : host);
			parse(ex.getRequestURI().getRawQuery(), r.params);
			if ("POST".equals(ex.getRequestMethod())) {
				r.body = readAll(ex.getRequestBody());
				r.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (!r.type.startsWith("multipart/")) {
					parse(new String(r.body, StandardCharsets.UTF_8), r.params);
				}
			}
			synchronized (this) {
				r.user = user(r);
				Api api = routes.get(r.path);
				out = api == null ? json(404, status("9999", "no such interface: " + r.path)) : reply(api.call(r));
			}
		} catch (Exception e) {
			out = json(500, status("9999", String.valueOf(e)));
		}
		header(ex, "Content-Type", out.type);
		out.headers.forEach((k, v) -> header(ex, k, v));
		ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
		ex.getResponseBody().write(out.body);
		ex.close();
	}

	/**
	 * Sets a response header keeping the case of its name. The JDK's Headers would send "Content-type", and the
	 * app compares "Content-Type" exactly (TurnPageActivity.downChapter), so the entry goes into its map as is.
	 */
	@SuppressWarnings("unchecked")
	static void header(HttpExchange ex, String name, String value) {
		try {
			Class<?> uc = Class.forName("sun.misc.Unsafe");
			Field f = uc.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object u = f.get(null);
			long off = (Long) uc.getMethod("objectFieldOffset", Field.class).invoke(u, Headers.class.getDeclaredField("map"));
			Map<String, List<String>> map = (Map<String, List<String>>) uc.getMethod("getObject", Object.class, long.class)
					.invoke(u, ex.getResponseHeaders(), off);
			map.put(name, new ArrayList<>(List.of(value)));
		} catch (ReflectiveOperationException e) {
			ex.getResponseHeaders().set(name, value);
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	private Reply reply(Object o) {
		if (o instanceof Reply) {
			return (Reply) o;
		}
		if (o instanceof String) {
			return new Reply(200, "text/plain; charset=UTF-8", ((String) o).getBytes(StandardCharsets.UTF_8));
		}
		return json(200, o);
	}

	private Reply json(int code, Object o) {
		return new Reply(code, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** Every status key the app's envelopes read: Resp infocode, BaseType/ApiResponse ret, RespBookInfo code. */
	static Map<String, Object> status(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("infocode", code);
		m.put("ret", code);
		m.put("code", code);
		m.put("msg", msg);
		return m;
	}

	static Map<String, Object> ok() {
		return status(OK, "成功");
	}

	/** The user a request names: userId, else user_key, else mobilenumber (a phone number or a user id). */
	private User user(Req r) {
		for (User u : users) {
			if (u.id.equals(r.p("userId"))) {
				return u;
			}
		}
		for (User u : users) {
			if (u.key.equals(r.p("user_key")) || u.id.equals(r.p("mobilenumber"))
					|| (u.phone != null && !u.phone.isEmpty() && u.phone.equals(r.p("mobilenumber")))) {
				return u;
			}
		}
		return null;
	}

	private Book book(String id) {
		for (Book b : books) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	/** Chapter numbers (1-based) that a chapId names: "3", "3-5", "3_4_7", "1-10000"; empty names all. */
	static List<Integer> chapters(Book b, String spec) {
		TreeSet<Integer> s = new TreeSet<>();
		int n = b.chapters.size();
		for (String part : (spec.isEmpty() ? "1-" + n : spec).split("[_,]")) {
			if (!part.trim().isEmpty()) {
				String[] ab = part.trim().split("-");
				int to = Integer.parseInt(ab[ab.length - 1].trim());
				for (int i = Math.max(1, Integer.parseInt(ab[0].trim())); i <= Math.min(n, to); i++) {
					s.add(i);
				}
			}
		}
		return new ArrayList<>(s);
	}

	static boolean owned(User u, Book b, int i) {
		return b.chapters.get(i - 1).price == 0 || (u != null && u.bought.getOrDefault(b.id, Set.of()).contains(i));
	}

	static List<Integer> unpaid(User u, Book b, List<Integer> chs) {
		List<Integer> l = new ArrayList<>();
		for (int i : chs) {
			if (!owned(u, b, i)) {
				l.add(i);
			}
		}
		return l;
	}

	static int price(Book b, List<Integer> chs) {
		int sum = 0;
		for (int i : chs) {
			sum += b.chapters.get(i - 1).price;
		}
		return sum;
	}

	/** The discount rate ("8.5" = 85 %) of the largest tier whose minCount the count reaches, or null. */
	String rate(int count) {
		String rate = null;
		int best = 0;
		for (JsonElement e : site.getAsJsonArray("discount")) {
			int min = e.getAsJsonObject().get("minCount").getAsInt();
			if (count >= min && min > best) {
				best = min;
				rate = e.getAsJsonObject().get("discountRate").getAsString();
			}
		}
		return rate;
	}

	int cost(Book b, List<Integer> chs) {
		String rate = rate(chs.size());
		int price = price(b, chs);
		return rate == null ? price : (int) Math.round(price * Double.parseDouble(rate) / 10);
	}

	/** Pays for the chapters from the balance; false, and nothing changes, when the balance is too low. */
	boolean buy(User u, Book b, List<Integer> chs) {
		int cost = cost(b, chs);
		if (cost > u.balance) {
			return false;
		}
		u.balance -= cost;
		u.bought.computeIfAbsent(b.id, k -> new TreeSet<>()).addAll(chs);
		return true;
	}

	static int words(Book b, List<Integer> chs) {
		int n = 0;
		for (int i : chs) {
			n += b.chapters.get(i - 1).text.length();
		}
		return n;
	}

	static String join(List<Integer> chs) {
		StringBuilder sb = new StringBuilder();
		for (int i : chs) {
			sb.append(sb.length() > 0 ? "_" : "").append(i);
		}
		return sb.toString();
	}

	static Reply zip(Map<String, String> files) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			for (Map.Entry<String, String> f : files.entrySet()) {
				z.putNextEntry(new ZipEntry(f.getKey()));
				z.write(f.getValue().getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
		}
		return new Reply(200, ZIP, bo.toByteArray());
	}

	/** The chapters as <file>.kz plus <userId>downinfo.txt mapping each file to its chapter number ("file_n#"). */
	static Reply chapterZip(User u, Book b, List<Integer> chs) throws IOException {
		Map<String, String> files = new LinkedHashMap<>();
		StringBuilder info = new StringBuilder();
		for (int i : chs) {
			String file = b.id + String.format("%04d", i);
			Chapter c = b.chapters.get(i - 1);
			files.put(file + ".kz", c.title + "\n" + c.text);
			info.append(file).append('_').append(i).append('#');
		}
		files.put((u == null ? "" : u.id) + "downinfo.txt", info.toString());
		return zip(files);
	}

	/** persondata of PersonalInfoResp; isNewUser "0" marks a new account (SplashActivity). */
	static Map<String, Object> person(User u, boolean isNew) {
		Map<String, Object> p = new LinkedHashMap<>();
		boolean bound = u.phone != null && !u.phone.isEmpty();
		p.put("user_key", u.key);
		p.put("user_id", u.id);
		p.put("user_name", bound ? u.phone : u.id); // user_name == user_id: no phone bound
		p.put("nickname", u.nickname);
		p.put("user_phoneNumber", bound ? u.phone : "");
		p.put("user_type", bound ? "2" : "0"); // "2": phone bound (BindPhonedActivity)
		p.put("currency", String.valueOf(u.balance));
		p.put("maincurrency", String.valueOf(u.balance));
		p.put("subcurrency", "0");
		p.put("head_img_path", "");
		p.put("isNewUser", isNew ? "0" : "1");
		p.put("first_guide_url", "");
		Map<String, Object> m = ok();
		m.put("persondata", p);
		return m;
	}

	/** BookInfo (and BookStateInfo) of a book. */
	Map<String, Object> info(Book b, Req r) {
		Map<String, Object> m = new LinkedHashMap<>();
		List<Integer> all = chapters(b, "");
		String n = String.valueOf(all.size()), cover = r.base + "/kona/wap/cmsimg/img.jsp?id=" + b.id;
		int firstPaid = 0;
		while (firstPaid < all.size() && b.chapters.get(firstPaid).price == 0) {
			firstPaid++;
		}
		m.put("bookId", b.id);
		m.put("bookName", b.name);
		m.put("bookAuthor", b.author);
		m.put("bookDescription", b.description);
		m.put("bookContent", b.description);
		m.put("bookCoverUrl", cover);
		m.put("bookCoverDownUrl", cover);
		m.put("isbookCover", "1");
		m.put("bookType", b.finished ? "1" : "2");
		m.put("isFinished", b.finished ? "1" : "0");
		m.put("bookFreeStatus", "3");
		m.put("status", "0"); // on sale: the cloud shelf shows any other status as taken off
		m.put("bookUpdateTime", b.updateTime);
		m.put("updateDate", b.updateTime);
		m.put("catalogNum", n);
		m.put("maxChapterIndex", n);
		m.put("lastChapterIndex", n);
		m.put("totalChapters", n);
		m.put("maxFreeChapter", String.valueOf(firstPaid));
		m.put("bookWordNum", String.valueOf(words(b, all)));
		m.put("bookPrice", String.valueOf(price(b, all)));
		m.put("autoBuy", String.valueOf(r.user != null && r.user.autoBuy.contains(b.id)));
		return m;
	}

	/** BookInfo with bookDownUrl: the chapter archive of these chapters for this user. */
	Map<String, Object> downInfo(Book b, Req r, List<Integer> chs) {
		Map<String, Object> m = info(b, r);
		m.put("bookDownUrl", r.base + "/android/book/downloadfeenew.jsp?bookId=" + b.id + "&chapId=" + join(chs)
				+ (r.user == null ? "" : "&userId=" + r.user.id + "&user_key=" + r.user.key));
		return m;
	}

	/** bookBuyInfo: what buying these chapters costs this user. */
	Map<String, Object> buyInfo(User u, Book b, List<Integer> chs, String type) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("bookId", b.id);
		m.put("bookName", b.name);
		m.put("chapId", join(chs));
		m.put("chapName", chs.isEmpty() ? "" : b.chapters.get(chs.get(0) - 1).title);
		m.put("price", String.valueOf(cost(b, chs)));
		m.put("total_price", String.valueOf(price(b, chs)));
		m.put("type_buy", type);
		m.put("auto_buy", String.valueOf(u.autoBuy.contains(b.id)));
		m.put("account_overage", String.valueOf(u.balance));
		m.put("wordNumber", String.valueOf(words(b, chs)));
		m.put("bookType", b.finished ? "1" : "2");
		m.put("bookUpdateTime", b.updateTime);
		m.put("lastChapterIndex", String.valueOf(b.chapters.size()));
		return m;
	}

	/**
	 * BookchargeInfoNew: the order for these chapters (chapterCount 0 = the whole book) and the batch offers (one
	 * chapter, then the discount tiers).
	 */
	Map<String, Object> order(User u, Book b, List<Integer> chs, boolean whole) {
		Map<String, Object> o = new LinkedHashMap<>();
		List<String> titles = new ArrayList<>();
		for (int i : chs) {
			titles.add(b.chapters.get(i - 1).title);
		}
		String rate = rate(chs.size());
		o.put("bookId", b.id);
		o.put("chapterCount", whole ? 0 : chs.size());
		o.put("price", price(b, chs));
		o.put("discountPrice", cost(b, chs));
		o.put("discountInfo", rate == null ? "" : rate);
		o.put("accountBalance", String.valueOf(u.balance));
		o.put("autoBuy", String.valueOf(u.autoBuy.contains(b.id)));
		o.put("wordNumber", words(b, chs));
		o.put("chapterTitle", titles);
		List<Map<String, String>> batch = new ArrayList<>(List.of(Map.of("count", "1", "discountInfo", "")));
		for (JsonElement e : site.getAsJsonArray("discount")) {
			batch.add(Map.of("count", e.getAsJsonObject().get("minCount").getAsString(),
					"discountInfo", e.getAsJsonObject().get("discountRate").getAsString()));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("orderInfo", o);
		data.put("batchList", batch);
		return data;
	}

	List<Map<String, Object>> infos(List<String> ids, Req r) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String id : ids) {
			Book b = book(id);
			if (b != null) {
				l.add(info(b, r));
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- endpoints

	/** HTTP-DNS look-up (RequestHttpClient.getIp): the address this server answers on. */
	Object ip(Req r) {
		return http.getAddress().getAddress().getHostAddress();
	}

	/** Anonymous account of a device: the one already made for this imei, else a new one. */
	Object defaultReg(Req r) {
		for (User u : users) {
			if (!r.p("imei").isEmpty() && r.p("imei").equals(u.imei)) {
				return person(u, false);
			}
		}
		User u = new User();
		int max = 10000;
		for (User o : users) {
			max = Math.max(max, Integer.parseInt(o.id));
		}
		u.id = String.valueOf(max + 1);
		u.key = UUID.randomUUID().toString().replace("-", "");
		u.imei = r.p("imei");
		u.nickname = "书友" + u.id;
		u.balance = site.get("newUserBalance").getAsInt();
		users.add(u);
		return person(u, true);
	}

	Object queryUser(Req r) {
		return r.user == null ? status(NO_LOGIN, "用户不存在") : person(r.user, false);
	}

	Object discount(Req r) {
		Map<String, Object> m = ok();
		m.put("event", site.getAsJsonArray("discount").size() > 0 ? "1" : "0");
		m.put("preferential_book", site.getAsJsonArray("discount"));
		return m;
	}

	Object startImage(Req r) {
		JsonObject s = site.getAsJsonObject("startImage");
		Map<String, Object> m = ok();
		m.put("img_downloadUrl", r.base + "/kona/wap/cmsimg/img.jsp?id=" + s.get("image").getAsString());
		m.put("isShow", s.get("show").getAsString());
		m.put("LinkInfo", Map.of("linkType", s.get("linkType").getAsString(), "linkUrl", s.get("linkUrl").getAsString(),
				"linkParams", s.get("linkParams").getAsString()));
		return m;
	}

	/** A PNG from data/img: book covers by book id, and the start image. */
	Object image(Req r) throws IOException {
		File f = new File(dir, "img/" + r.p("id").replaceAll("[^A-Za-z0-9]", "") + ".png");
		return f.isFile() ? new Reply(200, "image/png", Files.readAllBytes(f.toPath())) : json(404, status("9999", "no image"));
	}

	Object bookInfo(Req r) {
		Book b = book(r.p("bookId"));
		if (b == null) {
			return status(NO_BOOK, "书籍不存在");
		}
		Map<String, Object> m = ok();
		m.put("data", info(b, r));
		return m;
	}

	/** The catalogue archive: a zip holding bookinfoall.txt, [{n: title, pr: price, c: chapter number, p: end offset}]. */
	Object catalogueZip(Req r) throws IOException {
		Book b = book(r.p("bookId"));
		if (b == null) {
			return json(404, status(NO_BOOK, "书籍不存在"));
		}
		List<Map<String, Object>> list = new ArrayList<>();
		long p = 0;
		for (int i = 1; i <= b.chapters.size(); i++) {
			Chapter c = b.chapters.get(i - 1);
			p += c.text.length();
			Map<String, Object> e = new LinkedHashMap<>();
			e.put("n", c.title);
			e.put("pr", c.price);
			e.put("c", String.valueOf(i));
			e.put("p", p);
			list.add(e);
		}
		return zip(Map.of("bookinfoall.txt", gson.toJson(list)));
	}

	/** One page of the web catalogue: catalogNum entries from offset catalogStart, in sort order asc or desc. */
	Object cataloguePage(Req r) {
		Book b = book(r.p("bookId"));
		if (b == null) {
			return status(NO_BOOK, "书籍不存在");
		}
		int n = b.chapters.size(), start = r.n("catalogStart", 0), num = r.n("catalogNum", n);
		boolean asc = !"des".equals(r.p("sort")) && !"desc".equals(r.p("sort"));
		List<Map<String, String>> list = new ArrayList<>();
		for (int k = start; k < Math.min(n, start + num); k++) {
			int i = asc ? k + 1 : n - k;
			list.add(Map.of("catalogName", b.chapters.get(i - 1).title, "isFree", b.chapters.get(i - 1).price == 0 ? "1" : "0",
					"catalogIndex", String.valueOf(i), "catalogId", String.valueOf(i)));
		}
		Map<String, Object> m = ok();
		m.put("catalogLen", String.valueOf(n));
		m.put("bookCatalogList", list);
		return m;
	}

	/** The chapter archive of the named chapters this user may read (free or bought); 403 when there is none. */
	Object chapterDownload(Req r) throws IOException {
		Book b = book(r.p("bookId"));
		if (b == null) {
			return json(404, status(NO_BOOK, "书籍不存在"));
		}
		List<Integer> ok = new ArrayList<>(chapters(b, r.p("chapId")));
		ok.removeAll(unpaid(r.user, b, ok));
		return ok.isEmpty() ? json(403, status("5001", "章节未购买")) : chapterZip(r.user, b, ok);
	}

	/** Download check: isNeedBuy "0" with bookDownUrl when all is free or bought, else "1" (chapters) / "3" (whole book). */
	Object bookcharge(Req r) {
		Book b = book(r.p("bookId"));
		if (b == null) {
			return status(NO_BOOK, "书籍不存在");
		}
		List<Integer> want = chapters(b, r.p("chapId")), unpaid = unpaid(r.user, b, want);
		Map<String, Object> m = ok();
		if (unpaid.isEmpty()) {
			m.put("isNeedBuy", "0");
			m.put("bookInfo", downInfo(b, r, want));
			return m;
		}
		if (r.user == null) {
			return status(NO_LOGIN, "请先登录");
		}
		m.put("isNeedBuy", "2".equals(r.p("type")) ? "3" : "1");
		m.put("bookInfo", info(b, r));
		m.put("bookBuyInfo", buyInfo(r.user, b, unpaid, r.p("type")));
		return m;
	}

	/** Purchase: pays for the unbought chapters named (isNeedBuy "0" + bookDownUrl), or isNeedBuy "-1" on low balance. */
	Object vippay(Req r) {
		Book b = book(r.p("bookId"));
		if (b == null) {
			return status(NO_BOOK, "书籍不存在");
		}
		if (r.user == null) {
			return status(NO_LOGIN, "请先登录");
		}
		if (!r.p("autoBuy").isEmpty()) {
			if ("1".equals(r.p("autoBuy"))) {
				r.user.autoBuy.add(b.id);
			} else {
				r.user.autoBuy.remove(b.id);
			}
		}
		List<Integer> want = chapters(b, r.p("chapId")), unpaid = unpaid(r.user, b, want);
		Map<String, Object> m = ok();
		if (!buy(r.user, b, unpaid)) {
			m.put("isNeedBuy", "-1");
			m.put("msg", "余额不足");
			m.put("bookBuyInfo", buyInfo(r.user, b, unpaid, r.p("type")));
			return m;
		}
		m.put("isNeedBuy", "0");
		m.put("bookInfo", downInfo(b, r, want));
		m.put("bookBuyInfo", buyInfo(r.user, b, want, r.p("type")));
		return m;
	}

	/**
	 * Reader download (Retrofit): the chapter zip when the chapters are owned (or auto-bought), 5002 when auto-buy
	 * lacks balance, else the order as JSON; orderstep=2 always answers the order.
	 */
	Object downloadAndPay(Req r) throws IOException {
		Book b = book(r.p("bookId"));
		if (b == null) {
			return status(NO_BOOK, "书籍不存在");
		}
		if (r.user == null) {
			return status(NO_LOGIN, "请先登录");
		}
		boolean whole = "2".equals(r.p("type"));
		List<Integer> want = chapters(b, whole ? "" : r.p("chapId")), unpaid = unpaid(r.user, b, want);
		if (!"2".equals(r.p("orderstep"))) {
			if (unpaid.isEmpty()) {
				return chapterZip(r.user, b, want);
			}
			if (r.user.autoBuy.contains(b.id)) {
				return buy(r.user, b, unpaid) ? chapterZip(r.user, b, want) : status(LOW_BALANCE, "余额不足");
			}
		}
		Map<String, Object> m = ok();
		m.put("data", order(r.user, b, unpaid.isEmpty() ? want : unpaid, whole));
		return m;
	}

	/** Serial update check: event "id#updateTime@...", bookUpdateResp "id#chapterCount@..." (same order). */
	Object updates(Req r) {
		StringBuilder event = new StringBuilder(), counts = new StringBuilder();
		for (String id : r.p("bookId").split(",")) {
			Book b = book(id.trim());
			if (b != null) {
				event.append(event.length() > 0 ? "@" : "").append(b.id).append('#').append(b.updateTime);
				counts.append(counts.length() > 0 ? "@" : "").append(b.id).append('#').append(b.chapters.size());
			}
		}
		Map<String, Object> m = ok();
		m.put("event", event.toString());
		m.put("bookUpdateResp", counts.toString());
		return m;
	}

	/** Recommended books that are not on the user's cloud shelf. */
	Object recommend(Req r) {
		List<String> ids = new ArrayList<>();
		for (Book b : books) {
			if (b.recommend && (r.user == null || !r.user.shelf.contains(b.id))) {
				ids.add(b.id);
			}
		}
		Map<String, Object> m = ok();
		m.put("title", site.get("recommendTitle").getAsString());
		m.put("bookInfoList", infos(ids, r));
		return m;
	}

	/** Cloud shelf: type 1 adds bookIds, 2 removes them, 0 lists; every answer carries the shelf. */
	Object shelfSync(Req r) {
		if (r.user == null) {
			return status(NO_LOGIN, "请先登录");
		}
		String type = r.p("type");
		for (String id : r.p("bookIds").split(",")) {
			if (("1".equals(type) || "2".equals(type)) && book(id.trim()) != null) {
				r.user.shelf.remove(id.trim());
				if ("1".equals(type)) {
					r.user.shelf.add(id.trim());
				}
			}
		}
		Map<String, Object> m = ok();
		m.put("title", "云书架");
		m.put("bookInfoList", infos(r.user.shelf, r));
		return m;
	}
}
