/*
 * Reads the whole input stream into memory and closes it, then truncates and writes the output
 * file with one readable line per non-blank input line. Lines that parse as a JSON object
 * containing "c" are rebuilt as time, thread and type in brackets, then content; any other line is
 * copied as is. Since readAll closes the stream, process can run once per instance.
 */
package cn.talrolor.lib.util.log.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logan 日志文件解析：把 Logan 写入的日志（每行一条 JSON：c 内容、f 类型、l 时间、n 线程名、m 是否主线程）
 * 转为可读文本，写入输出文件。输入先全部读入内存，所以输出文件可以就是输入文件本身。
 */
public class LoganProtocol {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Owned by this object: readAll closes it.
     */
    private final FileInputStream inputStream;
    private final File outFile;

    public LoganProtocol(FileInputStream inputStream, File outFile) {
        this.inputStream = inputStream;
        this.outFile = outFile;
    }

    /**
     * 解析并写出，每条日志一行：时间 [线程] [类型] 内容
     */
    public void process() throws IOException {
        // Must come before opening outFile, because opening it truncates the file, which may be
        // the same file as the input.
        byte[] data = readAll();
        // Times are rendered in the device's default time zone with millisecond precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), UTF_8));
        Writer writer = new OutputStreamWriter(new FileOutputStream(outFile), UTF_8);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank or whitespace-only lines are dropped, not written as empty lines.
                if (line.trim().length() == 0) {
                    continue;
                }
                writer.write(toReadable(line, format));
                // Output always uses '\n' because readLine strips the original line ending.
                writer.write('\n');
            }
        } finally {
            writer.close();
        }
    }

    /**
     * For {"c":"hi","f":1,"l":0,"n":"t1","m":true} the result is the formatted time of l, then "
     * [t1:main] [1] hi".
     */
    private static String toReadable(String line, SimpleDateFormat format) {
        JSONObject entry;
        try {
            entry = JSON.parseObject(line);
        } catch (Exception e) {
            // 无法解析的行原样保留
            return line;
        }
        // Valid JSON that lacks "c" is kept verbatim too.
        if (entry == null || !entry.containsKey("c")) {
            return line;
        }
        StringBuilder builder = new StringBuilder();
        // With no "l" the line starts directly with the thread bracket.
        if (entry.containsKey("l")) {
            builder.append(format.format(new Date(entry.getLongValue("l")))).append(' ');
        }
        // A missing "n" appends the text "null", a missing "f" gives 0, and a missing "m" counts
        // as false.
        builder.append('[').append(entry.getString("n"));
        if (entry.getBooleanValue("m")) {
            builder.append(":main");
        }
        builder.append("] ");
        builder.append('[').append(entry.getIntValue("f")).append("] ");
        builder.append(entry.getString("c"));
        return builder.toString();
    }

    /**
     * Closes the stream in finally even when a read fails.
     */
    private byte[] readAll() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return out.toByteArray();
    }
}
