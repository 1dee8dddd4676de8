/*
 * Static helpers for an Activity or Context: keeping the screen on, vibrating with fixed
 * waveforms, logging input devices and showing or hiding the soft keyboard, creating folders, and
 * resolving cache and files directories. UI changes are posted with runOnUiThread, so these
 * helpers return before the change is applied. Most helpers catch every exception and print it
 * only when printExceptions is set. APK downloads go to LoadAndInstallApk under a cache file name
 * taken from a shared rotating index.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class Utils {
    private static final String LOG_TAG = "SymphonyJava";
    
    /**
     * mCurCacheFileIndex cycles 0..5, so at most six cache file names exist; from 5 it wraps to (5
     * + 1) % 6 = 0.
     */
    static final int mMaxCacheFileIndex = 6;
    static int       mCurCacheFileIndex = 0;
    /**
     * Returned by the directory getters when the platform gives no directory, so callers get ""
     * rather than null.
     */
    static final String mEmptyString = "";

    /**
     * Pairs segment durations in milliseconds with amplitudes for VibrationEffect.createWaveform;
     * both arrays must have the same length, amplitudes lie in 0..255, and 0 is a silent gap.
     */
    private static class VibrationPattern {
        long[] timings;
        int[] amplitudes;
        VibrationPattern(long[] timings, int[] amplitudes) {
            this.timings = timings;
            this.amplitudes = amplitudes;
        }
    }

    /**
     * Indexed by amplitudeIndex in vibrate, so valid indices are 0..6; entries 0 to 3 are single
     * pulses, and entries 4 to 6 alternate pulses with silent gaps, e.g. entry 4 runs 75 ms on, 75
     * ms off and 75 ms on, for 225 ms in all.
     */
    private static final VibrationPattern[] vibrationPatterns =
            new VibrationPattern[] {
            new VibrationPattern(new long[] { 57 },
                                 new int[] { 150 }),
            new VibrationPattern(new long[] { 79 },
                                 new int[] { 154 }),
            new VibrationPattern(new long[] { 79 },
                                 new int[] { 203 }),
            new VibrationPattern(new long[] { 75 },
                                 new int[] { 252 }),
            new VibrationPattern(new long[] { 75, 75, 75 },
                                 new int[] { 178, 0, 255 }),
            new VibrationPattern(new long[] { 79, 119, 75 },
                                 new int[] { 227, 0, 178 }),
            new VibrationPattern(new long[] { 75, 61, 79, 57, 75, 57, 97 },
                                 new int[] { 203, 0, 200, 0, 252, 0, 150 })
            };

    public static void setKeepScreenOn(final Activity activity, final boolean isOn)
    {
        // Window flags must be changed on the UI thread, so the change is posted there; the window
        // can be null before the activity is attached.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                if (null != window)
                {
                    if (isOn)
                    {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else
                    {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        });
    }

    /**
     * On API 26 and later, milliseconds is ignored and the waveform comes from amplitudeIndex;
     * below 26, amplitudeIndex is ignored and a plain vibration of milliseconds is used. An index
     * outside 0..6 throws, and the throw is caught below like any other failure.
     */
    public static void vibrate(final Context context, final long milliseconds, int amplitudeIndex, boolean printExceptions) {
        try
        {
            Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            if (null != v)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // A repeat index of -1 plays the waveform once.
                    v.vibrate(VibrationEffect.createWaveform(vibrationPatterns[amplitudeIndex].timings,
                                                             vibrationPatterns[amplitudeIndex].amplitudes, -1));
                } else
                {
                    v.vibrate(milliseconds);
                }
            }
        } catch (Exception e)
        {
            if (printExceptions)
                e.printStackTrace();
        }
    }

    /**
     * Logs every input device's source bits, then on the UI thread adds a 500 by 500
     * KeyboardListenerView and asks the input method to show the keyboard for it. Any caught
     * exception here is printed whatever printExceptions says.
     */
    public static void showKeyboard(final Activity activity, boolean printExceptions) {
        try
        {
            Log.w(LOG_TAG, "All input devices:");
            int[] deviceIds = InputDevice.getDeviceIds();
            for (int id : deviceIds)
            {
                InputDevice device = InputDevice.getDevice(id);
                int sources = device.getSources();

                Log.w(LOG_TAG, "Input device:");
                Log.w(LOG_TAG, String.format("sources: %d", sources));


                // Each SOURCE_* constant joins a class bit with device bits, so the full mask must
                // match; a plain nonzero AND would also match other sources of the same class,
                // such as keyboard against dpad.
                if (((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) {
                    Log.w(LOG_TAG, " dpad");
                }
                if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                    Log.w(LOG_TAG, " gamepad");
                }
                if ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                    Log.w(LOG_TAG, " joystick");
                }
                if ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
                    Log.w(LOG_TAG, " keyboard");
                }
                if ((sources & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    Log.w(LOG_TAG, " mouse");
                }
                if ((sources & InputDevice.SOURCE_STYLUS) == InputDevice.SOURCE_STYLUS) {
                    Log.w(LOG_TAG, " stylus");
                }
                if ((sources & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD) {
                    Log.w(LOG_TAG, " touchpad");
                }
                if ((sources & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                    Log.w(LOG_TAG, " touchscreen");
                }
                if ((sources & InputDevice.SOURCE_TRACKBALL) == InputDevice.SOURCE_TRACKBALL) {
                    Log.w(LOG_TAG, " trackball");
                }
            }

            final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            final Window mainWindow = activity.getWindow();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() 
                {
                   final KeyboardListenerView keyboardView = new KeyboardListenerView(activity);
                   mainWindow.takeSurface(null);
                   // addContentView lays the view over the current content instead of replacing
                   // it.
                   mainWindow.addContentView(keyboardView, new ViewGroup.LayoutParams(500, 500));
                   // showSoftInput reports only whether the request was accepted; the result is
                   // logged and not returned.
                   if (imm.showSoftInput(keyboardView, 0))
                   {
                       Log.w(LOG_TAG, "Show keyboard OK");
                   } else
                   {
                       Log.w(LOG_TAG, "Show keyboard ERROR");
                   }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(final Activity activity, boolean printExceptions) {
        try
        {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View decorView = activity.getWindow().getDecorView();
            // The decor view's token covers the whole window, so the keyboard closes whichever
            // view has focus.
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        } catch (Exception e)
        {
            if (printExceptions)
                e.printStackTrace();
        }
    }

    public static boolean createFolder(final String folderPath, final boolean printExceptions) {
        try
        {
            File file = new File(folderPath);
            // mkdirs returns false when the folder already exists, so isDirectory turns that case
            // into success: a second call for the same path gives false || true = true. A path
            // that exists as a plain file gives false.
            return file.mkdirs() || file.isDirectory();
        } catch (Exception e)
        {
            if (printExceptions)
                e.printStackTrace();
        }
        return false;
    }

    public static String getCacheDir(Context context) {
        File f = context.getCacheDir();
        return (null != f)? f.getAbsolutePath() : mEmptyString;
    }

    /**
     * Prefers app-specific external storage, falls back to internal storage, and returns "" if
     * neither exists.
     */
    public static String getFilesDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (null != externalFilesDir) return externalFilesDir.getAbsolutePath();

        File filesDir = context.getFilesDir();
        return (null != filesDir)? filesDir.getAbsolutePath() : mEmptyString;
    }

    public static String getPackageResourcePath(Context context) {
       return context.getPackageResourcePath();
    }

    public static void loadAndInstallApk(Context context, String url) {
        // With the index at 2, the name is load_and_install_apk_cache_2 and the index becomes 3; a
        // seventh call reuses the first call's name.
        String cacheFileName = String.format("load_and_install_apk_cache_%d", mCurCacheFileIndex);
        mCurCacheFileIndex = (mCurCacheFileIndex + 1) % mMaxCacheFileIndex;
        new LoadAndInstallApk(context, cacheFileName).execute(url);
    }
}
