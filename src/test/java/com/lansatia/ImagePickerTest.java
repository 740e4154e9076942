/*
 * Checks SXActivity's image picker end to end. requestImagePicker starts a GET_CONTENT intent
 * directly, wraps it in a chooser when several apps can answer, or starts nothing when none can.
 * After a successful pick, the picked content is read, rotated by the provider's orientation
 * column, cropped to its centre square and scaled to the requested size, and the file is expected
 * to exist once the activity has resumed. A content provider registered under the authority
 * "images" serves a generated PNG and an orientation, both set per test through static fields.
 * Picker results are delivered between pause and resume.
 */
package com.lansatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    /** The picked image's provider: serves its bytes and its orientation column. */
    public static class Images extends ContentProvider {
        /**
         * Static because Robolectric builds the provider, not the test; each test sets these
         * before the picker returns.
         */
        static byte[] content;
        static int orientation;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any query gets one row with only the orientation column, whatever projection is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"orientation"});
            cursor.addRow(new Object[]{orientation});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // A ParcelFileDescriptor needs a real file, so the bytes are written to a new
                // cache file on every call.
                File file = File.createTempFile("picked", ".img", getContext().getCacheDir());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(content);
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile declares no checked exception, so the IOException is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, whatever the bytes actually are.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not needed by these tests and do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Uses the authority registered in setUp, so resolving this URI reaches Images.
     */
    private static final Uri PICKED = Uri.parse("content://images/1");

    private ActivityController<SXActivity> controller;
    private SXActivity activity;
    private File saved;

    @Before
    public void setUp() {
        // Registered before the activity is built, so the authority already exists when a picked
        // URI is resolved.
        Robolectric.setupContentProvider(Images.class, "images");
        controller = Robolectric.buildActivity(SXActivity.class).setup();
        activity = controller.get();
        // Nothing creates this file until a pick succeeds, so the tests assert on whether it
        // exists.
        saved = new File(activity.getCacheDir(), "face.png");
    }

    /** 400x200 red, whose centre square is green above and blue below. */
    private static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // Clips the first canvas to the top half of the centre square (x 100 to 300, y 0 to 100).
        // A second canvas is needed because this clip stays in place.
        canvas.clipRect(100, 0, 300, 100);
        canvas.drawColor(Color.GREEN);
        Canvas bottom = new Canvas(bitmap);
        bottom.clipRect(100, 100, 300, 200);
        bottom.drawColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the exact colours survive for the pixel checks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void handlers(int count) {
        for (int i = 0; i < count; i++) {
            ComponentName picker = new ComponentName("com.example.gallery" + i, "Picker");
            IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                filter.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        }
    }

    /** The picker returns, as Android delivers it: result first, then the activity resumes. */
    private void pick(int resultCode, Uri uri) {
        // Takes the started intent off the queue, so the next requestImagePicker is seen on its
        // own.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause();
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().setData(uri));
        controller.resume();
    }

    private int color(Bitmap bitmap, int x, int y) {
        // Masks off alpha so colours compare as plain RGB.
        return bitmap.getPixel(x, y) & 0xffffff;
    }

    @Test
    public void savesPickedImageRotatedAndCroppedOnResume() {
        Images.content = photo();
        Images.orientation = 90;
        handlers(1);
        // Asks for a 40x40 result. With one handler the intent is started directly, not through a
        // chooser.
        activity.requestImagePicker(saved.getPath(), 40, 40);
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(SXActivity.IMAGE_PICKER, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());

        pick(Activity.RESULT_OK, PICKED);

        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(40, result.getWidth());
        assertEquals(40, result.getHeight());
        // Rotated a quarter turn clockwise: the green top is now on the right.
        assertEquals(0x00ff00, color(result, 35, 20));
        assertEquals(0x0000ff, color(result, 5, 20));
        assertEquals(0x00ff00, color(result, 38, 2));
        assertEquals(0x0000ff, color(result, 1, 38));

        // After the file is deleted, another resume must not write it again, so the pick is used
        // up by the first resume.
        assertTrue(saved.delete());
        controller.pause().resume();
        assertFalse(saved.exists());
    }

    @Test
    public void opensChooserForSeveralPickersAndNothingForNone() {
        // No handler is registered yet, so nothing is started.
        activity.requestImagePicker(saved.getPath(), 40, 40);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With two handlers the request goes out as a chooser, still under IMAGE_PICKER.
        handlers(2);
        activity.requestImagePicker(saved.getPath(), 40, 40);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SXActivity.IMAGE_PICKER, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
    }

    @Test
    public void savesNothingWhenCancelledUnsizedOrUnreadable() {
        Images.content = photo();
        handlers(1);
        activity.requestImagePicker(saved.getPath(), 40, 40);
        // A cancelled pick saves nothing.
        pick(Activity.RESULT_CANCELED, PICKED);
        assertFalse(saved.exists());

        // A zero width saves nothing, even for a readable image.
        activity.requestImagePicker(saved.getPath(), 0, 40);
        pick(Activity.RESULT_OK, PICKED);
        assertFalse(saved.exists());

        // Bytes that don't decode as an image leave no file, and the resume still completes.
        Images.content = "not an image".getBytes();
        activity.requestImagePicker(saved.getPath(), 40, 40);
        pick(Activity.RESULT_OK, PICKED);
        assertFalse(saved.exists());
    }
}
