/*
 * Stateless static helpers for resource text, toasts, locale checks, runtime permissions, starting
 * location, bitmaps and view measurement. Each call works only on the context, activity or object
 * passed in. hasPermission and isAllGranted belong to one permission request: the first asks for
 * what is missing, and the second reads the result array that arrives later.
 */
package com.priratia.svwentrynaviapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendCallback;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for texts, toasts, dialogs, permissions and a few view measurements.
 */
public class StringUtil {

    /** Languages written without spaces between words. */
    private static final List<String> UNSPACED_LANGUAGES = Arrays.asList("zh", "ja", "th", "lo", "km", "my");

    public static String getString(Context context, int stringRes) {
        return context.getResources().getString(stringRes);
    }

    public static void showToast(Context context, String message) {
        // Uses the short duration; Toast.makeText needs a thread with a looper.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for null and "". Blank text such as " " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Accepts null and dialogs that are not showing.
     */
    public static void dismissDialog(Dialog dialog) {
        // isShowing guards dismiss, so calls after the first do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isEnglish(Context context) {
        // Compares only the language, so every English region counts.
        return "en".equals(getLanguage(context));
    }

    /**
     * True for languages that put spaces between words, i.e. not Chinese, Japanese, Thai and the
     * like.
     */
    public static boolean isWordSpacedLanguage(Context context) {
        // Any language not in UNSPACED_LANGUAGES counts as spaced, so "ko" gives true.
        return !UNSPACED_LANGUAGES.contains(getLanguage(context));
    }

    /** Language of the context's current configuration, e.g. "en" or "zh". */
    @SuppressWarnings("deprecation")
    private static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Requests the permissions that are not granted yet with requestCode; the answer arrives in
     * the activity's onRequestPermissionsResult.
     *
     * @return true when all of them were granted already (nothing is requested then)
     */
    public static boolean hasPermission(Activity activity, String[] permissions, int requestCode) {
        // Only the ungranted permissions go into the request.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        // false tells the caller to wait for onRequestPermissionsResult with requestCode before
        // going on.
        return false;
    }

    public static boolean isAllGranted(int[] grantResults) {
        // An empty array returns true, since no entry fails the check.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts location updates (not one-shot) for the given listener.
     */
    public static void startLocation(Context context, PoiSendCallback.LocationListener listener) {
        // The listener is set before starting, so the first update already has a receiver.
        PoiSendManager manager = PoiSendManager.getInstance(context);
        manager.setLocationListener(listener);
        manager.startLocation(context, false);
    }

    /** Height of the system status bar in pixels, 0 when the platform does not define it. */
    public static int getStatusBarHeight(Context context) {
        // Looks the dimension up by name in the android package; an id of 0 means no such
        // resource.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    /**
     * PNG bytes of the bitmap (e.g. a share thumbnail); the bitmap is recycled when needRecycle.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycled only after compressing, so the bytes are complete; the bitmap cannot be
            // drawn afterwards.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Measures the view with no size limit and returns its measured height.
     */
    public static int getViewHeight(View view) {
        // UNSPECIFIED on both axes lets the view take its natural size, so a view sized by its
        // parent, such as one using match_parent, may measure differently than it does on screen.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /**
     * True for 1 to 9 ASCII digits: callers parse the text with Integer.parseInt, which would
     * overflow on longer input.
     */
    public static boolean isNumeric(String str) {
        // Nine digits stay below Integer.MAX_VALUE (2147483647), so "999999999" passes and
        // "1234567890" is rejected; signs, spaces and empty text are rejected too.
        return str != null && str.matches("[0-9]{1,9}");
    }
}
