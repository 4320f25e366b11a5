// Stand-in for cpdetector's ASCIIDetector: US-ASCII when every byte is below 0x80.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Null at any byte above 0x7F, else US-ASCII (even empty).
 */
public class ASCIIDetector implements ICodepageDetector {
	private static final ASCIIDetector INSTANCE = new ASCIIDetector();

	public static ASCIIDetector getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(InputStream in) throws IOException {
		int b;
		while ((b = in.read()) != -1) {
			if (b >= 0x80) {
				return null;
			}
		}
		return Charset.forName("US-ASCII");
	}
}
