package com.belnevel.mediaapp;

import java.io.Serializable;

/**
 * Reports the user's answer on the EULA screen to the engine object at cppPointer. Serializable,
 * since it travels to EulaActivity as an Intent extra.
 */
public class EulaCallback implements Serializable
{
    /**
     * A plain long survives the Intent's serialization, so the copy that reaches EulaActivity
     * calls back into the same engine object.
     */
    private final long mCppPointer;

    public EulaCallback(long cppPointer)
    {
        mCppPointer = cppPointer;
    }

    public void onEulaAgree()
    {
        OnEulaAgree(mCppPointer);
    }

    public void onEulaCancel()
    {
        OnEulaCancel(mCppPointer);
    }

    private native void OnEulaAgree(long cppPointer);
    private native void OnEulaCancel(long cppPointer);
}
