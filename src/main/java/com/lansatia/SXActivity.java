/*
 * Hosts the Unity player activity and keeps its window in sticky immersive fullscreen, reapplying
 * it on resume, on focus gain and after volume keys. On first launch on a TV-mode or matching
 * device, it seeds graphics-quality preferences. It forwards lifecycle events to SXGooglePlayGames
 * and SXDispatcher. It also runs an image-picking round trip through the package-named
 * SharedPreferences: requestImagePicker stores the target file name and size and launches a
 * content picker, onActivityResult stores the picked URI, and the following onResume decodes a
 * downsampled, rotated, square-cropped bitmap and writes it as PNG to the stored name. Activity
 * and permission results go first to any callback SXCallbackHandler holds for their request code.
 */
package com.lansatia;

import android.annotation.TargetApi;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SXActivity extends UnityPlayerNativeActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code used by requestImagePicker; onActivityResult only treats it as a picker result
     * when no SXCallbackHandler callback is registered for the same code.
     */
    public static final int IMAGE_PICKER = 42;
    private static final String TAG = "SXActivity";
    /**
     * Assigned in onCreate, so it points at the most recently created instance.
     */
    public static SXActivity currentActivity;

    public interface ImageSetter {
        void setImage(SXActivity.ReadData readData, int i, int i2);
    }

    /**
     * Being an inner class, each instance also holds a reference to its enclosing SXActivity.
     */
    public class ReadData {
        public int[] Buffer;

        public ReadData(int[] nums) {
            this.Buffer = nums;
        }
    }

    /**
     * mUnityPlayer is inherited from UnityPlayerNativeActivity.
     */
    public View getUnityView() {
        return this.mUnityPlayer.getView();
    }

    @TargetApi(19)
    private void setImmersiveMode() {
        // The runtime check keeps devices below API 19 from setting the immersive flags; the
        // annotation only silences the API-level lint warning.
        if (Build.VERSION.SDK_INT >= 19) {
            // The LAYOUT_ flags let content draw under the system bars, FULLSCREEN and
            // HIDE_NAVIGATION hide them, and IMMERSIVE_STICKY makes bars revealed by a swipe hide
            // again on their own.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Sleeps on a throwaway background thread so the UI thread is not blocked, then posts the
     * change to the UI thread because decor-view flags must be set there; an interrupted sleep
     * just applies the flags early.
     */
    private void setImmersiveModeDelayed(final long delayMs) {
        new Thread() {
            public void run() {
                try {
                    sleep(delayMs);
                } catch (InterruptedException e) {
                }
                SXActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        SXActivity.this.setImmersiveMode();
                    }
                });
            }
        }.start();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Only focus gain reapplies the flags; losing focus leaves the window as it is.
        if (hasFocus) {
            setImmersiveModeDelayed(500);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Immersive mode is reapplied 500 ms after a volume key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setImmersiveModeDelayed(500);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The preference seeding runs before super.onCreate, so the values are already stored when the
     * inherited setup runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        currentActivity = this;
        if (Consts.DEBUG) {
            Log.i("SX", "Build.BOARD: " + Build.BOARD);
            Log.i("SX", "Build.BOOTLOADER: " + Build.BOOTLOADER);
            Log.i("SX", "Build.BRAND: " + Build.BRAND);
            Log.i("SX", "Build.DEVICE: " + Build.DEVICE);
            Log.i("SX", "Build.DISPLAY: " + Build.DISPLAY);
            Log.i("SX", "Build.FINGERPRINT: " + Build.FINGERPRINT);
            Log.i("SX", "Build.HARDWARE: " + Build.HARDWARE);
            Log.i("SX", "Build.HOST: " + Build.HOST);
            Log.i("SX", "Build.ID: " + Build.ID);
            Log.i("SX", "Build.MANUFACTURER: " + Build.MANUFACTURER);
            Log.i("SX", "Build.MODEL: " + Build.MODEL);
            Log.i("SX", "Build.PRODUCT: " + Build.PRODUCT);
            Log.i("SX", "Build.USER: " + Build.USER);
        }
        // Lowercasing makes the manufacturer and model checks case-insensitive.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        boolean isTV = ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        // Also true for the model "nexus 9" whatever its manufacturer.
        boolean isNvidiaShield = (manufacturer.equals("nvidia") && model.contains("shield")) || model.equals("nexus 9");
        if (isTV || isNvidiaShield) {
            SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // Written only when the key is absent, so a stored quality value is never overwritten;
            // TV mode gets 4, the other matching devices get 2, and both get the
            // TurboDismount.AndroidTV flag set to 1.
            if (!sp.contains("UnityGraphicsQuality")) {
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("UnityGraphicsQuality", isTV ? 4 : 2);
                ed.putInt("TurboDismount.AndroidTV", 1);
                ed.apply();
            }
        }
        super.onCreate(savedInstanceState);
        SXGooglePlayGames.getInstance().setup(this);
        // A non-null bundle means the activity is being recreated.
        if (savedInstanceState != null) {
            Toast toast = Toast.makeText(getApplicationContext(), "Returning to Turbo Dismount", Toast.LENGTH_LONG);
            // Shown at the bottom centre, offset by -20 on the y axis.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -20);
            toast.show();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        SXGooglePlayGames.getInstance().onStop();
    }

    public void onResume() {
        if (Consts.DEBUG) {
            Log.i(TAG, "onResume");
        }
        // Immersive flags are set before super.onResume, while the focus and key handlers apply
        // them 500 ms late.
        setImmersiveMode();
        if (Consts.DEBUG) {
            Log.i(TAG, "super.onResume");
        }
        super.onResume();
        // A silent sign-in is attempted on every resume.
        SXGooglePlayGames.getInstance().signInSilently(this);
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The key stays present once a URI has ever been stored; after consumption it holds "",
        // which the empty check below skips.
        if (sp.contains("TurboDismount.ImageURI")) {
            String uriText = sp.getString("TurboDismount.ImageURI", "");
            String fileName = sp.getString("TurboDismount.ImageName", "");
            int reqWidth = sp.getInt("TurboDismount.ImageWidth", 0);
            int reqHeight = sp.getInt("TurboDismount.ImageHeight", 0);
            if (Consts.DEBUG) {
                Log.i("SX", "Opening image");
                Log.i("SX", "URI:        " + uriText);
                Log.i("SX", "FileName:   " + fileName);
                Log.i("SX", "Req Width:  " + reqWidth);
                Log.i("SX", "Req Height: " + reqHeight);
            }
            // The URI is blanked before decoding, so an image that fails to load is not retried on
            // every later resume.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("TurboDismount.ImageURI", "");
            editor.apply();
            // All four values must be set; a missing width or height reads as 0 and skips
            // processing.
            if (!"".equals(uriText) && !"".equals(fileName) && reqWidth != 0 && reqHeight != 0) {
                Uri uri = Uri.parse(uriText);
                Bitmap bitmap = null;
                try {
                    bitmap = getScaledBitmapFromUri(uri, reqWidth, reqHeight);
                } catch (SecurityException e) {
                    Log.e(TAG, "Unable to read image", e);
                }
                if (bitmap != null) {
                    saveImage(bitmap, fileName);
                    // The pixel memory is freed right after the PNG is written instead of waiting
                    // for garbage collection.
                    bitmap.recycle();
                    if (Consts.DEBUG) {
                        Log.i(TAG, "success");
                    }
                } else if (Consts.DEBUG) {
                    Log.i(TAG, "failed");
                }
            }
        }
        // The dispatcher is told last, after any picked image has been saved.
        SXDispatcher.getInstance().onResume();
    }

    public void onPause() {
        // Pause notifications go out before super.onPause, the reverse of onResume's order.
        SXDispatcher.getInstance().onPause();
        SXGooglePlayGames.getInstance().onPause();
        if (Consts.DEBUG) {
            Log.i(TAG, "onPause");
        }
        super.onPause();
    }

    /**
     * Two decoding passes, first for the bounds and then a sampled decode; any exception makes the
     * result null.
     */
    private Bitmap getDownsampledBitmap(Uri uri, int reqWidth, int reqHeight) {
        Bitmap b = null;
        try {
            BitmapFactory.Options bounds = getBitmapDimensions(uri);
            int sampleSize = calculateSampleSize(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight);
            // This line logs even when DEBUG is off.
            Log.i("SX", "Dimensions " + bounds.outWidth + "x" + bounds.outHeight + " sampleSize = " + sampleSize);
            b = downsampleBitmap(uri, sampleSize);
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * With inJustDecodeBounds set, decodeStream reads only the header, filling outWidth and
     * outHeight without allocating pixels.
     */
    private BitmapFactory.Options getBitmapDimensions(Uri uri) throws FileNotFoundException, IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        return bounds;
    }

    /**
     * Picks the smaller of the two floor ratios, so both decoded sides stay at least the requested
     * size; e.g. 4000x3000 against 1024x1024 gives floor(2.93)=2 and floor(3.91)=3, so 2. When one
     * side already fits, its ratio can be 0, which BitmapFactory treats as 1, and other values are
     * rounded down to a power of two.
     */
    private int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        int heightRatio = (int) Math.floor((float) height / reqHeight);
        int widthRatio = (int) Math.floor((float) width / reqWidth);
        return heightRatio < widthRatio ? heightRatio : widthRatio;
    }

    /**
     * A fresh stream is opened because the bounds pass consumed the first one.
     */
    private Bitmap downsampleBitmap(Uri uri, int sampleSize) throws FileNotFoundException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        InputStream in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * Reads the MediaStore-style "orientation" column in degrees and returns 0 when the cursor is
     * null or empty or the query throws, for example when the provider lacks the column;
     * try-with-resources closes the cursor.
     */
    private int getOrientation(Uri uri) {
        int orientation = 0;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"orientation"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
            Log.i("SX", "Orientation " + orientation);
            return orientation;
        } catch (Exception e) {
            Log.i("SX", "Exception in getOrientation():" + e.toString());
        }
        return orientation;
    }

    private Bitmap getScaledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
        // Only a hint to collect garbage before the large bitmap allocations that follow.
        System.gc();
        try {
            if (Consts.DEBUG) {
                Log.i(TAG, "Loading from Uri " + uri.toString());
            }
            // Targets twice the requested size to leave detail for the final scale; e.g. req
            // 256x256 targets 512, so a 4000x3000 image gets sample min(5, 7)=5, decoded with 4 as
            // 1000x750.
            Bitmap bitmap = getDownsampledBitmap(uri, reqWidth * 2, reqHeight * 2);
            int orientation = getOrientation(uri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // size is the shorter side, which becomes the square's edge, and maxDim is the longer
            // side.
            int size = width < height ? width : height;
            int maxDim = width > height ? width : height;
            // Scaling by the shorter side turns the square into reqWidth x reqHeight; for 1000x750
            // and req 256, the scale is 256/750≈0.341, giving about 256x256.
            float scaleWidth = (float) reqWidth / size;
            float scaleHeight = (float) reqHeight / size;
            Matrix matrix = new Matrix();
            // postRotate then postScale means rotation is applied first and scaling second.
            matrix.postRotate(orientation);
            matrix.postScale(scaleWidth, scaleHeight);
            // Centered square crop of the shorter side
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, (maxDim - height) / 2, (maxDim - width) / 2, size, size, matrix, true);
            // createBitmap can return the source itself when nothing changes, and recycling it
            // would then destroy the result.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            return newBitmap;
        } catch (Exception e) {
            Log.i(TAG, "Exception in getScaledBitmapFromUri():" + e.toString());
            return null;
        }
    }

    /**
     * fileName is used directly as a file path; PNG is lossless, so the quality value of 100 has
     * no effect, and errors are printed rather than rethrown, with the stream closed in finally.
     */
    private void saveImage(Bitmap image, String fileName) {
        Log.i(TAG, "Saving image" + fileName);
        FileOutputStream fileout = null;
        try {
            fileout = new FileOutputStream(fileName);
            image.compress(Bitmap.CompressFormat.PNG, 100, fileout);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileout != null) {
                try {
                    fileout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Consts.DEBUG) {
            Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", data)");
        }
        // A registered callback takes precedence, even for IMAGE_PICKER.
        SXCallbackHandler.Callback callback = SXCallbackHandler.getCallback(requestCode);
        if (callback != null) {
            callback.onActivityResult(this, resultCode, data);
        } else if (requestCode == IMAGE_PICKER) {
            // Only the URI is stored here; onResume, which runs after this, does the decoding.
            if (resultCode == RESULT_OK) {
                // getData carries the content URI chosen in the picker.
                Uri uri = data.getData();
                if (uri != null) {
                    if (Consts.DEBUG) {
                        Log.i(TAG, "Saving URI " + uri.toString());
                    }
                    SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                    editor.putString("TurboDismount.ImageURI", uri.toString());
                    editor.apply();
                } else if (Consts.DEBUG) {
                    Log.i(TAG, "URI null");
                }
            } else if (Consts.DEBUG) {
                Log.i(TAG, "ImagePicker result not ok!");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Name and size are saved before launching so onResume finds them once a URI arrives;
     * EXTRA_LOCAL_ONLY limits the picker to content on the device.
     */
    public void requestImagePicker(String fileName, int reqWidth, int reqHeight) {
        String packageName = getPackageName();
        if (Consts.DEBUG) {
            Log.i(TAG, "requestImagePicker(): " + fileName + " (" + reqWidth + "x" + reqHeight + ")");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        SharedPreferences.Editor e = getSharedPreferences(packageName, MODE_PRIVATE).edit();
        e.putString("TurboDismount.ImageName", fileName);
        e.putInt("TurboDismount.ImageWidth", reqWidth);
        e.putInt("TurboDismount.ImageHeight", reqHeight);
        e.apply();
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
        // One handler is launched directly, several get a chooser, and with none nothing starts
        // although the preferences were still written.
        if (activities.size() == 1) {
            startActivityForResult(intent, IMAGE_PICKER);
        } else if (activities.size() > 1) {
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), IMAGE_PICKER);
        }
    }

    /**
     * A callback registered under the request code gets the results; otherwise they go to the
     * superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SXCallbackHandler.Callback callback = SXCallbackHandler.getCallback(requestCode);
        if (Consts.DEBUG) {
            Log.i(TAG, "onRequestPermissionsResult ()");
        }
        if (callback != null) {
            callback.onRequestPermissionsResult(this, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
