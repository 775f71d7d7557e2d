/*
 * Starts the app the way a launcher does and reports what happened, without asserting anything. It
 * prints the manifest's Application class and, for a ContainerApplication, each node with its
 * order. It then builds the manifest's launcher activity, prints every visible text, and writes a
 * PNG of the activity window and of each dialog still showing to target/screens. Native graphics
 * mode and the fixed device qualifiers make the drawn pixels real and the screen size stable.
 */
package cn.talrolor.container;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cn.talrolor.container.node.AppModule;

/**
 * The start command (README): starts the app as a user does, the Application from the manifest,
 * then the manifest's launcher activity, and prints what ran and what shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Nodes are listed only for a ContainerApplication; any other Application prints its class
        // name alone.
        if (app instanceof ContainerApplication) {
            int i = 0;
            for (AppModule node : ((ContainerApplication) app).getNodes()) {
                System.out.println("node " + (++i) + ": " + node.getClass().getName()
                        + " (order " + ContainerApplication.orderOf(node.getClass()) + ")");
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Returns normally instead of failing, so a manifest without a launcher still passes.
        if (launch == null || launch.getComponent() == null) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        // Resolves the manifest's class name; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Lets work posted during creation run before the screen is captured.
        ShadowLooper.idleMainLooper();
        System.out.println("showing: " + activity.getClass().getName());
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        int i = 0;
        // getShownDialogs also returns dialogs that were later dismissed, so only those still
        // showing are captured. They are numbered -dialog1, -dialog2 and so on, in that order.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog: " + dialog.getClass().getName());
                show(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog" + (++i));
            }
        }
    }

    /** Prints the window's visible texts and writes its PNG. */
    private static void show(View decor, String name) throws Exception {
        printTexts(decor);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a zero size, so a window that was never laid out still gets
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so that only real text is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
