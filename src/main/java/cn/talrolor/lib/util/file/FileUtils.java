/*
 * Reads and writes whole files as byte arrays: every read goes through readAll and every write
 * through writeBytes, with closeQuietly releasing streams in finally blocks. Text is always UTF-8.
 * Public methods report failure as null or false, except readText, which lets IOException reach
 * the caller. copyAssets and getFileFromUri build on these helpers to copy assets or content Uris
 * into local files.
 */
package cn.talrolor.lib.util.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 文件工具：assets、文本、字节读写
 */
public final class FileUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileUtils() {
    }

    /**
     * 读取 assets 中的文本文件，失败时返回 null
     */
    public static String readAsset(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return new String(readAll(in), UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readAssetText(Context context, String path) {
        return readAsset(context, path);
    }

    /**
     * 把 assets 下的目录 assetDir 递归复制到 destDir 中，读写失败时返回 false
     */
    public static boolean copyAssets(Context context, String assetDir, File destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            // An empty listing sends the path to the single-file branch, which is how the
            // recursion reaches leaf files; an empty asset directory takes this branch too.
            if (names == null || names.length == 0) {
                // 不是目录：作为单个文件复制
                copyAssetFile(assets, assetDir, destDir);
                return true;
            }
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            for (String name : names) {
                // The first failing child stops the walk and returns false, and files copied
                // before it stay where they are.
                if (!copyAssets(context, assetDir + "/" + name, new File(destDir, name))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyAssetFile(AssetManager assets, String path, File dest) throws IOException {
        InputStream in = null;
        try {
            in = assets.open(path);
            // A false from writeBytes becomes an IOException, so the catch in copyAssets turns it
            // into a false result.
            if (!writeBytes(readAll(in), dest.getAbsolutePath())) {
                throw new IOException("write failed: " + dest.getAbsolutePath());
            }
        } finally {
            closeQuietly(in);
        }
    }

    public static String readText(File file) throws IOException {
        // The stream is opened before the try, so a missing file throws FileNotFoundException to
        // the caller with nothing left to close.
        InputStream in = new FileInputStream(file);
        try {
            return new String(readAll(in), UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 写入文本（覆盖），父目录不存在时创建
     */
    public static boolean writeText(File file, String text) {
        // A null text writes an empty file rather than failing.
        return writeBytes(text == null ? new byte[0] : text.getBytes(UTF_8), file.getAbsolutePath());
    }

    /**
     * 读取文件全部字节，失败时返回 null
     */
    public static byte[] readBytes(File file) {
        // Directories and missing paths return null without opening a stream.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 写入字节（覆盖），父目录不存在时创建；成功返回 true
     */
    public static boolean writeBytes(byte[] bytes, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result isn't checked; if the parent can't be created, opening the stream
            // fails and the method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file before writing.
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 文件大小的可读形式，例如 512B、1.50KB、2.00MB
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            // 1536 bytes gives 1536 / 1024.0 = 1.5, printed as "1.50KB"; exactly 1048576 falls
            // through to "1.00MB".
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        // Everything from 1 GiB up is shown in GB, so 5 TiB prints as "5120.00GB".
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Uri 对应的文件：file:// 直接返回；content:// 复制到缓存目录 file_upload 中再返回，失败时返回 null
     */
    public static File getFileFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            name = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            // Without a display name the copy is named after the current millisecond with a .jpg
            // suffix, whatever the content type.
            name = System.currentTimeMillis() + ".jpg";
        }
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            // getName() drops any directory parts of the display name, which keeps the copy inside
            // file_upload; a later copy with the same name overwrites the earlier one.
            File target = new File(CacheDirs.getDir(context, "file_upload"), new File(name).getName());
            // The whole stream is held in memory before it is written.
            return writeBytes(readAll(in), target.getAbsolutePath()) ? target : null;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
