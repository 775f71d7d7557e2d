/*
 * Logs one SECURITY line and one NETWORK line through LOG, then checks both storage and upload.
 * The log directory under external storage must hold a single day file. uploadLogs given a day
 * with no logs never calls upload, while today's date, formatted by DeviceInfo, hands over one
 * file whose name ends in ".copy". LoganProtocol.process rewrites that copy in place as text. The
 * text must hold the SECURITY tag and the formatted message, but not the NETWORK message.
 */
package cn.talrolor.lib.util.log;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.log.upload.LogUploadCallback;
import cn.talrolor.lib.util.log.utils.LoganProtocol;
import cn.talrolor.lib.util.model.LogModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A log line reaches the day's Logan file, the log search hands that day's file to the
 * upload callback, and LoganProtocol turns it back into the logged text.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadJobTest {

    @Test
    public void loggedLineIsFoundByDateAndReadBack() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Day files are looked for in a logs folder under a directory named after the package, on
        // external storage.
        File logDir = new File(Environment.getExternalStorageDirectory(), pkg + "/logs");

        LOG.initSDK();
        // The [%s] placeholder is filled with "user-7".
        LOG.info(LogModule.SECURITY, "cert restored for [%s]", "user-7");
        // Logan takes WEBVIEW, WEBVIEW_TBS, SECURITY and TRANSACTION lines; NETWORK only reaches logcat
        LOG.info(LogModule.NETWORK, "only in logcat");

        String[] dayFiles = logDir.list();
        // Both lines were logged today, so there is one day file; the NETWORK line adds no file.
        assertEquals(1, dayFiles.length);

        final List<File> uploaded = new ArrayList<>();
        LogUploadCallback callback = new LogUploadCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void upload(File file) {
                uploaded.add(file);
            }
        };
        // a day without logs finds nothing
        LOG.uploadLogs(Collections.singletonList("2001-01-01"), callback);
        assertTrue(uploaded.isEmpty());

        LOG.uploadLogs(Collections.singletonList(DeviceInfo.formatDate(System.currentTimeMillis())), callback);
        assertEquals(1, uploaded.size());
        File copy = uploaded.get(0);
        // upload receives a copy whose name ends in ".copy", and the decode below overwrites that
        // copy.
        assertTrue(copy.getName().endsWith(".copy"));

        new LoganProtocol(new FileInputStream(copy), copy).process();
        // After process, the copy holds decoded UTF-8 text.
        String text = new String(Files.readAllBytes(copy.toPath()), Charset.forName("UTF-8"));
        assertTrue(text, text.contains("[SECURITY]"));
        assertTrue(text, text.contains("cert restored for [user-7]"));
        assertFalse(text, text.contains("only in logcat"));
    }
}
