// Stand-in for cpdetector's ICodepageDetector: one way of guessing the charset of a text.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ICodepageDetector {
	/** The charset of the text read from in, or null when this detector can't tell. */
	Charset detectCodepage(InputStream in) throws IOException;
}
