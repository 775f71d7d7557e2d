/*
 * Runs QRCodeScanActivity on two camera frames and records what it opens. A proxy WebViewNavigator
 * given to PageManager collects each URL passed to openPage. The activity, started with
 * finishClosingPage set, first gets a blank frame and then one carrying an encoded QR code. Once
 * its "decoding" flag is back to false, the blank frame must have opened nothing and left the
 * activity running. The coded frame must open the H5 domain's scanService page with the code as
 * qrCode and finish the activity.
 */
package cn.talrolor.lib.qrcode.activity;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.component.WebViewNavigator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scanner opened from the home tab decodes a QR code from a camera frame and
 * hands the code on to the scan-service page, then closes (finishClosingPage).
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {

    /** A camera preview frame (luminance plane first, as NV21) showing the code. */
    private static byte[] frameOf(String text, int size) throws Exception {
        // For size 240 the frame is 240*240*3/2 = 86400 bytes: 57600 luminance bytes, followed by
        // 28800 chroma bytes left at 0.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become 0 and light ones 255 in the luminance plane; get takes x
                // before y, and rows are laid out one after another.
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * The list is written from the navigator proxy and read by the polling loop; a copy-on-write
     * list lets an add made on another thread be seen there.
     */
    private final List<String> opened = new CopyOnWriteArrayList<>();

    private String awaitOpened() {
        // Makes up to 6000 rounds of 10 ms, about 60 s, pumping the main looper; returns the first
        // recorded URL, or null if none arrived.
        for (int i = 0; i < 6000 && opened.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        return opened.isEmpty() ? null : opened.get(0);
    }

    @Test
    public void frameIsDecodedAndTheCodeOpensTheScanPage() throws Exception {
        // The expected scan URL below is built from this domain.
        DomainManager.setH5Domain("http://127.0.0.1:9");
        // the web container's navigator, as WebViewNode installs it
        PageManager.init(null, (WebViewNavigator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewNavigator.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("openPage")) {
                            // args[1] is the URL argument that the assertion compares against.
                            opened.add((String) args[1]);
                        }
                        // Methods returning boolean answer false and all others answer null.
                        return method.getReturnType() == boolean.class ? (Object) false : null;
                    }
                }));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeScanActivity.class)
                .putExtra("finishClosingPage", true);
        QRCodeScanActivity activity = Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup().get();

        // a frame without a code hands nothing on
        activity.onFrame(new byte[240 * 240 * 3 / 2], 240, 240);
        // the frame is done when the activity takes frames again
        for (int i = 0; i < 6000 && (Boolean) ReflectionHelpers.getField(activity, "decoding"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "decoding"));
        assertTrue(opened.isEmpty());
        assertFalse(activity.isFinishing());

        activity.onFrame(frameOf("bid-kaibiao-42", 240), 240, 240);
        // The expected URL is the H5 domain, then "/scanService?qrCode=", then the decoded text.
        assertEquals("http://127.0.0.1:9/scanService?qrCode=bid-kaibiao-42", awaitOpened());
        // With finishClosingPage set, the activity finishes after handing the code on.
        assertTrue(activity.isFinishing());
    }
}
