/*
 * Wraps an ExoPlayerProxy so native code can drive video playback through a handle stored in
 * mCppPointer, and reports player events back through the native On* methods. Video goes either to
 * a SurfaceView taken from the activity or to a SurfaceTexture bound to a GL texture, and
 * createVideoOutput picks the route. The class listens to the player's analytics events and,
 * alongside the counters the proxy keeps, tracks rebuffering count and time, which getJsonMetrics
 * serializes. The expected order is construct, setCppPointer, createVideoOutput, prepare, then
 * play. Native callbacks stop once stop() clears the handle.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;

import com.belnevel.symphony.SymphonyActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player events arrive through AnalyticsListener, and new frames on the texture path arrive
 * through onFrameAvailable; each native callback is skipped while mCppPointer is 0.
 */
public class VideoPlayerWithExoPlayer implements AnalyticsListener, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Codes returned by getError; of these, only the SurfaceTexture failure is assigned in this
     * class.
     */
    private static final int ERROR_NO = 0;
    private static final int ERROR_CAN_NOT_OPEN_FILE = 1;
    private static final int ERROR_WHILE_SET_DATA_SOURCE = 2;
    private static final int ERROR_WHILE_PREPARE = 3;
    private static final int ERROR_WHILE_START_PLAYING = 4;
    private static final int ERROR_CAN_NOT_CREATE_SURFACETEXTURE = 10;
    private static final int ERROR_CAN_NOT_CREATE_SURFACE = 11;

    private static final String LOG_TAG = "SymphonyJavaExo";

    /**
     * Media address handed to the proxy by prepare(); setVideoUrl replaces it.
     */
    private String mVideoUri;
    private ExoPlayerProxy mExoPlayerProxy;
    private boolean mCanPrintDebugInfo;

    /**
     * At most one output route is set by createVideoOutput: either mSurfaceTexture with mSurface
     * wrapping it, or mSurfaceView.
     */
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Last rectangle applied by setVideoRect, in pixels; play() re-applies it to the SurfaceView.
     */
    private int mViewLeft = 0;
    private int mViewTop = 0;
    private int mViewRight = 0;
    private int mViewBottom = 0;

    /**
     * Native handle passed back on every native callback; 0 means no receiver, either before
     * setCppPointer or after stop() has released.
     */
    private long mCppPointer = 0;
    /**
     * Makes onPrepared fire only on the first READY state after construction or setVideoUrl;
     * calling prepare() again does not reset it.
     */
    private boolean mIsPrepared;
    private SymphonyActivity mActivity;
    private int mCurrentError;
    /**
     * Wall-clock time of the last prepare(), used to time the error-retry window in onPlayerError.
     */
    private long mStartPlayTime = 0;

    private static final String ERROR_EVENTS_COUNT_PARAMETER_NAME = "ErrorEventsCnt";
    private static final String BUFFERING_EVENTS_COUNT_PARAMETER_NAME = "BufferingEventsCnt";
    private static final String QUALITY_SWITCH_COUNT_PARAMETER_NAME = "QualitySwitchesCnt";
    private static final String BUFFERING_TIME_PARAMETER_NAME = "RebufferingTimeMs";

    private static final String PLAYER_ID_PARAMETER_NAME = "PlayerId";
    private static final String PLAYER_VERSION_PARAMETER_NAME = "PlayerVersion";
    private static final String FIRMWARE_VERSION_PARAMETER_NAME = "DeviceFirmwareVersion";
    private static final String AVERAGE_BITRATE_PARAMETER_NAME = "AverageEstimatedBandwidthKbps";
    private static final String MINIMUM_BITRATE_PARAMETER_NAME = "MinimumEstimatedBandwidthKbps";
    private static final String LOW_QUALITY_TIME_PARAMETER_NAME = "LowQualityTimeMs";
    private static final String MAX_QUALITY_TIME_PARAMETER_NAME = "TopQualityTimeMs";
    private static final String PLAYER_ID = "media3.exoplayer";

    /**
     * Rebuffering metrics: the count of READY to BUFFERING moves made while playing, and the total
     * milliseconds spent in those buffering spells.
     */
    private int mBufferingStateCount = 0;
    /**
     * Previous playback state, kept so onPlaybackStateChanged can detect entering and leaving
     * BUFFERING.
     */
    private int mCurrentPlayerState = Player.STATE_IDLE;
    private long mBufferingTime = 0;
    private long mBufferingStartTime = 0;
    /**
     * Set on the first is-playing change and cleared only by clearCollectedMetrics, so a later
     * pause does not stop rebuffering from being counted.
     */
    private boolean mIsPlaying = false;

    public VideoPlayerWithExoPlayer(Activity activity, String aURI, boolean aCanPrintDebugInfo) {
        mVideoUri = aURI;

        mCanPrintDebugInfo = aCanPrintDebugInfo;
        mIsPrepared = false;
        mCurrentError = ERROR_NO;
        // The cast requires the caller to pass a SymphonyActivity; any other Activity throws
        // ClassCastException here.
        mActivity = (SymphonyActivity)activity;
        mExoPlayerProxy = new ExoPlayerProxy(activity, this, aCanPrintDebugInfo);
    }

    /**
     * A negative texture name selects the SurfaceView route; zero or more binds a new
     * SurfaceTexture to that GL texture and feeds the player through a Surface wrapping it.
     */
    public boolean createVideoOutput(int textureName) {
        if (textureName < 0) {
            if (mActivity == null) {
                return false;
            }
            if (!mExoPlayerProxy.IsValid()) {
                return false;
            }
            // The view comes from the activity's getVideoView and is handed to the proxy as is;
            // its size is set later by setVideoRect or play.
            mSurfaceView = mActivity.getVideoView();
            if (mSurfaceView == null) {
                return false;
            }
            mExoPlayerProxy.SetVideoSurfaceView(mSurfaceView);
        } else {
            mSurfaceTexture = new SurfaceTexture(textureName);
            // Registering this object routes every decoded frame to onFrameAvailable, which
            // notifies native code.
            mSurfaceTexture.setOnFrameAvailableListener(this);
            if (mSurfaceTexture == null) {
                if (mCanPrintDebugInfo) {
                    Log.e(LOG_TAG, "SurfaceTexture creation FAILED, surfaceTexture = null");
                }
                mCurrentError = ERROR_CAN_NOT_CREATE_SURFACETEXTURE;
                return false;
            }
            mSurface = new Surface(mSurfaceTexture);
            mExoPlayerProxy.SetVideoSurface(mSurface);
        }
        return true;
    }

    public void setCppPointer(long aCppPointer) {
        mCppPointer = aCppPointer;
    }

    /**
     * Returns the metrics as one JSON object string, or an empty string when the proxy is invalid
     * or building the JSON fails.
     */
    public String getJsonMetrics() {
        final JSONObject jsonResult = new JSONObject();
        if (!mExoPlayerProxy.IsValid()) {
            return "";
        }
        try {
            jsonResult.put(QUALITY_SWITCH_COUNT_PARAMETER_NAME, mExoPlayerProxy.GetQualitySwitchCount());
            jsonResult.put(BUFFERING_EVENTS_COUNT_PARAMETER_NAME, mBufferingStateCount);
            jsonResult.put(ERROR_EVENTS_COUNT_PARAMETER_NAME, mExoPlayerProxy.GetPlayingErrorCount());
            jsonResult.put(AVERAGE_BITRATE_PARAMETER_NAME, mExoPlayerProxy.GetAverageBitrate());
            jsonResult.put(MINIMUM_BITRATE_PARAMETER_NAME, mExoPlayerProxy.GetMinimumBitrate());
            jsonResult.put(MAX_QUALITY_TIME_PARAMETER_NAME, mExoPlayerProxy.GetMaximumQualityTime());
            jsonResult.put(LOW_QUALITY_TIME_PARAMETER_NAME, mExoPlayerProxy.GetMinimumQualityTime());
            jsonResult.put(BUFFERING_TIME_PARAMETER_NAME, mBufferingTime);
            jsonResult.put(PLAYER_ID_PARAMETER_NAME, PLAYER_ID);
            jsonResult.put(PLAYER_VERSION_PARAMETER_NAME, mExoPlayerProxy.GetVersion());
            // The firmware field uses the build display ID when present, falls back to the Android
            // release string, and is left out when both are null.
            if (Build.DISPLAY != null) {
                jsonResult.put(FIRMWARE_VERSION_PARAMETER_NAME, Build.DISPLAY);
            } else if (Build.VERSION.RELEASE != null) {
                jsonResult.put(FIRMWARE_VERSION_PARAMETER_NAME, Build.VERSION.RELEASE);
            }
            return jsonResult.toString();
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Error while create json metrics");
        }
        return "";
    }

    /**
     * Resets the proxy counters and the local rebuffering figures; mIsPlaying goes back to false,
     * so rebuffering is not counted again until the next is-playing change.
     */
    public void clearCollectedMetrics() {
        mExoPlayerProxy.ClearCollectedMetrics();
        mIsPlaying = false;
        mExoPlayerProxy.SetIsPlaying(mIsPlaying);
        mBufferingTime = 0;
        mBufferingStateCount = 0;
        mBufferingStartTime = 0;
    }

    public int getError() {
        return mCurrentError;
    }

    public int getCurrentPosition() {
        return mExoPlayerProxy.GetCurrentPosition();
    }

    /**
     * An output counts as valid when a route exists and, for the SurfaceView route, its holder and
     * surface exist.
     */
    public boolean isValidVideoOutput() {
        if (!mExoPlayerProxy.IsValid()) {
            return false;
        }
        if (mSurfaceTexture == null && mSurfaceView == null) {
            return false;
        }
        if (mSurfaceView != null) {
            if (mSurfaceView.getHolder() == null) {
                return false;
            }
            if (mSurfaceView.getHolder().getSurface() == null) {
                return false;
            }
            // While the keyguard is in restricted input mode, as on a locked screen, the surface's
            // isValid flag is not required, so the output still counts as valid.
            final KeyguardManager keyguardManager = (KeyguardManager)mActivity.getApplicationContext()
                                                        .getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguardManager.inKeyguardRestrictedInputMode()
                    && !(mSurfaceView.getHolder().getSurface().isValid())) {
                return false;
            }
        }
        return true;
    }

    public boolean isPiPAvailable() {
        // Picture-in-picture needs API level 24 (N) or higher.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    /**
     * Clearing mIsPrepared lets the next READY state for the new address fire onPrepared again.
     */
    public void setVideoUrl(String aUrl) {
        mVideoUri = aUrl;
        mIsPrepared = false;
    }

    public boolean prepare() {
        if (!mExoPlayerProxy.IsValid()) {
            return false;
        }
        // Starts the window in which onPlayerError may retry instead of reporting.
        mStartPlayTime = System.currentTimeMillis();
        return mExoPlayerProxy.SetMediaItemAndPrepare(mVideoUri);
    }

    public boolean play(int aStartTime) {
        if (!mExoPlayerProxy.IsValid()) {
            return false;
        }
        // Re-applies the stored rectangle so the view has the last requested layout before
        // playback starts.
        if (mSurfaceView != null) {
            applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);
        }
        mExoPlayerProxy.Play(aStartTime);
        return true;
    }

    public boolean pause() {
        if (!mExoPlayerProxy.IsValid()) {
            return false;
        }
        mExoPlayerProxy.Pause();
        return true;
    }

    public boolean unpause() {
        if (!mExoPlayerProxy.IsValid()) {
            return false;
        }
        mExoPlayerProxy.Unpause();
        return true;
    }

    public void seekTo(int aPosition) {
        if (!mExoPlayerProxy.IsValid()) {
            return;
        }
        mExoPlayerProxy.SeekTo(aPosition);
    }

    public void seekToLiveEdge() {
        if (!mExoPlayerProxy.IsValid()) {
            return;
        }
        mExoPlayerProxy.SeekToLiveEdge();
    }

    public boolean isCurrentPositionAtLiveEdge() {
        if (!mExoPlayerProxy.IsValid()) {
            return false;
        }
        return mExoPlayerProxy.IsCurrentPositionAtLiveEdge();
    }

    public boolean isCurrentWindowDynamic() {
        if (!mExoPlayerProxy.IsValid()) {
            return false;
        }
        return mExoPlayerProxy.IsCurrentWindowDynamic();
    }

    /**
     * Always true for this player, so callers may seek before prepare completes.
     */
    public boolean canSeekBeforePreparing() {
        return true;
    }

    public int getDuration() {
        if (!mExoPlayerProxy.IsValid()) {
            // Returns -1 when the proxy is invalid; otherwise the proxy's duration value.
            return -1;
        }
        return mExoPlayerProxy.GetDuration();
    }

    /**
     * Hands the proxy a release task plus this listener; the task frees the surfaces, tells native
     * code the player is gone and clears the handle so no later callback reaches it.
     */
    public void stop() {
        if (!mExoPlayerProxy.IsValid()) {
            return;
        }
        final Runnable releaseRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSurface != null) {
                        mSurface.release();
                    }
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.release();
                    }
                    if (mSurfaceView != null) {
                        // Hides and then shows the SurfaceView in one step, so it ends up visible.
                        mSurfaceView.setVisibility(View.INVISIBLE);
                        mSurfaceView.setVisibility(View.VISIBLE);
                    }
                    mSurface = null;
                    mSurfaceTexture = null;
                    mSurfaceView = null;

                    // Native code is told of the release while the handle is still set, and the
                    // handle is cleared only after that call.
                    OnMediaPlayerReleased(mCppPointer);
                    mActivity = null;
                    mCppPointer = 0;
                }
                catch (Exception e) {
                    if (mCanPrintDebugInfo) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mExoPlayerProxy.Stop(releaseRunnable, this);
    }

    /**
     * SurfaceTexture.updateTexImage must run on the thread that owns the GL context of the
     * texture; exceptions are caught and only printed in debug mode.
     */
    public void updateTexture() {
        if (mSurfaceTexture != null) {
            try  {
                mSurfaceTexture.updateTexImage();
            }
            catch (Exception e){
                if (mCanPrintDebugInfo) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * aMatrix must hold at least 16 floats for SurfaceTexture.getTransformMatrix; it is left
     * untouched when no texture exists.
     */
    public void getTextureMatrix(float[] aMatrix) {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.getTransformMatrix(aMatrix);
        }
    }

    /**
     * Skips the work when the rectangle is unchanged, and stores the new one only after it was
     * applied, so a call that fails for lack of a view is retried in full next time; starting from
     * all zeros, setVideoRect(0, 0, 0, 0) does nothing.
     */
    public boolean setVideoRect(int aLeft, int aTop, int aRight, int aBottom) {
        if (mViewLeft != aLeft
                || mViewTop != aTop
                || mViewRight != aRight
                || mViewBottom != aBottom) {

            if (!applyRectToVideoView(aLeft, aTop, aRight, aBottom)) {
                return false;
            }

            mViewLeft = aLeft;
            mViewTop = aTop;
            mViewRight = aRight;
            mViewBottom = aBottom;
        }
        return true;
    }

    public void setIsLooped(boolean aIsLooped) {
        if (!mExoPlayerProxy.IsValid()) {
            return;
        }
        mExoPlayerProxy.SetIsLooped(aIsLooped);
    }

    public void setVolume(float aLevel) {
        if (!mExoPlayerProxy.IsValid()) {
            return;
        }
        mExoPlayerProxy.SetVolume(aLevel);
    }

    public void setIsNeedShowDebugPlaybackInfo(boolean aIsNeedShow) {
        if (!mExoPlayerProxy.IsValid()) {
            return;
        }
        mExoPlayerProxy.SetIsNeedShowDebugPlaybackInfo(aIsNeedShow);
    }

    /**
     * Native receivers for player events; each takes the handle stored in mCppPointer.
     */
    private native void OnPrepared(long aCppPointer);
    private native void OnError(long aCppPointer, int aWhat, int aExtra);
    private native void OnCompletion(long aCppPointer);
    private native void OnSeekComplete(long aCppPointer);
    private native void OnVideoSizeChanged(long aCppPointer, int aWidth, int aHeight);
    private native void OnBufferChanged(long aCppPointer);
    private native void OnMediaPlayerReleased(long aCppPointer);

    /**
     * Returns false without a view or activity; otherwise posts the layout change and returns true
     * before it is applied.
     */
    private boolean applyRectToVideoView(int aLeft, int aTop, int aRight, int aBottom) {
        if (mActivity == null) {
            return false;
        }
        // The view is copied to a local so the posted task still has it if stop() clears the field
        // first.
        final SurfaceView surfaceView = mSurfaceView;
        if (surfaceView == null) {
            return false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Size comes from the rectangle: left 100, top 50, right 740, bottom 410 gives a
                // 640 by 360 layout, and the same four values are passed to setMargins.
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(aRight - aLeft, aBottom - aTop);
                layoutParams.setMargins(aLeft, aTop, aRight, aBottom);
                surfaceView.setLayoutParams(layoutParams);
            }
        });
        return true;
    }

    /**
     * Runs on the player's callback thread; the native prepared callback is posted to the main
     * thread, after the proxy has read the duration there.
     */
    private void onPrepared() {
        if (!mExoPlayerProxy.IsValid()) {
            return;
        }
        if (mCppPointer == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stop() may have released the player since this was posted.
                if (mCppPointer == 0) {
                    return;
                }
                mExoPlayerProxy.SetDurationThreadUnsafe();
                OnPrepared(mCppPointer);
            }
        });

    }

    /**
     * A fresh main-looper Handler each call; the task always runs later, even when called from the
     * main thread.
     */
    private void runOnUiThread(Runnable aRunnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(aRunnable);
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onTimelineChanged, reason = " + reason);
        }
    }

    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onTracksChanged, trackGroups = " + trackGroups
                    + ", trackSelections = " + trackSelections);
        }
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onLoadStarted, loadEventInfo = " + loadEventInfo
                    + ", mediaLoadData = " + mediaLoadData);
        }
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onLoadCompleted, loadEventInfo = " + loadEventInfo
                    + ", mediaLoadData = " + mediaLoadData);
        }
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mCanPrintDebugInfo) {
            String logMessage = "onLoadCanceled";
            if (loadEventInfo != null && loadEventInfo.uri != null) {
                logMessage += ", uri = " + loadEventInfo.uri;
            }
            Log.w(LOG_TAG, logMessage);
        }
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onIsLoadingChanged, isLoading = " + isLoading);
        }
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onPlaybackStateChanged, State = " + state);
        }

        // The first READY after construction or a new address counts as prepared; later READY
        // states, as after seeks or rebuffering, do not fire it again.
        if (state == Player.STATE_READY && !mIsPrepared) {
            mIsPrepared = true;
            onPrepared();
        }
        // Each ENDED state reports completion, including repeat endings.
        if (state == Player.STATE_ENDED) {
            if (mCppPointer != 0) {
                OnCompletion(mCppPointer);
            }
        }

        // Counts only stalls that interrupt ready playback once playing has begun; buffering right
        // after prepare, before any play, is neither counted nor timed.
        if (state == Player.STATE_BUFFERING
                && mCurrentPlayerState == Player.STATE_READY
                && mIsPlaying) {
            mBufferingStateCount++;
            mBufferingStartTime = System.currentTimeMillis();
        }
        // Adds the spell on leaving BUFFERING: entering at 1000 ms and reaching READY at 1800 ms
        // adds 800 to mBufferingTime and clears the start mark.
        if (mCurrentPlayerState == Player.STATE_BUFFERING
                && state != Player.STATE_BUFFERING
                && mBufferingStartTime != 0) {
            mBufferingTime += (System.currentTimeMillis() - mBufferingStartTime);
            mBufferingStartTime = 0;
        }
        mCurrentPlayerState = state;
    }

    @Override
    public void onEvents(Player player, Events events) {
        // Only the first is-playing change flips the flag, and the proxy is told once; later
        // changes are ignored until clearCollectedMetrics resets it.
        if (events.contains(EVENT_IS_PLAYING_CHANGED) && !mIsPlaying) {
            mIsPlaying = true;
            mExoPlayerProxy.SetIsPlaying(mIsPlaying);
        }
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onRepeatModeChanged, repeatMode = " + repeatMode);
        }
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onShuffleModeChanged, shuffleModeEnabled = " + shuffleModeEnabled);
        }
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        if (error != null) {
            Log.e(LOG_TAG, "onPlayerError, error = " + error.errorCode
                    + ", " + error.getErrorCodeName());
        } else {
            Log.e(LOG_TAG, "onPlayerError");
        }
        if (mCanPrintDebugInfo && error != null) {
            error.printStackTrace();
        }
        // On this device, errors within the first 15 seconds of playback are retried instead of reported
        if (MediaAppApplication.isMegafonQ5()) {
            // The window runs from the last prepare(): an error 9 s in re-prepares and resumes at
            // the current position without telling native code, while one 20 s in is reported.
            if ((System.currentTimeMillis() - mStartPlayTime) <= TimeUnit.SECONDS.toMillis(15)) {
                mExoPlayerProxy.Prepare();
                mExoPlayerProxy.Play(mExoPlayerProxy.GetCurrentPosition());
            } else {
                // Zeroing the start time means any later error in the same playback is measured
                // from 0, falls outside the window and is reported.
                mStartPlayTime = 0;
                if (mCppPointer == 0) {
                    return;
                }
                // Native code receives -1 for both codes, whatever the error was.
                OnError(mCppPointer, -1, -1);
            }
        } else {
            if (mCppPointer == 0) {
                return;
            }
            OnError(mCppPointer, -1, -1);
        }
    }

    /**
     * Load errors are only logged; fatal ones also reach onPlayerError through the player.
     */
    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        if (mCanPrintDebugInfo) {
            String message = "onLoadError";
            if (error != null && error.getMessage() != null) {
                message += ", exceptionMessage = " + error.getMessage();
            }
            if (loadEventInfo != null && loadEventInfo.uri != null) {
                message += ", uri = " + loadEventInfo.uri;
            }
            Log.w(LOG_TAG, message);
            if (error != null) {
                error.printStackTrace();
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onPositionDiscontinuity, reason = " + reason);
        }
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onPlaybackParametersChanged, playbackParameters = "
                    + playbackParameters);
        }
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onBandwidthEstimate, totalLoadTimeMs = " + totalLoadTimeMs
                    + ", totalBytesLoaded = " + totalBytesLoaded
                    + ", bitrateEstimate = " + bitrateEstimate);
        }
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onAudioEnabled, counters = " + decoderCounters);
        }
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onAudioDecoderInitialized, decoderName = " + decoderName
                    + ", initializationDurationMs = " + initializationDurationMs);
        }
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onAudioInputFormatChanged, format = " + format);
        }
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onVideoEnabled, decoderCounters = " + decoderCounters);
        }
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onVideoDecoderInitialized, name = " + decoderName
                    + ", initializationDurationMs = " + initializationDurationMs);
        }
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onVideoInputFormatChanged, format = " + format);
        }

        // Each input format change re-attaches the current output to the player, with the
        // SurfaceView route taking precedence over the Surface.
        if (mSurfaceView != null) {
            mExoPlayerProxy.SetVideoSurfaceView(mSurfaceView);
            return;
        }

        if (mSurface != null) {
            mExoPlayerProxy.SetVideoSurface(mSurface);
        }
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        if (mCanPrintDebugInfo) {
            Log.w(LOG_TAG, "onDroppedFrames, count = " + droppedFrames);
        }
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onVideoSizeChanged, w = " + width + ", h = " + height
                    + ", pixelWidthHeightRatio = " + pixelWidthHeightRatio);
        }
        if (mCppPointer == 0) {
            return;
        }
        // Reports the display width with pixel aspect applied: 720 wide at ratio 1.5 gives 1080,
        // truncated toward zero, with the height unchanged.
        OnVideoSizeChanged(mCppPointer, (int)(width * pixelWidthHeightRatio), height);
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onSurfaceSizeChanged, w = " + width + ", h = " + height);
        }
    }

    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onRenderedFirstFrame, surface = " + surface);
        }
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onVideoDisabled, decoderCounters = " + decoderCounters);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mCanPrintDebugInfo) {
            Log.d(LOG_TAG, "onFrameAvailable, surfaceTexture = " + surfaceTexture);
        }
        if (mCppPointer == 0) {
            return;
        }
        OnBufferChanged(mCppPointer);
    }
}
