package com.lansatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SXActivityTest {
    @Test
    public void startsWithUnityViewAndImmersiveFlags() {
        ActivityController<SXActivity> controller = Robolectric.buildActivity(SXActivity.class).setup();
        SXActivity activity = controller.get();
        assertSame(activity, SXActivity.currentActivity);
        assertNotNull(activity.getUnityView());
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
