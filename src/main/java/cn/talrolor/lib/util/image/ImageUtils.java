/*
 * Decodes base64 images, saves bitmaps as JPEG files in the public Pictures directory, shrinks
 * images for upload into the app cache, and reads image bounds without decoding pixels.
 * compressImage first calls getImageSize to choose a power-of-two sample size, decodes at that
 * reduced size, then scales exactly down to the limit. Both save paths write through writeJpeg,
 * which reports failure as false rather than throwing, and each public method returns null on
 * failure.
 */
package cn.talrolor.lib.util.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.talrolor.lib.util.app.AppContext;

/**
 * 图片工具：base64解码、保存到相册目录、上传前压缩、读取尺寸
 */
public final class ImageUtils {

    /**
     * 压缩后最长边的像素数
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Quality on the 0–100 JPEG scale, used only by compressImage; saveBitmapToSDCard writes at
     * 100.
     */
    private static final int JPEG_QUALITY = 80;

    private ImageUtils() {
    }

    /**
     * base64 字符串转图片，可带 "data:image/...;base64," 前缀
     */
    public static Bitmap base64String2Bitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        // The prefix is stripped only when the text starts with "data:" and has a comma, so
        // "data:image/png;base64,AAAA" is decoded as "AAAA".
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 图片保存到外部存储的 Pictures 目录并通知相册
     *
     * @return 保存的文件路径，失败返回 null
     */
    public static String saveBitmapToSDCard(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Returns null only when the directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The file is named by the current time in milliseconds.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (!writeJpeg(bitmap, file, 100)) {
            return null;
        }
        // Without an application context the file is still saved and its path returned; only the
        // media scan broadcast is skipped.
        Context context = AppContext.get();
        if (context != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return file.getAbsolutePath();
    }

    /**
     * 压缩图片：最长边不超过1280像素，JPEG质量80，写入缓存目录
     *
     * @return 压缩后的文件，失败返回 null
     */
    public static File compressImage(Context context, File srcFile) {
        if (srcFile == null || !srcFile.exists()) {
            return null;
        }
        int[] size = getImageSize(srcFile.getAbsolutePath());
        int sample = 1;
        // The sample doubles while halving again still leaves at least MAX_SIDE; a 4000x3000 image
        // gives 4000/2 = 2000 ≥ 1280 so sample becomes 2, then 4000/4 = 1000 < 1280 stops it. An
        // unreadable file reports -1 bounds and keeps sample at 1.
        while (Math.max(size[0], size[1]) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            // Scales to exactly MAX_SIDE on the long side; the 2000x1500 decode above gives scale
            // 0.64 and a 1280x960 result.
            float scale = (float) MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same instance, so the source is recycled only when
            // a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // A non-null context is required here to reach the cache directory.
        File dir = new File(context.getCacheDir(), "image_compress");
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the directory cannot be made, the write below
            // fails and null is returned.
            dir.mkdirs();
        }
        // The regex drops only the last extension: source "IMG_1.png" gives "<millis>_IMG_1.jpg".
        File target = new File(dir, System.currentTimeMillis() + "_" + srcFile.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        boolean ok = writeJpeg(bitmap, target, JPEG_QUALITY);
        // The bitmap is recycled whether or not the write succeeded; callers receive only the
        // file.
        bitmap.recycle();
        return ok ? target : null;
    }

    /**
     * 读取图片宽高而不解码像素
     *
     * @return {宽, 高}
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds the call returns no bitmap and only fills outWidth and
        // outHeight, which stay -1 when the file cannot be read.
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Returns the result of Bitmap.compress; an IOException from opening the file is logged and
     * gives false, and the stream is closed in every case.
     */
    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
