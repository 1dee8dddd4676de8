/*
 * Robolectric tests for the EULA screen, both as EulaActivity opened through its show method and
 * as the Eula view placed in a layout. Each activity test sends the started Intent through a
 * Parcel before building the activity, then clicks a button. It checks the native call logged with
 * engine pointer 42 and that the activity finishes.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevel.engine.EngineLog;

import kz.tele2.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {
    /**
     * Passed to show and expected back as the WebView's last loaded URL.
     */
    private static final String LINK = "https://example.invalid/eula.html";
    private MainActivity mMain;

    @Before
    public void startMain() throws Exception {
        mMain = AndroidHost.startMainActivity();
        EngineLog.clear();
    }

    /** Android hands the extras to the activity through a Parcel, so the callback arrives as a copy. */
    private EulaActivity show(boolean isPhone, boolean alreadyAgreed) {
        // Pointer 42 is given both to show and to the callback, whose native calls must log 42.
        EulaActivity.show(mMain, 42, new EulaCallback(42), isPhone, alreadyAgreed, LINK);
        Parcel parcel = Parcel.obtain();
        // Takes the Intent that show started from MainActivity's queue of started activities.
        parcel.writeParcelable(shadowOf(mMain).getNextStartedActivity(), 0);
        parcel.setDataPosition(0);
        // The Intent read back holds its extras as parcel data, so EulaCallback is rebuilt from
        // its serialized form when the activity reads it.
        Intent delivered = parcel.readParcelable(Intent.class.getClassLoader(), Intent.class);
        parcel.recycle();
        return Robolectric.buildActivity(EulaActivity.class, delivered).setup().get();
    }

    @Test
    public void agreeOnThePhoneLayoutReachesTheEngine() {
        EulaActivity eula = show(true, false);
        Button agree = eula.findViewById(R.id.com_tangible_games_eula_agree);
        Button cancel = eula.findViewById(R.id.com_tangible_games_eula_cancel);
        // The phone layout stacks the buttons vertically.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout)agree.getParent()).getOrientation());
        assertEquals("Subscription rules", ((TextView)eula.findViewById(R.id.com_tangible_games_eula_header_text)).getText().toString());
        assertEquals("Agree", agree.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals(LINK, shadowOf((WebView)eula.findViewById(R.id.com_tangible_games_eula_web_view)).getLastLoadedUrl());
        // Agree holds focus when the screen opens.
        assertTrue(agree.isFocused());

        agree.performClick();
        // The rebuilt callback still reaches the engine with 42, since the pointer is a serialized
        // field.
        assertEquals("OnEulaAgree", EngineLog.calls().get(0).method);
        assertEquals(42L, EngineLog.calls().get(0).args.get(0));
        assertTrue(eula.isFinishing());
    }

    @Test
    public void alreadyAgreedOffersCloseOnTheTabletLayout() {
        EulaActivity eula = show(false, true);
        Button cancel = eula.findViewById(R.id.com_tangible_games_eula_cancel);
        // The tablet layout places the buttons in a row.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout)cancel.getParent()).getOrientation());
        // When the user has already agreed, Agree is hidden and Cancel reads Close and takes
        // focus.
        assertEquals(View.GONE, eula.findViewById(R.id.com_tangible_games_eula_agree).getVisibility());
        assertEquals("Close", cancel.getText().toString());
        assertTrue(cancel.isFocused());

        cancel.performClick();
        // Close still reports a cancel to the engine.
        assertEquals("EulaCallback.OnEulaCancel(42)", EngineLog.calls().get(0).toString());
        assertTrue(eula.isFinishing());
    }

    @Test
    public void aSecondShowWhileShownIsRefused() {
        FrameLayout root = new FrameLayout(mMain);
        Eula eula = new Eula(mMain, mMain);
        // The first show adds one view to the root and returns true; the second returns false and
        // adds nothing.
        assertTrue(eula.show(root, new EulaCallback(42), true, false, LINK));
        assertFalse(eula.show(root, new EulaCallback(42), true, false, LINK));
        assertEquals(1, root.getChildCount());
        eula.hide();
        // hide removes the view that show added.
        assertEquals(0, root.getChildCount());
    }
}
