/*
 * Robolectric tests for the app's device helpers, each run against a fresh main activity from
 * AndroidHost.startMainActivity. They cover the custom text field's key callbacks and caret
 * drawing, its phone-number checks, showing and hiding the soft keyboard, the keep-screen-on flag,
 * vibration, folder and directory helpers, and the PlatformApiHelper wrappers. Where a helper's
 * effect shows up only after the main looper runs, the test idles that looper before it asserts.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belnevel.mediaapp.AndroidHost;
import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private MainActivity mActivity;

    @Before
    public void startMain() throws Exception {
        mActivity = AndroidHost.startMainActivity();
    }

    @Test
    public void textFieldReportsKeysAndDrawsItsCaret() {
        MyEditText field = new MyEditText(mActivity);
        List<String> heard = new ArrayList<>();
        field.setOnKeyboardListener(new OnKeyboardListener() {
            public void onKeyboardBack(MyEditText editText) { heard.add("back"); }
            public void onKeyboardDPADCenter(MyEditText editText) { heard.add("center"); }
        });
        // Back released before the input method sees it must not be consumed (false) and must
        // reach the listener. Of the three back-like events (back up, escape up, back down),
        // exactly two must be reported as back. The listed order shows that reports arrive
        // synchronously, in call order.
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        field.onKeyPreIme(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        field.onKeyPreIme(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(List.of("back", "back", "center"), heard);

        // Measuring and laying out at exactly 300 by 60 gives the caret known coordinates to check
        // against.
        field.setText("12");
        field.setLayoutParams(new ViewGroup.LayoutParams(300, 60));
        field.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 300, 60);
        // Placing the selection after both characters puts the caret at the end of "12".
        field.setSelection(2);
        // The caret is drawn only after this state is set.
        field.setCustomCursorState(MyEditText.CustomCursorState.VISIBLE);
        float[] line = new float[4];
        // This canvas records the coordinates of the last line drawn; every other draw still goes
        // to the bitmap.
        field.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                line[0] = startX; line[1] = startY; line[2] = stopX; line[3] = stopY;
            }
        });
        // In the 60 px high field, the caret must run from y 40 up to y 20 and be vertical, so
        // both x values must match.
        assertEquals(40f, line[1], 0.01f);
        assertEquals(20f, line[3], 0.01f);
        assertEquals(line[0], line[2], 0.01f);
    }

    @Test
    public void phoneFieldLimitsTheCaretAndCountsItsDigits() {
        MyEditText phone = new MyEditText(mActivity);
        // The "+7" hint makes this field act as a phone field, while the field below with a "Name"
        // hint does not.
        phone.setHint("+7");
        phone.setText("+7 700 123 4");
        // "+7 700 123 4" holds 8 digits and counts as unfilled; "+7 700 123 456" holds 10 and
        // counts as filled.
        assertFalse(phone.isPhoneNumberFilled());
        phone.setText("+7 700 123 456");
        assertTrue(phone.isPhoneNumberFilled());
        // In the phone field, a caret at 3, just after "+7 ", must not move back into the prefix,
        // but a caret at 4 may.
        phone.setSelection(3);
        assertFalse(phone.isCursorCouldBeDecrement());
        phone.setSelection(4);
        assertTrue(phone.isCursorCouldBeDecrement());

        MyEditText plain = new MyEditText(mActivity);
        plain.setHint("Name");
        plain.setText("Ann Smith 1234");
        // The plain field is never treated as a phone number, even with digits in its text.
        assertFalse(plain.isPhoneNumberFilled());
        plain.setSelection(0);
        // Without a prefix, only position 0 blocks moving back.
        assertFalse(plain.isCursorCouldBeDecrement());
        plain.setSelection(1);
        assertTrue(plain.isCursorCouldBeDecrement());
    }

    @Test
    public void keyboardShowsOnItsOwnViewAndHides() {
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard view is attached on the main looper, so the looper is idled before the view
        // is looked for.
        Utils.showKeyboard(mActivity, true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        // The last child of the content frame is the one added most recently.
        View content = contentView.getChildAt(contentView.getChildCount() - 1);
        assertTrue(content instanceof KeyboardListenerView);
        // Adding the keyboard view must leave the video view attached.
        assertTrue(mActivity.getVideoView().isAttachedToWindow());
        // The added view must hold focus and report itself as a text editor, or the input method
        // would not show for it.
        assertTrue(content.hasFocus() && content.onCheckIsTextEditor());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Hiding takes effect at once, with no idle before the check.
        Utils.hideKeyboard(mActivity, true);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void deviceHelpersDoWhatTheEngineAsks() {
        // The window flag changes only after the main looper runs, so it is idled after each call.
        Utils.setKeepScreenOn(mActivity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Utils.setKeepScreenOn(mActivity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // With the true flag, the recorded pattern must be {75, 75, 75} and repeat -1, meaning it
        // plays once.
        Utils.vibrate(mActivity, 100, 4, true);
        assertArrayEquals(new long[] {75, 75, 75}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        Utils.vibrate(mActivity, 100, 7, false);
        // The recorded pattern is still {75, 75, 75} after the call with false and count 7, so
        // that call must not record a new pattern.
        assertArrayEquals(new long[] {75, 75, 75}, shadowOf(vibrator).getPattern());

        File nested = new File(mActivity.getFilesDir(), "a/b/c");
        // Missing parent folders a and b are created along with c; calling again on an existing
        // folder still returns true.
        assertTrue(Utils.createFolder(nested.getPath(), true));
        assertTrue(nested.isDirectory());
        assertTrue(Utils.createFolder(nested.getPath(), true));
        assertEquals(mActivity.getCacheDir().getAbsolutePath(), Utils.getCacheDir(mActivity));
        // The files-directory helper resolves to the external files directory, not getFilesDir.
        assertEquals(mActivity.getExternalFilesDir(null).getAbsolutePath(), Utils.getFilesDir(mActivity));
        assertEquals(mActivity.getPackageResourcePath(), Utils.getPackageResourcePath(mActivity));

        // Entering picture-in-picture must both return true and then be reported by the query.
        assertTrue(PlatformApiHelper.enterPictureInPictureMode(mActivity, PlatformApiHelper.createPictureInPictureParamsBuilder().build()));
        assertTrue(PlatformApiHelper.isInPictureInPictureMode(mActivity));
        assertEquals("news", PlatformApiHelper.createNotificationChannel("news", "News", NotificationManager.IMPORTANCE_LOW).getId());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, PlatformApiHelper.createAudioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN).build().getFocusGain());
    }
}
