// Stand-in for cpdetector's JChardetFacade (Mozilla's charset guesser), handing the work to
// juniversalchardet's UniversalDetector: tells GBK/GB18030, Big5, UTF-8 and others apart.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

public class JChardetFacade implements ICodepageDetector {
	private static final JChardetFacade INSTANCE = new JChardetFacade();

	public static JChardetFacade getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(InputStream in) throws IOException {
		String name = UniversalDetector.detectCharset(in);
		try {
			return name == null ? null : Charset.forName(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
