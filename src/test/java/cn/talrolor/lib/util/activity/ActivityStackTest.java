package cn.talrolor.lib.util.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.talrolor.lib.util.app.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackTest {

    @Test
    public void learnsActivitiesOnceAppContextIsRead() {
        // the first read of the Application (any node's AppContext call at start) starts tracking
        AppContext.get();
        ActivityStack.getInstance().finishAll(); // activities other tests left behind
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        ActivityStack stack = ActivityStack.getInstance();

        assertSame(second.get(), stack.getTopActivity());
        assertSame(second.get(), stack.getCurrentContext());
        assertEquals(2, stack.getActivities(Activity.class).size());

        second.destroy();
        assertSame(first.get(), stack.currentActivity());

        stack.finishAll();
        assertTrue(first.get().isFinishing());
        assertTrue(stack.isEmpty());
        first.destroy();
    }
}
