/*
 * Checks SXDispatcher, which runs added work on its own thread named SXDispatcher, and only while
 * the activity is resumed. Work added during a pause waits and then runs in the order it was
 * added. The second test drives a dispatcher directly through onResume and onPause, and checks
 * that a quick pause and resume still runs work one item at a time.
 */
package com.lansatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SXDispatcherTest {
    @Test
    public void runsWorkOnItsThreadWhileResumedAndHoldsItOverAPause() throws InterruptedException {
        ActivityController<SXActivity> controller = Robolectric.buildActivity(SXActivity.class).setup();
        // Synchronized because the work runs on the dispatcher's thread while the test reads the
        // list.
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch first = new CountDownLatch(1);
        SXDispatcher.getInstance().add(() -> {
            // Records the thread's name, which the final assertion expects to be SXDispatcher.
            ran.add(Thread.currentThread().getName());
            first.countDown();
        });
        assertTrue(first.await(5, TimeUnit.SECONDS));

        controller.pause();
        CountDownLatch later = new CountDownLatch(2);
        for (String name : new String[]{"a", "b"}) {
            SXDispatcher.getInstance().add(() -> {
                ran.add(name);
                later.countDown();
            });
        }
        // While paused, neither item runs within 300 ms.
        assertFalse(later.await(300, TimeUnit.MILLISECONDS));
        controller.resume();
        assertTrue(later.await(5, TimeUnit.SECONDS));
        // Items run in the order added, after the first one.
        assertEquals(List.of("SXDispatcher", "a", "b"), ran);
    }

    @Test
    public void aQuickPauseAndResumeLeavesOneThreadRunningWork() throws InterruptedException {
        SXDispatcher dispatcher = new SXDispatcher();
        dispatcher.onResume();
        // The sleeps give the first thread time to start before the pause and the second resume
        // time to take hold, so a lingering first thread would already be running when work
        // arrives.
        Thread.sleep(100);
        dispatcher.onPause();
        dispatcher.onResume();
        Thread.sleep(100);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        // This item blocks until released. If two threads were taking work, the second item would
        // run in the meantime and count down.
        dispatcher.add(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        dispatcher.add(second::countDown);
        // The second item must wait behind the blocked first one, then run once it is released.
        assertFalse(second.await(300, TimeUnit.MILLISECONDS));
        release.countDown();
        assertTrue(second.await(5, TimeUnit.SECONDS));
    }
}
