// Stand-in for cpdetector's CodepageDetectorProxy: asks the added detectors in turn and answers the
// first charset found, or null.
package info.monitorenter.cpdetector.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CodepageDetectorProxy {
	private final List<ICodepageDetector> mDetectors = new ArrayList<ICodepageDetector>();

	private CodepageDetectorProxy() {
	}

	public static CodepageDetectorProxy getInstance() {
		// A new proxy with no detectors on every call here; cpdetector's getInstance returns one
		// shared instance.
		return new CodepageDetectorProxy();
	}

	public boolean add(ICodepageDetector detector) {
		return !mDetectors.contains(detector) && mDetectors.add(detector);
	}

	public Charset detectCodepage(URL url) throws IOException {
		for (ICodepageDetector detector : mDetectors) {
			InputStream in = new BufferedInputStream(url.openStream());
			try {
				Charset charset = detector.detectCodepage(in);
				if (charset != null) {
					return charset;
				}
			} finally {
				in.close();
			}
		}
		return null;
	}
}
