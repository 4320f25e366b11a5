// Stands in for the book server's shelf and main-screen interfaces: the shelf notices (feedmessage), the side menu's
// row subtitles (drawerlayoutsubhead), from data/shelf.json; and adds to the cloud shelf's answer the serial and
// purchase state (updateType, feeType) of each book, which the shelf stores after a pull to refresh.
package bookserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

class ShelfApi {

	static void register(BookServer s) throws IOException {
		JsonObject data = s.gson.fromJson(new String(Files.readAllBytes(new File(s.dir, "shelf.json").toPath()),
				StandardCharsets.UTF_8), JsonObject.class);
		s.routes.put("/android/feedback/feedmessage.jsp", r -> with("update_message", data.get("notices")));
		s.routes.put("/android/book/drawerlayoutsubhead.jsp", r -> with("recommendList", data.get("menu")));
		String sync = "/android2/bookshelf/bookshelf_sync.jsp";
		BookServer.Api shelf = s.routes.get(sync);
		s.routes.put(sync, r -> state(s, r, shelf.call(r)));
	}

	static Map<String, Object> with(String key, Object value) {
		Map<String, Object> m = BookServer.ok();
		m.put(key, value);
		return m;
	}

	/** updateType "2" for a serial, else "1"; feeType "1" when the user owns every chapter, else "2". */
	@SuppressWarnings("unchecked")
	static Object state(BookServer s, BookServer.Req r, Object answer) {
		if (answer instanceof Map && ((Map<String, Object>) answer).get("bookInfoList") instanceof List) {
			for (Map<String, Object> info : (List<Map<String, Object>>) ((Map<String, Object>) answer).get("bookInfoList")) {
				BookServer.Book b = s.books.stream().filter(k -> k.id.equals(info.get("bookId"))).findFirst().get();
				info.put("updateType", b.finished ? "1" : "2");
				info.put("feeType", BookServer.unpaid(r.user, b, BookServer.chapters(b, "")).isEmpty() ? "1" : "2");
			}
		}
		return answer;
	}
}
