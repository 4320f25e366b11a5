// Stand-in for cpdetector's UnicodeDetector: tells UTF-16 (and UTF-8 with a mark) by the byte-order mark.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {
	private static final UnicodeDetector INSTANCE = new UnicodeDetector();

	public static UnicodeDetector getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(InputStream in) throws IOException {
		int b0 = in.read(), b1 = in.read();
		if (b0 == 0xFE && b1 == 0xFF) {
			return Charset.forName("UTF-16BE");
		}
		if (b0 == 0xFF && b1 == 0xFE) {
			return Charset.forName("UTF-16LE");
		}
		if (b0 == 0xEF && b1 == 0xBB && in.read() == 0xBF) {
			return Charset.forName("UTF-8");
		}
		return null;
	}
}
