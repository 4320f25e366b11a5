// Stands in for the book server's reader interfaces: the font list and font files (site.json fonts, files in
// data/fonts), the books recommended after a book's last page, whether a book allows rewards or is free for a
// limited time (data/reader.json), and chapter error reports, kept in memory. data/fonts/songti.ttf is a subset
// (34 glyphs) of Noto Sans CJK SC Black, SIL Open Font License, standing in for the server's Song typeface.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReaderApi {
	/** Chapter error reports as received: "userId bookId chapter types". */
	public static final List<String> feedback = new ArrayList<>();

	static void register(BookServer s) throws IOException {
		JsonObject data = s.gson.fromJson(new String(Files.readAllBytes(new File(s.dir, "reader.json").toPath()),
				StandardCharsets.UTF_8), JsonObject.class);
		List<Map<String, Object>> fonts = new ArrayList<>();
		for (JsonElement e : s.site.getAsJsonArray("fonts")) {
			JsonObject f = e.getAsJsonObject();
			String path = "/android2/font/" + f.get("file").getAsString();
			File file = new File(s.dir, "fonts/" + f.get("file").getAsString());
			s.routes.put(path, r -> new BookServer.Reply(200, BookServer.ZIP, Files.readAllBytes(file.toPath())));
			Map<String, Object> font = new LinkedHashMap<>();
			font.put("id", f.get("id").getAsInt());
			font.put("name", f.get("name").getAsString());
			font.put("downUrl", path);
			font.put("picUrl", "/kona/wap/cmsimg/img.jsp?id=" + f.get("pic").getAsString());
			fonts.add(font);
		}
		s.routes.put("/android2/font/fontlist.jsp", r -> with("data", fonts));
		s.routes.put("/android2/book/getIsLimitFree.jsp", r -> listed(data, "limitFreeBooks", r));
		s.routes.put("/android2/book/getBookIsPermitReward.jsp", r -> listed(data, "rewardBooks", r));
		s.routes.put("/android2/book/getRecommendBook.jsp", r -> {
			List<String> ids = new ArrayList<>();
			for (BookServer.Book b : s.books) {
				if (b.recommend && !b.id.equals(r.p("bookId")) && (r.user == null || !r.user.shelf.contains(b.id))) {
					ids.add(b.id);
				}
			}
			Map<String, Object> m = with("title", s.site.get("recommendTitle").getAsString());
			m.put("list", s.infos(ids, r));
			return m;
		});
		s.routes.put("/android2/book/AddChapFeedBack.jsp", r -> {
			feedback.add(r.p("userId") + " " + r.p("bookId") + " " + r.p("index") + " " + r.p("type"));
			return BookServer.ok();
		});
	}

	static Map<String, Object> with(String key, Object value) {
		Map<String, Object> m = BookServer.ok();
		m.put(key, value);
		return m;
	}

	/** data "true" when the book is in the named list of reader.json. */
	static Map<String, Object> listed(JsonObject data, String list, BookServer.Req r) {
		boolean in = false;
		for (JsonElement e : data.getAsJsonArray(list)) {
			in |= e.getAsString().equals(r.p("bookId"));
		}
		return with("data", String.valueOf(in));
	}
}
