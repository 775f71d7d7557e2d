/*
 * Checks how navigation bar styles and page-sent values end up on the bar's views. When run for
 * the main process, NavigationBarNode installs a factory in NavigationBarConfig. nativeScreenBar
 * then creates a bar through NavbarFactory, attaches it to a FrameLayout so it has layout params,
 * and applies the factory's style. When the node runs for another process it leaves the factory
 * unset, and the bar created is a DefaultNavigationBar. The third test drives
 * DefaultNavigationBar, NavbarGravity and the back button directly with dp values, so each
 * expected pixel count is twice its input.
 */
package cn.talrolor.lib.widget.navigationbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.talrolor.extension.base.navbar.NavigationBarNode;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavbarBackButton;
import cn.talrolor.lib.widget.navigationbar.view.NavbarTitleView;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How the navigation bar styles reach the bar's views (xhdpi: 1dp = 2px, 1sp = 2px).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class NavbarMappingTest {

    /**
     * The factory is static and outlives the test, so it is cleared here; otherwise the next test
     * would see the style the node installed.
     */
    @After
    public void resetFactory() {
        NavigationBarConfig.setFactory(null);
    }

    /** As CreatePinActivity builds its bar once NavigationBarNode has run in the main process. */
    private NavigationBar nativeScreenBar(Activity activity) {
        NavigationBar navbar = NavbarFactory.getInstance().create(activity);
        // Adding the view to a parent gives it FrameLayout layout params, which the height and
        // margin assertions read. The style then replaces the 0 height.
        new FrameLayout(activity).addView(navbar.getView(), new FrameLayout.LayoutParams(-1, 0));
        NavbarUtils.apply(activity, navbar, NavbarFactory.getInstance().getStyle());
        return navbar;
    }

    @Test
    public void nodeInstallsTheDefaultStyleOfNativeScreens() {
        // The last argument marks the main process; the other test passes false.
        new NavigationBarNode().onCreate(RuntimeEnvironment.getApplication(), "com.gardevik.hyzmvp", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationBar navbar = nativeScreenBar(activity);

        assertEquals(View.VISIBLE, navbar.getView().getVisibility());
        // 90 px is a 45dp bar at 2px per dp.
        assertEquals(90, navbar.getView().getLayoutParams().height);

        NavbarTitleView title = navbar.getTitleView();
        // 36 px is 18sp at 2px per sp.
        assertEquals(36f, title.getTextSize(), 0.01f);
        assertTrue(title.getTypeface().isBold());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(Gravity.CENTER, title.getGravity());

        NavbarBackButton back = navbar.getBackButton();
        FrameLayout.LayoutParams backLp = (FrameLayout.LayoutParams) back.getLayoutParams();
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, backLp.gravity);
        // The 28 px margin and 24 px padding are 14dp and 12dp.
        assertEquals(28, backLp.leftMargin);
        assertEquals(24, back.getPaddingLeft());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, back.getGravity());
        ImageView icon = (ImageView) back.getChildAt(0);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.getDrawable() != null);

        // setMarginRight(12) then setMarginRight(14): the later value holds
        FrameLayout.LayoutParams rightLp = (FrameLayout.LayoutParams) navbar.getRightButton().getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, rightLp.gravity);
        assertEquals(28, rightLp.rightMargin);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, navbar.getRightButton().getGravity());
        assertEquals(View.GONE, navbar.getRightButton().getChildAt(0).getVisibility());
    }

    @Test
    public void otherProcessesKeepThePlainBar() {
        NavigationBarConfig.setFactory(null); // the app's own start ran the node in the main process
        new NavigationBarNode().onCreate(RuntimeEnvironment.getApplication(), "com.gardevik.hyzmvp:push", false);
        // For a non-main process the node leaves the factory unset, so the bar below is made
        // without its style.
        assertNull(NavigationBarConfig.getFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationBar navbar = nativeScreenBar(activity);
        assertTrue(navbar instanceof DefaultNavigationBar);
        // The plain bar still has a 45dp height (90 px), but its back button's first child is
        // hidden.
        assertEquals(90, navbar.getView().getLayoutParams().height);
        assertEquals(View.GONE, navbar.getBackButton().getChildAt(0).getVisibility());
    }

    /** The values pages send through the navbar JS interfaces. */
    @Test
    public void pageValuesMapToTheViews() {
        // fromValue takes Android Gravity constants: 3 is LEFT, 5 is RIGHT and 17 is CENTER. Any
        // other value, such as 99, falls back to CENTER.
        assertEquals(NavbarGravity.LEFT, NavbarGravity.fromValue(3));
        assertEquals(NavbarGravity.RIGHT, NavbarGravity.fromValue(5));
        assertEquals(NavbarGravity.CENTER, NavbarGravity.fromValue(17));
        assertEquals(NavbarGravity.CENTER, NavbarGravity.fromValue(99));

        DefaultNavigationBar bar = new DefaultNavigationBar(RuntimeEnvironment.getApplication());
        // setHeight takes dp, so 50dp becomes 100 px at xhdpi.
        bar.setHeight(50);
        assertEquals(100, bar.getLayoutParams().height);
        // setVisiable(false) hides the bar with GONE, so it takes no space.
        bar.setVisiable(false);
        assertEquals(View.GONE, bar.getVisibility());
        // The color arrives as a hex string and becomes a ColorDrawable background.
        bar.setBackgroundColor("#FF0000");
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());

        // LEFT on the title also centers it vertically.
        bar.getTitleView().setGravity(NavbarGravity.LEFT);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, bar.getTitleView().getGravity());
        // 10dp of padding is 20 px.
        bar.getTitleView().setLeftPadding(10);
        assertEquals(20, bar.getTitleView().getPaddingLeft());

        NavbarBackButton back = bar.getBackButton();
        back.setText("返回");
        assertEquals("返回", back.getTextString());
        // a 1x1 PNG, as a data URL
        back.setImage("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        assertEquals(View.VISIBLE, back.getChildAt(0).getVisibility());
        // An image string that cannot be decoded hides the icon child instead of throwing.
        back.setImage("not an image");
        assertEquals(View.GONE, back.getChildAt(0).getVisibility());
        // 60dp wide is 120 px.
        back.setWidth(60);
        assertEquals(120, back.getLayoutParams().width);
    }
}
