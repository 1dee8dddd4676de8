/*
 * Callbacks for the back and D-pad center keys, each given the MyEditText they came from.
 */
package com.belnevel.symphony;

public interface OnKeyboardListener
{
    void onKeyboardBack(MyEditText editText);
    void onKeyboardDPADCenter(MyEditText editText);
}
