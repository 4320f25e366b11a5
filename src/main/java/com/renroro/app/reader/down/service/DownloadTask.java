/*
 * AsyncTask that streams a URL into path/fileName on a background thread and reports to a
 * DownloadTaskListener on the main thread. Work runs in this order: listener.preDownload, then
 * doInBackground (download, then unpack), then either onPostExecute or, after cancel, onCancelled.
 * Any exception, including one thrown while unpacking, is returned as the result instead of
 * thrown, and the partial file is deleted.
 */
package com.renroro.app.reader.down.service;

import android.os.AsyncTask;

import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个下载任务：把url下载到path/fileName，经DownloadTaskListener报告开始、进度(百分比)、完成和错误。
 * 下载完先解包：章节包(文件名"<bookId>chapter_down...")解压到书籍目录并按downinfo.txt改名为章节序号，
 * 其他.zip包(如目录包111chapter.zip)解压到所在目录。取消时以error为null报告。
 */
public class DownloadTask extends AsyncTask<Void, Integer, Throwable> {
    private final String url;
    private final String fileName;
    private final String path;
    private final DownloadTaskListener listener;
    /**
     * Written only on the main thread, in onProgressUpdate and onPostExecute, so listener
     * callbacks always read the latest value.
     */
    private int percent;

    public DownloadTask(String url, String fileName, String path, DownloadTaskListener listener) {
        this.url = url;
        this.fileName = fileName;
        this.path = path;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return new File(path, fileName);
    }

    public int getPercent() {
        return percent;
    }

    @Override
    protected void onPreExecute() {
        listener.preDownload(this);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        File file = getFile();
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status of 300 or above, redirects included, is treated as a failure and thrown
            // as an IOException.
            if (conn.getResponseCode() >= 300)
                throw new IOException("HTTP " + conn.getResponseCode());
            // getContentLength returns -1 when the length is unknown. In that case p stays 0 for
            // the whole download.
            long total = conn.getContentLength(), done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n, last = -1;
                while ((n = in.read(buf)) != -1) {
                    // Checked after every read so a cancelled download stops within one buffer.
                    // The thrown exception is caught below, which deletes the partial file.
                    if (isCancelled())
                        throw new IOException("cancelled");
                    out.write(buf, 0, n);
                    done += n;
                    // Integer percent; for example total 200000 and done 16384 gives 8. Progress
                    // is published only when the value changes, so there are at most 101 updates
                    // however small the reads are.
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    if (p != last)
                        publishProgress(last = p);
                }
            } finally {
                // The finally block closes the file and the stream and disconnects on both success
                // and failure, before unpacking reads the file.
                out.close();
                in.close();
                conn.disconnect();
            }
            unpack(file);
            return null;
        } catch (Throwable e) {
            // The file is removed on every failure, so no half-written or half-unpacked archive is
            // left behind.
            file.delete();
            return e;
        }
    }

    /**
     * Example: fileName "42chapter_down_1.zip" gives i = 2 and bookId "42", and extracts into
     * ONLINE_FILE_ROOT + "42". The i > 0 test requires a non-empty prefix, so a name that starts
     * with "chapter_down" falls through to the .zip branch.
     */
    private void unpack(File file) throws IOException {
        int i = fileName.indexOf("chapter_down");
        if (i > 0) {
            String bookId = fileName.substring(0, i);
            File dir = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
            CompressUtil.upzipFile(file.getPath(), dir.getPath());
            File[] files = dir.listFiles();
            for (int n = 0; files != null && n < files.length; n++) {
                if (files[n].getName().endsWith("downinfo.txt")) {
                    // The text of downinfo.txt drives how extracted chapter files are renamed. The
                    // info file itself is then deleted so it does not remain among the chapters.
                    CompressUtil.changeFileName2Index(bookId, StorageUtils.file2String(new FileInputStream(files[n]), "UTF-8"));
                    files[n].delete();
                }
            }
            // Chapter archives are deleted once extracted. Other .zip files below are extracted
            // beside themselves and kept.
            file.delete();
        } else if (fileName.endsWith(".zip")) {
            CompressUtil.upzipFile(file.getPath(), file.getParent());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        percent = values[0];
        listener.updateProcess(this);
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null) {
            // Forced to 100 before reporting, because the last published percent can be lower, for
            // example 0 when the length was unknown.
            percent = 100;
            listener.finishDownload(this);
        } else {
            listener.errorDownload(this, error);
        }
    }

    @Override
    protected void onCancelled(Throwable result) {
        // Reports a cancel as an error with null, which DownloadManager treats as a pause.
        listener.errorDownload(this, null);
    }
}
