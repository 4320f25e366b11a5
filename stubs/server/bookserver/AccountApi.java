// Stands in for the book server's account interfaces (login, captcha and SMS code, phone binding, passwords, avatar,
// sign-in status, invitations): answers from users.json and data/account.json and keeps what the app changes.
// No SMS leaves the machine: what the server would text is kept in `sms`.
package bookserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AccountApi {

	/** What the server "texted": phone number -> text of the last SMS. */
	public static final Map<String, String> sms = new ConcurrentHashMap<>();
	/** Captcha id (header identifierStr) -> the digits its image shows. */
	public static final Map<String, String> captchas = new ConcurrentHashMap<>();
	/** Ids of the users logged in (connectlogin, login_again) and not logged out. */
	public static final Set<String> online = ConcurrentHashMap.newKeySet();
	/** Digits 0-9 as 3x5 dot glyphs, row by row. */
	private static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	/**
	 * The server whose user list (s.users), data directory (s.dir), Gson and route table every
	 * handler here uses.
	 */
	private final BookServer s;
	/**
	 * account.json from the data directory, read once when the routes are registered; only its
	 * signIn, invite and invited sections are read, and nothing here writes it back.
	 */
	private final JsonObject data;
	/**
	 * Phone number to the SMS code last sent to it; a new code replaces the old one, and bind or
	 * edit removes it once used, so each code works once. Held in memory only.
	 */
	private final Map<String, String> codes = new HashMap<>();
	/**
	 * User id to the uploaded avatar's raw bytes, held in memory only, so uploads are lost when
	 * the server stops.
	 */
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Random random = new Random();

	private AccountApi(BookServer s) throws IOException {
		this.s = s;
		// A missing or unreadable account.json throws out of register before any route is added.
		data = s.gson.fromJson(new String(Files.readAllBytes(new File(s.dir, "account.json").toPath()),
				StandardCharsets.UTF_8), JsonObject.class);
	}

	static void register(BookServer s) throws IOException {
		AccountApi a = new AccountApi(s);
		s.routes.put("/android/registeredUser/getimagecode.jsp", a::captcha);
		s.routes.put("/android/registeredUser/verificationCode.jsp", a::smsCode);
		s.routes.put("/android/registeredUser/connectreg.jsp", a::bind);
		s.routes.put("/android/registeredUser/edituser.jsp", a::edit);
		s.routes.put("/android/login/connectlogin.jsp", a::login);
		s.routes.put("/android/login/forgotPassword.jsp", a::forgot);
		// Marks the already identified request user online again; no password is asked.
		s.routes.put("/android/login/login_again.jsp", r -> {
			if (r.user == null) {
				return BookServer.status(BookServer.NO_LOGIN, "请先登录");
			}
			online.add(r.user.id);
			return BookServer.ok();
		});
		// Answers ok even without a user, so logging out twice or after the session is gone still
		// succeeds.
		s.routes.put("/android/login/logout.jsp", r -> {
			if (r.user != null) {
				online.remove(r.user.id);
			}
			return BookServer.ok();
		});
		s.routes.put("/android2/usercenter/getuserimg.jsp", a::avatar);
		s.routes.put("/android2/usercenter/uploaduserheaderimg.jsp", a::upload);
		s.routes.put("/android/new/getSignStatus.jsp", a::signStatus);
		s.routes.put("/android2/book/getInviteRegisterData.jsp", a::invite);
	}

	/**
	 * First user in s.users order whose id equals id or whose non-empty phone equals phone. A null
	 * key turns that test off, since equals(null) is false: find(null, p) matches by phone only,
	 * find(uid, null) by id only. An empty phone argument never matches anyone.
	 */
	private BookServer.User find(String id, String phone) {
		for (BookServer.User u : s.users) {
			if (u.id.equals(id) || (u.phone != null && !u.phone.isEmpty() && (u.phone.equals(phone)))) {
				return u;
			}
		}
		return null;
	}

	/** Whether imageCode is what the captcha named by identifierStr shows (case ignored); a matched one is used up. */
	private boolean captchaOk(BookServer.Req r) {
		String code = captchas.get(r.p("identifierStr"));
		// The captcha is removed only after a match, so a wrong guess leaves it open for another
		// try while a right one can't be reused. Checking remove's result lets only one of two
		// requests racing with the same answer pass, since only one removal finds the entry.
		return code != null && code.equalsIgnoreCase(r.p("imageCode")) && captchas.remove(r.p("identifierStr")) != null;
	}

	/** A new captcha: a PNG of four digits, named by its header identifierStr. */
	Object captcha(BookServer.Req r) throws IOException {
		// Four zero-padded digits (nextInt giving 42 yields 0042) and a 32-character hex id, the
		// UUID without its dashes.
		String code = String.format("%04d", random.nextInt(10000)), id = UUID.randomUUID().toString().replace("-", "");
		BufferedImage im = new BufferedImage(112, 42, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < im.getWidth(); x++) {
			for (int y = 0; y < im.getHeight(); y++) {
				// Each digit takes a 26-pixel-wide cell starting at x = 8, each dot a 6x6 square
				// starting at y = 6. Example: x = 40, y = 20 gives i = 32 / 26 = 1, col = 32 % 26
				// / 6 = 1, row = 14 / 6 = 2, so index 2 * 3 + 1 = 7 of the second digit's glyph.
				int i = (x - 8) / 26, col = (x - 8) % 26 / 6, row = (y - 6) / 6;
				// The x >= 8 and y >= 6 tests are needed because integer division truncates toward
				// zero: x = 3 gives i = 0 and col = 0 and would ink the margin. col < 3 leaves the
				// last 8 pixels of each cell blank as the gap, and row < 5 leaves y from 36 down
				// blank.
				boolean ink = x >= 8 && y >= 6 && i < 4 && col < 3 && row < 5
						&& GLYPHS[code.charAt(i) - '0'].charAt(row * 3 + col) == '1';
				im.setRGB(x, y, ink ? 0x33475B : 0xEEF2F6);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		// Stored before replying so the client can answer with identifierStr and imageCode; a
		// captcha never matched stays in the map.
		captchas.put(id, code);
		BookServer.Reply reply = new BookServer.Reply(200, "image/png", out.toByteArray());
		// The id travels only in this response header; the client must send it back as the
		// identifierStr parameter.
		reply.headers.put("identifierStr", id);
		return reply;
	}

	/** Texts a 6-digit code to the phone once the captcha is right. */
	Object smsCode(BookServer.Req r) {
		String phone = r.p("mobilenumber");
		// Exactly 11 digits beginning with 1. Checked before the captcha, so a malformed number
		// doesn't use the captcha up.
		if (!phone.matches("1\\d{10}")) {
			return BookServer.status("1003", "手机号码格式错误");
		}
		if (!captchaOk(r)) {
			return BookServer.status("1001", "图形验证码错误");
		}
		// Six zero-padded digits, e.g. 7 gives 000007; it replaces any code still pending for this
		// phone.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// Only the last text per phone is kept.
		sms.put(phone, "您的验证码是" + code);
		return BookServer.ok();
	}

	/** Binds the phone the SMS code was sent to (with password and nickname when given) to the user. */
	Object bind(BookServer.Req r) {
		String phone = r.p("mobilenumber");
		BookServer.User other = find(null, phone);
		if (r.user == null) {
			return BookServer.status(BookServer.NO_LOGIN, "请先登录");
		}
		// With no code pending, codes.get gives null and equals fails, so the request is refused.
		if (!r.p("verificationcode").equals(codes.get(phone))) {
			return BookServer.status("1004", "短信验证码错误");
		}
		// Binding the phone the user already has is allowed; only another user's phone is refused.
		if (other != null && other != r.user) {
			return BookServer.status("1005", "该手机号已绑定其他账号");
		}
		// Removed only on success, so after a refusal the same code can be tried again.
		codes.remove(phone);
		r.user.phone = phone;
		// An empty password or nickname leaves the old value, so the request can bind the phone
		// alone.
		if (!r.p("password").isEmpty()) {
			r.user.password = r.p("password");
		}
		if (!r.p("nickname").isEmpty()) {
			r.user.nickname = r.p("nickname");
		}
		return BookServer.person(r.user, false);
	}

	/** Changes the nickname, and the password when the SMS code sent to the user's own phone comes with it. */
	Object edit(BookServer.Req r) {
		BookServer.User u = r.user;
		if (u == null) {
			return BookServer.status(BookServer.NO_LOGIN, "请先登录");
		}
		// A password change needs the SMS code sent to the user's bound phone; a user with no
		// bound phone is always refused, since equals(null) is false. A refused password change
		// also drops a nickname sent with it, as the method returns first.
		if (!r.p("password").isEmpty()) {
			String phone = r.p("mobilenumber");
			if (!phone.equals(u.phone)) {
				return BookServer.status("1007", "手机号与本账号绑定的手机号不一致");
			}
			if (!r.p("verificationcode").equals(codes.get(phone))) {
				return BookServer.status("1004", "短信验证码错误");
			}
			codes.remove(phone);
			u.password = r.p("password");
		}
		if (!r.p("nickname").isEmpty()) {
			u.nickname = r.p("nickname");
		}
		return BookServer.person(u, false);
	}

	/** Login by phone number (or account name) and password. */
	Object login(BookServer.Req r) {
		// mobilenumber matches either the phone or the account name; the first user in list order
		// with that name and password wins, and users whose password is null can't log in here.
		String name = r.p("mobilenumber");
		for (BookServer.User u : s.users) {
			if ((name.equals(u.phone) || name.equals(u.account)) && u.password != null && u.password.equals(r.p("password"))) {
				online.add(u.id);
				return BookServer.person(u, false);
			}
		}
		return BookServer.status("1002", "手机号或密码错误");
	}

	/** Texts the password to the phone it is bound to, once the captcha is right. */
	Object forgot(BookServer.Req r) {
		// The captcha is used up even when the number turns out to be unbound.
		if (!captchaOk(r)) {
			return BookServer.status("1001", "图形验证码错误");
		}
		// find matches by phone only here, so u.phone equals the requested number and the text
		// goes to it.
		BookServer.User u = find(null, r.p("mobilenumber"));
		if (u == null || u.password == null) {
			return BookServer.status("1006", "该手机号未绑定账号");
		}
		sms.put(u.phone, "您的密码是" + u.password);
		return BookServer.ok();
	}

	/** The user's uploaded avatar, else the default one. */
	Object avatar(BookServer.Req r) throws IOException {
		// Looked up by the userid parameter with no login needed; the default file is read from
		// disk on every call.
		byte[] img = avatars.get(r.p("userid"));
		return new BookServer.Reply(200, "image/png",
				img != null ? img : Files.readAllBytes(new File(s.dir, "img/avatar.png").toPath()));
	}

	/** Keeps the image of multipart part "portrait" as the avatar of user uid. */
	Object upload(BookServer.Req r) throws IOException {
		// The user comes from the uid parameter, not the request's login. Any image ImageIO can
		// read is accepted (read gives null otherwise) and its bytes are kept unchanged.
		BookServer.User u = find(r.p("uid"), null);
		byte[] img = r.body == null ? null : part(r, "portrait");
		if (u == null) {
			return BookServer.status(BookServer.NO_LOGIN, "用户不存在");
		}
		if (img == null || ImageIO.read(new ByteArrayInputStream(img)) == null) {
			return BookServer.status("1008", "图片格式错误");
		}
		avatars.put(u.id, img);
		return BookServer.ok();
	}

	/** The bytes of the multipart part with this name, or null. */
	static byte[] part(BookServer.Req r, String name) {
		// The boundary from the Content-Type, quoted or not, with the two leading dashes:
		// boundary=XyZ gives --XyZ.
		String boundary = "--" + r.type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		// ISO-8859-1 maps each byte to one char and back, so binary image bytes survive the round
		// trip through String.
		for (String p : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			// Example: --B, headers, blank line, bytes, CRLF, --B-- splits into an empty preamble
			// (head -1, skipped), the part, and the closing dashes (no blank line, skipped). In
			// the part, the substring starts after the four-byte blank line ending the headers and
			// drops the CRLF before the next boundary.
			int head = p.indexOf("\r\n\r\n");
			if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\"")) {
				return p.substring(head + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/** ExitAppNotification: whether the user signed in today and drew the sign-in lottery. */
	Object signStatus(BookServer.Req r) {
		// No user, or no entry for the user under signIn, gives both flags false.
		JsonObject st = r.user == null ? null : data.getAsJsonObject("signIn").getAsJsonObject(r.user.id);
		Map<String, Object> m = BookServer.ok();
		m.put("appNotification", st != null ? st : Map.of("checkIn", false, "checkInLottery", false));
		return m;
	}

	/** InviteData: the user's invite code, friends invited and beans earned, and what a share carries. */
	Object invite(BookServer.Req r) {
		if (r.user == null) {
			return BookServer.status(BookServer.NO_LOGIN, "请先登录");
		}
		JsonObject inv = data.getAsJsonObject("invite"), invited = data.getAsJsonObject("invited");
		// Friends invited default to 0; beans are that count times invite.reward, e.g. 3 friends
		// at reward 50 give 150, both sent as strings.
		int n = invited.has(r.user.id) ? invited.get(r.user.id).getAsInt() : 0;
		Map<String, String> o = new LinkedHashMap<>();
		o.put("invited_friend", String.valueOf(n));
		o.put("invite_currency", String.valueOf(n * inv.get("reward").getAsInt()));
		// The invite code is the user id itself.
		o.put("invite_code", r.user.id);
		o.put("invite_content", inv.get("content").getAsString());
		o.put("invite_imgurl", r.base + "/kona/wap/cmsimg/img.jsp?id=" + inv.get("image").getAsString());
		// The user id is appended to sharePath with no separator.
		o.put("share_url", r.base + inv.get("sharePath").getAsString() + r.user.id);
		Map<String, Object> m = BookServer.ok();
		m.put("inviteObject", o);
		return m;
	}
}
