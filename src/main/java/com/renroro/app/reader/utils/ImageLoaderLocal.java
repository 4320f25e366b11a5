/*
 * Gets images into views in two ways: loads delegated to RequestManager, and a file cache that
 * stores each URL under fileDir by its MD5 string. The cache loaders show a cached file at once on
 * the calling thread. Otherwise a new thread downloads through loadImageFromUrl or saveToFile, and
 * a Handler created in the call hands the result back. Because of that Handler, these methods must
 * run on a thread with a Looper, normally the UI thread. Static helpers decode down-sampled or
 * resized bitmaps, round corners and add a blurred shadow.
 */
package com.renroro.app.reader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.net.RequestManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoaderLocal {
    /**
     * Blur radius for the shadow, and also the x and y offset at which the original is drawn over
     * it.
     */
    private static final int radius = 8;
    private String fileDir = StorageUtils.IMG_FILE_ROOT;
    private Drawable mDefaultAvatarBitmap = PocketreadingApplication.getContext().getResources()
            .getDrawable(R.drawable.cover_loading);

    /**
     * Creates the cache directory so that saveToFile can open files inside it.
     */
    public ImageLoaderLocal() {
        File f = new File(StorageUtils.IMG_FILE_ROOT);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        File file = new File(url);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes twice. The first pass only fills outWidth and outHeight and returns null; the
        // second decodes at the chosen sample size.
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        int bmpWidth = opt.outWidth;
        int bmpHeght = opt.outHeight;
        opt.inSampleSize = 1;
        // The longer side picks the bound. For 600x400, 600 / 120 = 5, and the decoder rounds down
        // to a power of two, so it decodes at 1/4, about 150x100. Square images take the height
        // branch.
        if (bmpWidth > bmpHeght) {
            if (bmpWidth > 120) {
                opt.inSampleSize = bmpWidth / 120;
            }
        } else {
            if (bmpHeght > 150) {
                opt.inSampleSize = bmpHeght / 150;
            }
        }
        opt.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);

        return bitmap; // 按采样率解码后的Bitmap
    }

    /**
     * Same two-pass decode as getLoacalBitmap, with 200 on both sides. For 1000x800, 1000 / 200 =
     * 5, which decodes at 1/4. Images whose longer side is under 400 pixels decode at full size,
     * because the integer division gives 1.
     */
    public static Bitmap getPhoto(String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
        int bmpWidth = opt.outWidth;
        int bmpHeght = opt.outHeight;
        opt.inSampleSize = 1;
        if (bmpWidth > bmpHeght) {
            if (bmpWidth > 200) {
                opt.inSampleSize = bmpWidth / 200;
            }
        } else {
            if (bmpHeght > 200) {
                opt.inSampleSize = bmpHeght / 200;
            }
        }
        opt.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, opt);

        return bitmap; // 按采样率解码后的Bitmap
    }

    public static Bitmap getLoacalBitmap(String url, int width, int height) {
        File file = new File(url);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes at full size, then stretches to exactly width by height, so the aspect ratio is
        // not kept. For 400x200 to 100x100, x scales by 0.25 and y by 0.5. The final false turns
        // off filtering while scaling.
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        int bmpWidth = opt.outWidth;
        int bmpHeight = opt.outHeight;
        LogUtil.e("reader", "share:------bmpWidth:" + bmpWidth + ";bmpHeght:" + bmpHeight);
        // 获得图片的宽，高
        int w = bmpWidth;
        int h = bmpHeight;
        // 计算缩放比例
        float scaleWidth = ((float) width) / w;
        float scaleHeight = ((float) height) / h;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        return resizeBitmap;
    }

    /**
     * Only BitmapDrawable is accepted: another Drawable type throws ClassCastException, and null
     * returns null. pixels is the corner radius in pixels.
     */
    public static Drawable toRoundCorner(Drawable drawable, int pixels) {
        BitmapDrawable bd = (BitmapDrawable) drawable;

        BitmapDrawable result = null;
        if (bd != null) {
            Bitmap bitmap = bd.getBitmap();
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = pixels;

            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(output);
            // Clears the output to transparent, so the corners outside the rounded rect stay
            // empty.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the destination is painted, so the bitmap
            // shows inside the rounded rect and nowhere else. The rect's color matters only
            // through its full alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            result = new BitmapDrawable(output);
        }

        return result;
    }

    /**
     * 给指定的图片加上阴影
     */
    public static void drawImageDropShadow(ImageView mImageView, Bitmap originalBitmap) {
        // 设置模糊效果
        BlurMaskFilter blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);// OUTER:表示在边界上向外模糊
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter); // 给画笔添加过滤器，模糊效果
        int[] offsetXY = new int[2];
        // 创建阴影
        Bitmap shadowBitmap = originalBitmap.extractAlpha(shadowPaint, offsetXY);
        // The alpha-only result is copied to a mutable ARGB_8888 bitmap so that a Canvas can draw
        // the colored original onto it.
        Bitmap shadowImage32 = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(shadowImage32);
        // 把原始的图片画在阴影Bitmap上方
        c.drawBitmap(originalBitmap, radius, radius, null);
        mImageView.setImageBitmap(shadowImage32);
    }

    /**
     * Hands loading and display to RequestManager with getImageListener1, passing null for its
     * last two arguments.
     */
    public void loadDrawable(final String imageUrl, final View view) {
        RequestManager.loadImage(imageUrl, RequestManager.getImageListener1(view, null, null));
    }

    /**
     * The same URL always maps to the same cache file, so a completed download is reused by later
     * calls.
     */
    public void loadDrawableView(final String imageUrl, final View view) {
        final String filename = fileDir + Md5Util.getMD5Str(imageUrl);
        // Built on the calling thread, so the result is applied there. A null obj from a failed
        // download leaves the background unchanged.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                if (null != message.obj) {
                    view.setBackgroundDrawable((Drawable) message.obj);
                }
            }
        };
        // A cached file is decoded synchronously on the calling thread.
        if (new File(filename).exists()) {
            view.setBackgroundDrawable(Drawable.createFromPath(filename));
        } else {
            new Thread() {
                @Override
                public void run() {
                    Drawable drawable = loadImageFromUrl(imageUrl, filename);
                    Message message;
                    if (null != drawable) {
                        message = handler.obtainMessage(0, drawable);
                    } else {
                        message = handler.obtainMessage(0, null);
                    }

                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * Same delegation, with a corner listener that takes the radius pixels.
     */
    public void loadDrawable(final String imageUrl, final ImageView view, int pixels) {
        RequestManager.loadImage(imageUrl, RequestManager.getImageListenerCorner(view, null, null, pixels));
    }

    public void loadDrawablePhoto(final String imageUrl, final ImageView view, final int pixels) {
        final String filename = fileDir + Md5Util.getMD5Str(imageUrl);
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                if (null != message.obj) {
                    // Cache hits and downloads both pass through CommonUtil.toRoundCorner with
                    // radius pixels; for downloads this happens on the handler's thread.
                    Bitmap output = CommonUtil.toRoundCorner((Bitmap) message.obj, pixels);
                    view.setImageBitmap(output);
                }
            }
        };
        if (new File(filename).exists()) {
            BitmapDrawable bd = (BitmapDrawable) Drawable.createFromPath(filename);
            if (bd != null) {
                Bitmap bm = bd.getBitmap();
                Bitmap output = CommonUtil.toRoundCorner(bm, pixels);
                view.setImageBitmap(output);
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    Drawable drawable = loadImageFromUrl(imageUrl, filename);
                    Message message;
                    if (null != drawable) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bm = bd.getBitmap();
                        message = handler.obtainMessage(0, bm);
                    } else {
                        message = handler.obtainMessage(0, null);
                    }

                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * 加载本地清晰原图
     */
    public void loadSourceDrawable(final String imageUrl, final ImageView view) {
        final String filename = fileDir + Md5Util.getMD5Str(imageUrl);
        final File file = new File(filename);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
        // inPurgeable and inInputShareable let older platforms free the pixel data.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    // Checked again because the worker sends 0 even after a failed download; a
                    // missing file then means nothing is shown.
                    if (file.exists()) {
                        InputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        view.setImageBitmap(BitmapFactory.decodeStream(inputStream, null, opt));
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Cache hit: decoded synchronously on the calling thread.
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            view.setImageBitmap(BitmapFactory.decodeStream(inputStream, null, opt));
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        URL m = new URL(imageUrl);
                        URLConnection conn = m.openConnection();
                        // A download that fails partway removes its partial file, so later
                        // calls download it again.
                        saveToFile(filename, conn.getInputStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent whether or not the download succeeded; the handler decides by whether
                    // the file exists.
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * Blocks on network and disk, so the callers here run it on a worker thread. It returns null
     * if any exception is thrown, and also whenever createFromPath cannot decode the saved file.
     */
    public Drawable loadImageFromUrl(String url, String filename) {
        Drawable d = null;
        try {
            URL m = new URL(url);
            URLConnection conn = m.openConnection();
            saveToFile(filename, conn.getInputStream());
            d = Drawable.createFromPath(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Copies in 1024-byte chunks. On a read or write error the partial file is deleted and the
     * exception rethrown. If opening the output file fails, the exception propagates and nothing
     * is deleted. Both streams are closed only after a full copy.
     */
    private void saveToFile(String fileName, InputStream in) throws IOException {
        int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int size = 0;

        BufferedInputStream bis = new BufferedInputStream(in);
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            fos.close();
        } catch (IOException e) {
            new File(fileName).delete();
            throw e;
        }
        bis.close();
        in.close();
    }
}
