/*
 * A view that claims to be a text editor and takes focus when attached to a window, so the input
 * method can connect to it through a plain BaseInputConnection.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * A focusable text editor view that the soft keyboard can attach to.
 */
class KeyboardListenerView extends View
{
    KeyboardListenerView(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Requested here rather than in the constructor because a view can gain focus only once it
        // is in a window.
        requestFocus();
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // With fullEditor false the connection keeps no editable buffer, so committed text reaches
        // the view as key events.
        return new BaseInputConnection(this, false);
    }
}
