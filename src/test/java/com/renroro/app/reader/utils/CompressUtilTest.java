/*
 * Builds zip packages shaped like downloaded chapter packages and runs both CompressUtil versions
 * on them. The old one unzips straight into the book folder and renames the files there. The v2
 * one unzips into a temp folder and moves the renamed chapters up into the book folder. In
 * downinfo.txt, "id_index#" entries map each package file id.kz to index.kz.
 */
package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Downloaded chapter packages: unzip, then rename chapter files to their index from downinfo.txt. */
@RunWith(RobolectricTestRunner.class)
public class CompressUtilTest {

	/** Writes a zip of name/text pairs to path. */
	static void zip(String path, String... nameText) throws Exception {
		// Creates the book folder first, because FileOutputStream does not create parent folders.
		new File(path).getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path));
		// Arguments come in name/text pairs; an odd count throws on the missing text.
		for (int i = 0; i < nameText.length; i += 2) {
			out.putNextEntry(new ZipEntry(nameText[i]));
			out.write(nameText[i + 1].getBytes("UTF-8"));
		}
		out.close();
	}

	/**
	 * Reads a whole file as UTF-8. FileUtilsTest uses it too.
	 */
	static String read(String path) throws Exception {
		return new String(FileUtils.getFileBytes(new File(path)), "UTF-8");
	}

	@Test
	public void downloadedPackageIsUnzippedAndChaptersRenamedToIndex() throws Exception {
		String dir = StorageUtils.ONLINE_FILE_ROOT + "b1/";
		// This downinfo maps 35492459.kz to 1.kz and 35492460.kz to 2.kz.
		zip(dir + "pkg.zip", "35492459.kz", "first", "35492460.kz", "second", "u1downinfo.txt", "35492459_1#35492460_2#");
		CompressUtil.upzipFile(dir + "pkg.zip", StorageUtils.ONLINE_FILE_ROOT + "b1");
		// The first argument is the book id, which is the folder name under ONLINE_FILE_ROOT.
		CompressUtil.changeFileName2Index("b1", read(dir + "u1downinfo.txt"));
		assertEquals("first", read(dir + "1.kz"));
		assertEquals("second", read(dir + "2.kz"));
		assertFalse(new File(dir + "35492459.kz").exists());

		// v2: the chapters are moved from the unzip folder into the book's folder
		String zipDir = StorageUtils.ONLINE_FILE_ROOT + "b2/temp/z";
		zip(zipDir + ".kz", "35492461.kz", "third", "u1downinfo.txt", "35492461_3#");
		// Unzips into zipDir, the package path without its .kz extension, which sits under
		// b2/temp.
		com.renroro.app.reader.v2.util.CompressUtil.upzipFile(zipDir + ".kz", zipDir);
		com.renroro.app.reader.v2.util.CompressUtil.changeFileName2Index(zipDir, "b2",
				read(zipDir + "/u1downinfo.txt"));
		assertEquals("third", read(StorageUtils.ONLINE_FILE_ROOT + "b2/3.kz"));
	}
}
