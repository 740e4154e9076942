/*
 * Checks how SXActivity routes request codes. Permission answers and activity results that carry a
 * code handed out by SXCallbackHandler reach their registered callback exactly once. The
 * IMAGE_PICKER code goes to the activity's own picker handling. Any other code falls through
 * without taking a code from the pool. SXCallbackHandler keeps its callbacks and code pool in
 * static fields, so every test empties both and builds a fresh activity. Permission requests reach
 * that activity even though it is never passed to SXPermissionQuery.
 */
package com.lansatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackRoutingTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";

    private SXActivity activity;
    /**
     * Collects every answer delivered to the callback in the first test; its size shows how many
     * deliveries got through.
     */
    private final List<SXPermissionQuery.RequestPermissionsResultCallback.RequestPermissionsResultParams> answers = new ArrayList<>();

    /** Counts the activity results that reach it. */
    static class Results extends SXCallbackHandler.Callback {
        /**
         * Keeps result codes in arrival order, so a test can tell which of two deliveries was the
         * one that arrived.
         */
        final List<Integer> resultCodes = new ArrayList<>();

        @Override
        boolean onActivityResult(SXActivity instance, int resultCode, Intent data) {
            resultCodes.add(resultCode);
            return true;
        }
    }

    @Before
    public void setUp() {
        // Both are static, so leftovers from an earlier test would shift the codes asserted below,
        // such as OFFSET for the first one handed out.
        SXCallbackHandler.callbacks.clear();
        SXCallbackHandler.requestCodePool.clear();
        // setup() runs create, start and resume, so the activity is live before anything is routed
        // to it.
        activity = Robolectric.buildActivity(SXActivity.class).setup().get();
    }

    @Test
    public void permissionAnswerReachesCallbackOnceAsBooleans() {
        SXPermissionQuery.requestPermissions(new String[]{CAMERA, AUDIO}, answers::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first permission request after the pool is cleared is expected to carry exactly this
        // code.
        assertEquals(12288, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, AUDIO}, request.requestedPermissions);

        int[] grants = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // The same answer is delivered twice on purpose; only one may reach the callback, so an
        // answered code must be dropped.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        assertEquals(1, answers.size());
        // Int grant codes become booleans in the same order: DENIED gives false and GRANTED gives
        // true.
        assertArrayEquals(new boolean[]{false, true}, answers.get(0).grantResults);
        assertArrayEquals(new String[]{CAMERA, AUDIO}, answers.get(0).permissions);

        // Without a callback the answer is taken and dropped.
        SXPermissionQuery.requestPermissions(new String[]{CAMERA}, null);
        // With a null callback the answer must still be consumed without throwing, and answers
        // stays at its single entry.
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, answers.size());
    }

    @Test
    public void checkPermissionIsTrueOnlyWhenGranted() {
        // Before any grant, the shadow application reports the permission as not granted.
        assertFalse(SXPermissionQuery.checkPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(SXPermissionQuery.checkPermission(CAMERA));
    }

    @Test
    public void handedOutCodeIsAnsweredOnceThenReused() {
        Results first = new Results();
        // Codes are handed out from OFFSET upward: the first callback gets OFFSET, and the second,
        // still pending, gets OFFSET + 1.
        int code = SXCallbackHandler.getRequestCode(first);
        assertEquals(SXCallbackHandler.OFFSET, code);
        assertEquals(SXCallbackHandler.OFFSET + 1, SXCallbackHandler.getRequestCode(new Results()));

        // The same code is answered twice. Only RESULT_OK arrives, because the first delivery
        // removes the callback and the CANCELED one finds nothing.
        activity.startActivityForResult(new Intent("show"), code);
        shadowOf(activity).receiveResult(new Intent("show"), Activity.RESULT_OK, null);
        activity.startActivityForResult(new Intent("show"), code);
        shadowOf(activity).receiveResult(new Intent("show"), Activity.RESULT_CANCELED, null);
        assertEquals(List.of(Activity.RESULT_OK), first.resultCodes);

        // The answered code is free again and is the lowest one, so a new callback reuses it while
        // OFFSET + 1 stays held.
        assertEquals(code, SXCallbackHandler.getRequestCode(new Results()));
    }

    @Test
    public void unknownCodesGoToImagePickerOrSuperclassAndAreNotHandedOut() {
        // IMAGE_PICKER is handled by the activity itself, which stores the picked URI in the
        // package-named shared preferences.
        activity.startActivityForResult(new Intent("pick"), SXActivity.IMAGE_PICKER);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://images/7")));
        assertEquals("content://images/7", activity.getSharedPreferences(activity.getPackageName(), 0)
                .getString("TurboDismount.ImageURI", null));

        // Codes 5 and 7 were never handed out. Delivering them must not throw or use up a pool
        // code, which the next assertion checks by getting OFFSET again.
        activity.startActivityForResult(new Intent("other"), 5);
        shadowOf(activity).receiveResult(new Intent("other"), Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(SXCallbackHandler.OFFSET, SXCallbackHandler.getRequestCode(new Results()));
    }
}
