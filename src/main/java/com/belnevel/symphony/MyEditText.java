/*
 * Extends EditText with three additions. Key-up events for back, escape and D-pad center go to an
 * OnKeyboardListener before the input method sees them. An optional custom cursor is drawn as a
 * short vertical line. Helper methods treat the field as a phone number when its hint is exactly
 * "+7". The cursor state and stroke width are set from outside and read on each onDraw; with no
 * state set, drawing is unchanged.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

class MyEditText extends EditText {

    private static final String PHONE_NUMBER_PREFIX = "+7";
    /**
     * Together with the prefix length, this gives 13, the text length that isPhoneNumberFilled
     * treats as complete.
     */
    private static final int PHONE_NUMBER_LENGTH = 11;
    private static final int PHONE_NUMBER_PREFIX_LENGTH = 2;
    private CustomCursorState mCustomCursorState = null;
    private OnKeyboardListener mKeyboardListener = null;
    /**
     * Stroke width of the custom cursor line, in pixels.
     */
    private int mStrokeWidth = 1;

    public MyEditText(Context context) {
        super(context);

    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener){
        mKeyboardListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key-up is reported, so each press reaches the listener once.
        if (event.getAction() == KeyEvent.ACTION_UP){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onKeyboardBack(this);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (mKeyboardListener != null){
                        mKeyboardListener.onKeyboardDPADCenter(this);
                    }
                    break;
            }
        }

        // Returning false leaves the key to normal handling, so back still closes the input method
        // after the listener runs.
        return false;
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setCustomCursorState(CustomCursorState customCursorState) {
        mCustomCursorState = customCursorState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCustomCursorState != null) {
            if (mCustomCursorState.equals(CustomCursorState.VISIBLE)) {
                drawCustomCursor(canvas);
            } else if (mCustomCursorState.equals(CustomCursorState.INVISIBLE)){
                // Clears the canvas to transparent; super.onDraw below still draws the text, just
                // without the custom line.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }
        super.onDraw(canvas);
    }

    private void drawCustomCursor(Canvas canvas) {
        Layout layout = getLayout();
        // Before layout there is no text position to draw at.
        if (layout == null) {
            return;
        }

        float cursorX = layout.getPrimaryHorizontal(getSelectionStart());
        Paint paint = new Paint();

        String resourceName = "cursor_color";
        int resId = getResources().getIdentifier(resourceName, "color", getContext().getPackageName());
        // With no cursor_color resource, the paint keeps its default color, black.
        if (resId != 0) {
            int color = getResources().getColor(resId);
            paint.setColor(color);
        }

        paint.setStrokeWidth(mStrokeWidth);
        // The line spans the middle third of the view: for a height of 60, it runs from y 40 up to
        // y 20.
        float firstCoordY = (getHeight() / 2f) + (getHeight() / 6f);
        float secondCoordY = (getHeight() / 2f) - (getHeight() / 6f);
        canvas.drawLine(cursorX, firstCoordY, cursorX, secondCoordY, paint);
    }

    public boolean isCursorCouldBeDecrement() {
        int cursorCoord = getSelectionStart();
        if (isPhoneNumber()) {
            // For a phone field the hint length is 2, so the cursor can move left only from
            // position 4 onward; plain fields allow it from position 1.
            return cursorCoord > getHint().length() + 1;
        }
        else
            return cursorCoord >= 1;
    }

    public boolean isPhoneNumber() {
        if (getHint() != null) {
            String hint = getHint().toString();
            return hint.equals(PHONE_NUMBER_PREFIX);
        } else {
            return false;
        }
    }

    public boolean isPhoneNumberFilled() {
        if (!isPhoneNumber())
            return false;
        else{
            // The whole text, prefix included, is compared against 13 characters.
            return getText().length() >= PHONE_NUMBER_LENGTH + PHONE_NUMBER_PREFIX_LENGTH;
        }
    }

    enum CustomCursorState {
        VISIBLE, INVISIBLE
    }
}
