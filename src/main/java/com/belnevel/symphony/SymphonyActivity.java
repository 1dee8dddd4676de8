package com.belnevel.symphony;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Base activity of the engine: its content is a FrameLayout holding the SurfaceView that video
 * renders into, and it routes the mail chooser's result back to the composer that started it.
 */
public class SymphonyActivity extends Activity
{
    private SurfaceView mVideoView = null;
    private InAppStore mInAppStore = null;
    private MailComposer mMailComposer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mVideoView = new SurfaceView(this);
        // A FrameLayout stacks its children, so views added later lie over the video surface.
        layout.addView(mVideoView);
        setContentView(layout);
    }

    public SurfaceView getVideoView()
    {
        return mVideoView;
    }

    public void SetInAppStore(InAppStore inAppStore)
    {
        mInAppStore = inAppStore;
    }

    public void startWaitingMailComposerResult(MailComposer mailComposer)
    {
        mMailComposer = mailComposer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a result with no composer waiting, are ignored.
        if (requestCode == MailComposer.REQUEST_CODE && mMailComposer != null)
        {
            MailComposer mailComposer = mMailComposer;
            // Cleared before the callback, so a result is delivered once and a composer set again
            // from inside the callback is kept.
            mMailComposer = null;
            mailComposer.OnMailComposingFinished();
        }
    }
}
