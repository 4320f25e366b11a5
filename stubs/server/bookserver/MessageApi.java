// Stands in for the book server's message, feedback, push and reading-log interfaces: answers from data/message.json
// and site.json's feedbackAnswers, and keeps the feedback, push reports and reading logs the app sends.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageApi {

	/** What the app sent: push reports (the user id, "" when none) and reading logs, in order. */
	public static final List<String> pushReports = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> readLogs = Collections.synchronizedList(new ArrayList<String>());

	private final BookServer s;
	private final JsonObject data;
	private final List<Map<String, String>> feedback = new ArrayList<>();

	private MessageApi(BookServer s) throws IOException {
		this.s = s;
		data = s.gson.fromJson(new String(Files.readAllBytes(new File(s.dir, "message.json").toPath()),
				StandardCharsets.UTF_8), JsonObject.class);
	}

	static void register(BookServer s) throws IOException {
		MessageApi a = new MessageApi(s);
		s.routes.put("/android2/usercenter/messagecenter.jsp", a::centre);
		s.routes.put("/android2/feedback/addfeedback.jsp", a::addFeedback);
		s.routes.put("/android2/feedback/feedbacklist.jsp", a::feedbackList);
		s.routes.put("/android/pushmessage/pushmessage.jsp", a::push);
		s.routes.put("/android/pushmessage/pushreport.jsp", r -> {
			pushReports.add(r.user == null ? "" : r.user.id);
			return BookServer.ok();
		});
		s.routes.put("/android/book/recordChapterRead.jsp", r -> {
			if (r.p("log").isEmpty()) {
				return BookServer.status("9001", "日志为空");
			}
			readLogs.add(r.p("log"));
			return BookServer.ok();
		});
	}

	/** The message centre: every message, newest first. */
	Object centre(BookServer.Req r) {
		List<JsonElement> l = new ArrayList<>();
		data.getAsJsonArray("centre").forEach(l::add);
		l.sort((a, b) -> Long.compare(time(b), time(a)));
		Map<String, Object> m = BookServer.ok();
		m.put("messageInfoList", l);
		return m;
	}

	private static long time(JsonElement e) {
		return Long.parseLong(e.getAsJsonObject().get("msgTime").getAsString());
	}

	Object addFeedback(BookServer.Req r) {
		if (r.user == null) {
			return BookServer.status(BookServer.NO_LOGIN, "请先登录");
		}
		if (r.p("content").trim().isEmpty()) {
			return BookServer.status("9001", "反馈内容为空");
		}
		Map<String, String> f = new LinkedHashMap<>();
		f.put("suggestId", "u" + (feedback.size() + 1));
		f.put("user", r.user.id);
		f.put("questionContent", r.p("content"));
		f.put("suggestContent", "");
		f.put("suggestTime", String.valueOf(System.currentTimeMillis()));
		feedback.add(f);
		return BookServer.ok();
	}

	/** The user's feedback thread: the site's answered questions for the user's phone, then what the user sent. */
	Object feedbackList(BookServer.Req r) throws Exception {
		if (r.user == null) {
			return BookServer.status(BookServer.NO_LOGIN, "请先登录");
		}
		List<Map<String, String>> l = new ArrayList<>();
		for (JsonElement e : s.site.getAsJsonArray("feedbackAnswers")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("phone").getAsString().equals(r.user.phone)) {
				Map<String, String> f = new LinkedHashMap<>();
				f.put("suggestId", o.get("id").getAsString());
				f.put("questionContent", o.get("question").getAsString());
				f.put("suggestContent", o.get("answer").getAsString());
				f.put("suggestTime", String.valueOf(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.get("time").getAsString()).getTime()));
				l.add(f);
			}
		}
		for (Map<String, String> f : feedback) {
			if (f.get("user").equals(r.user.id)) {
				l.add(f);
			}
		}
		Map<String, Object> m = BookServer.ok();
		m.put("suggestInfoList", l);
		return m;
	}

	/** The push message a payload (codeData) names; without one, the daily message (code ""). */
	Object push(BookServer.Req r) {
		for (JsonElement e : data.getAsJsonArray("pushes")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("code").getAsString().equals(r.p("codeData"))) {
				Map<String, Object> m = BookServer.ok();
				for (String k : new String[] { "type", "title", "description", "link", "commonId" }) {
					m.put(k, o.get(k).getAsString());
				}
				m.put("time", String.valueOf(System.currentTimeMillis()));
				return m;
			}
		}
		return BookServer.status("0001", "没有新消息");
	}
}
