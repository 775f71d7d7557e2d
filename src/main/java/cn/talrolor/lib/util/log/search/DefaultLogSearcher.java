/*
 * For each requested date string, lists the log directory under external storage named after the
 * package and picks the files whose all-digit names parse to a timestamp that
 * DeviceInfo.formatDate renders as that same string. Each match is copied beside the original with
 * a ".copy" suffix and the copy, not the original, goes to the callback. A copy's name contains a
 * dot, so parseDayTime rejects it and later searches never match copies. Matching depends on the
 * params using exactly the format DeviceInfo.formatDate produces.
 */
package cn.talrolor.lib.util.log.search;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.device.DeviceInfo;

/**
 * 默认的日志查找器：在 LOG.initSDK 配置的 Logan 日志目录中，按日期查找当天的日志文件。
 * Logan 每天一个文件，文件名为当天零点的时间戳（毫秒）。
 * 找到的文件先复制为 "文件名.copy" 再交给回调，上传方处理、上传完成后删除副本，
 * 原日志文件继续写入不受影响。
 */
public class DefaultLogSearcher implements LogSearcher {

    private static final String COPY_SUFFIX = ".copy";

    @Override
    public void search(List<String> params, LogSearchCallback callback) {
        // Returns without calling the callback, so an empty request reports nothing.
        if (params == null || params.isEmpty() || callback == null) {
            return;
        }
        File logDir = getLogDir();
        // listFiles gives null when the directory is missing or not a directory.
        File[] files = logDir == null ? null : logDir.listFiles();
        if (files == null) {
            return;
        }
        // Dates are the outer loop, so a date listed twice copies and reports the same file twice,
        // overwriting the same copy.
        for (String date : params) {
            for (File file : files) {
                long dayTime = parseDayTime(file.getName());
                // Each date in params must be non-null for equals to be called on it.
                if (dayTime <= 0 || !date.equals(DeviceInfo.formatDate(dayTime))) {
                    continue;
                }
                File copy = new File(file.getParentFile(), file.getName() + COPY_SUFFIX);
                // A failed copy is logged and only that file is skipped; the search continues with
                // the rest.
                try {
                    copyFile(file, copy);
                    callback.onFileFound(copy);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 与 LOG.initSDK 中配置的日志目录一致
     */
    private static File getLogDir() {
        Application context = AppContext.getApplication();
        if (context == null) {
            return null;
        }
        // Needs an application from AppContext, otherwise there is no directory and the search
        // ends quietly.
        return new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/logs");
    }

    /**
     * 日志文件名即当天零点时间戳，其他文件（如副本）返回 0
     */
    private static long parseDayTime(String name) {
        // Any non-digit character rejects the name; an empty name passes this loop but fails
        // parseLong below.
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i))) {
                return 0;
            }
        }
        try {
            // Names too long for a long throw NumberFormatException and also yield 0.
            return Long.parseLong(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Overwrites dest; if opening dest fails the input is closed before the exception is rethrown,
     * otherwise both streams are closed in finally.
     */
    private static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out;
        try {
            out = new FileOutputStream(dest);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
