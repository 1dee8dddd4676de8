/*
 * Wraps one ExoPlayer so it can be driven from any thread: most control methods post their work to
 * the main looper and return at once, while IsCurrentWindowDynamic and IsCurrentPositionAtLiveEdge
 * post a FutureTask and block until the main thread answers. The constructor waits for a
 * main-thread Handler, then builds a bandwidth meter whose samples feed bitrate and quality-time
 * metrics, and builds the player. If construction fails the player stays null, IsValid is false,
 * and the methods that touch the player return early or give a default. Position and duration are
 * cached in synchronized fields, so callers read the last value the main thread stored. Metrics
 * accumulate until ClearCollectedMetrics resets them.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class ExoPlayerProxy {

    private DebugPlaybackInfo mDebugPlaybackInfo;
    private TextView mDebugPlaybackInfoTextView;
    private boolean mIsNeedShowDebugPlaybackInfo;
    /**
     * Cached playback position in ms, written by the posted runnables and read through the
     * synchronized accessors.
     */
    private int mCurrentPosition;
    /**
     * Cached duration in ms; -1 means unknown until SetDurationThreadUnsafe stores a value.
     */
    private int mDuration;
    /**
     * Counts adaptive video groups seen in onTracksChanged events, so it grows once per such group
     * in each track change.
     */
    private int mQualityAutoSwitch;

    /**
     * Source URLs starting with this prefix are loaded as DASH with the custom manifest parser,
     * and Play(0) on them seeks to the default position.
     */
    private static final String PREFIX_YOUTUBE_DASH = "https://manifest.googlevideo.com/api/manifest/dash";
    private boolean mIsYoutubeStream;

    public ExoPlayerProxy(
            final Activity activity,
            final AnalyticsListener analyticsListener,
            boolean canPrintDebugInfo)
    {
        mDebugPlaybackInfo = null;
        mDebugPlaybackInfoTextView = null;
        mIsNeedShowDebugPlaybackInfo = false;
        mCurrentPosition = 0;
        mDuration = -1;
        mQualityAutoSwitch = 0;
        mIsYoutubeStream = false;

        mActivity = activity;
        mCanPrintDebugInfo = canPrintDebugInfo;
        mPlayingErrorCount = 0;
        // The constructor has to run off the main thread: the latch is counted down by a runnable
        // posted to the main looper, so waiting on the main thread would never return.
        final CountDownLatch doneSignal = new CountDownLatch(1);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Created inside the posted runnable, so this Handler is bound to the main looper
                // and bandwidth events are delivered on the main thread.
                mHandler = new Handler();
                doneSignal.countDown();
            }
        });

        try {
            doneSignal.await();
        }
        catch (final InterruptedException ex) {
            // Interruption leaves the player null, so IsValid reports false and the object is
            // unusable.
            mExoPlayer = null;
            return;
        }

        try {
            DefaultBandwidthMeter bandwidthMeter = (
                    new DefaultBandwidthMeter.Builder(activity.getApplicationContext()))
                    .build();
            bandwidthMeter.addEventListener(mHandler, new BandwidthMeter.EventListener() {
                @Override
                public void onBandwidthSample(
                        final int elapsedMs,
                        final long bytes,
                        final long bitsPerSecond
                ) {
                    // Guards the division below; a zero-length sample would divide by zero
                    // seconds.
                    if (elapsedMs <= 0) {
                        return;
                    }

                    // Converts bytes over elapsed seconds to bits per second, then divides by
                    // 1024; for example 250000 bytes in 2000 ms gives 2000000 bits / 2.0 s =
                    // 1000000 bit/s, and 1000000 / 1024 = 976.
                    final long kbps = ((long)((8 * bytes) / (elapsedMs / 1e3))) / 1024;
                    ++mAverageBitrateCalculateCount;
                    // Sum and count give the mean returned by GetAverageBitrate.
                    mAverageBitrateSum += kbps;

                    if (mMinimumBitrate > kbps) {
                        mMinimumBitrate = kbps;
                    }

                    boolean hasAdaptive = false;
                    boolean isInMinimumQuality = false;
                    boolean isInMaximumQuality = false;
                    // Min and max bitrates across formats only widen over the object's life;
                    // ClearCollectedMetrics does not reset them.
                    for (final Tracks.Group group: mExoPlayer.getCurrentTracks().getGroups()) {
                        if (group.getType() == C.TRACK_TYPE_VIDEO && group.isAdaptiveSupported()) {
                            hasAdaptive = true;
                            for (int i = 0; i < group.length; ++i) {
                                final int bitrate = group.getTrackFormat(i).bitrate;
                                if (mMinBitrateInFormats > bitrate) {
                                    mMinBitrateInFormats = bitrate;
                                }
                                if (mMaxBitrateInFormats < bitrate) {
                                    mMaxBitrateInFormats = bitrate;
                                }
                            }

                            // The current track is found by matching the rendered video size to a
                            // format; if several formats share that size the last match wins, and
                            // if none match both flags stay false.
                            final int currentHeight = mExoPlayer.getVideoSize().height;
                            final int currentWidth = mExoPlayer.getVideoSize().width;
                            for (int i = 0; i < group.length; ++i) {
                                final Format format = group.getMediaTrackGroup().getFormat(i);
                                if (currentHeight == format.height && currentWidth == format.width) {
                                    isInMinimumQuality = format.bitrate == mMinBitrateInFormats;
                                    isInMaximumQuality = format.bitrate == mMaxBitrateInFormats;
                                }
                            }
                        }
                    }

                    // Quality time is counted only while there is an adaptive video group and the
                    // caller has reported playback through SetIsPlaying.
                    if (!hasAdaptive || !mIsPlaying) {
                        return;
                    }

                    final long currentTimeMillis = System.currentTimeMillis();
                    // A gap above 15 seconds, including the first sample when the baseline is
                    // still 0, only resets the baseline and credits no time.
                    if (currentTimeMillis - mQualityLastUpdateTime > MAX_BANDWIDTH_SAMPLE_TIME) {
                        mQualityLastUpdateTime = currentTimeMillis;
                        return;
                    }

                    // Entering the minimum or maximum state restarts the baseline, so time spent
                    // before entering is not credited; e.g. middle quality at 1000 ms then minimum
                    // at 4000 ms adds 0, and another minimum sample at 7000 ms adds 3000.
                    if (isInMinimumQuality && !mInMinimumQuality
                    || isInMaximumQuality && !mInMaximumQuality) {
                        mQualityLastUpdateTime = currentTimeMillis;
                    }

                    // With a single bitrate both flags can be true; the else-if then credits the
                    // time only to the minimum total.
                    if (isInMinimumQuality) {
                        mMinimumQualityTime += currentTimeMillis - mQualityLastUpdateTime;
                    }
                    else if (isInMaximumQuality) {
                        mMaximumQualityTime += currentTimeMillis - mQualityLastUpdateTime;
                    }
                    mInMinimumQuality = isInMinimumQuality;
                    mInMaximumQuality = isInMaximumQuality;
                    mQualityLastUpdateTime = currentTimeMillis;
                }
            });

            // The player is built with the same meter, so it reports the samples handled above.
            mExoPlayer = (new ExoPlayer.Builder(activity))
                    .setBandwidthMeter(bandwidthMeter)
                    .build();
            mExoPlayer.addAnalyticsListener(analyticsListener);
            mExoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(final PlaybackException error) {
                    // Every reported player error adds one, until ClearCollectedMetrics resets the
                    // count.
                    mPlayingErrorCount += 1;
                }

                // Widens the same format bitrate range that the bandwidth callback uses for its
                // minimum and maximum checks.
                public void onTracksChanged(final Tracks tracks) {
                    for (final Tracks.Group group: tracks.getGroups()) {
                        if (group.getType() == C.TRACK_TYPE_VIDEO) {
                            if (group.isAdaptiveSupported()) {
                                ++mQualityAutoSwitch;
                                for (int i = 0; i < group.length; ++i) {
                                    final int bitrate = group.getTrackFormat(i).bitrate;
                                    if (mMinBitrateInFormats > bitrate) {
                                        mMinBitrateInFormats = bitrate;
                                    }
                                    if (mMaxBitrateInFormats < bitrate) {
                                        mMaxBitrateInFormats = bitrate;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        catch (final Exception ex) {
            // Any failure while building the meter or player leaves the player null, so IsValid
            // reports false.
            if (mCanPrintDebugInfo) {
                ex.printStackTrace();
            }
            mExoPlayer = null;
            return;
        }
    }

    // region Public API

    public String GetVersion() {
        return "1.1.0";
    }

    public int GetQualitySwitchCount() {
        return mQualityAutoSwitch;
    }

    public long GetMinimumQualityTime() {
        return mMinimumQualityTime;
    }

    public long GetMaximumQualityTime() {
        return mMaximumQualityTime;
    }

    /**
     * mMinimumBitrate starts at Long.MAX_VALUE, so -1 is returned until a sample arrives; any
     * value above 1000000 kbps also yields -1.
     */
    public long GetMinimumBitrate() {
        return (mMinimumBitrate > 1000000) ? -1 : mMinimumBitrate;
    }

    public long GetAverageBitrate() {
        // Integer mean in kbps of all samples since the last clear, or -1 when none were taken.
        return (mAverageBitrateCalculateCount > 0)
                ? (mAverageBitrateSum / mAverageBitrateCalculateCount)
                : -1;
    }

    public int GetPlayingErrorCount() {
        return mPlayingErrorCount;
    }

    /**
     * The format bitrate range and the playing flag are left as they are.
     */
    public void ClearCollectedMetrics()
    {
        mAverageBitrateSum = 0;
        mAverageBitrateCalculateCount = 0;
        mMinimumBitrate = Long.MAX_VALUE;
        mMinimumQualityTime = 0;
        mInMinimumQuality = false;
        mMaximumQualityTime = 0;
        // With the baseline at 0 the next bandwidth sample only sets a new baseline rather than
        // crediting time.
        mQualityLastUpdateTime = 0;
        mInMaximumQuality = false;
        mPlayingErrorCount = 0;
        mQualityAutoSwitch = 0;
    }

    public boolean IsValid() {
        return mExoPlayer != null;
    }

    public void SetIsPlaying(final boolean isPlaying) {
        // Only gates the quality-time tracking in the bandwidth callback; it does not start or
        // stop the player.
        mIsPlaying = isPlaying;
    }

    public void SetVideoSurfaceView(final SurfaceView surfaceView) {
        if (!IsValid()) {
            return;
        }

        // Posted, so this returns before the surface is attached; a failure there is only printed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mExoPlayer.setVideoSurfaceView(surfaceView);
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void SetVideoSurface(final Surface surface) {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mExoPlayer.setVideoSurface(surface);
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the cached position before the posted refresh has run, so each call yields the value
     * from an earlier refresh or seek; the first call after construction returns 0.
     */
    public int GetCurrentPosition() {
        if (!IsValid()) {
            return 0;
        }

        // The player reference is captured here so the runnable uses the player seen at call time.
        final ExoPlayer currentPlayer = mExoPlayer;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    setCurrentPosition((int)currentPlayer.getCurrentPosition());
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        return getCurrentPosition();
    }

    public void Prepare() {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mExoPlayer.prepare();
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Accepts either a JSON object with src and license_server or a plain URI string; returns
     * false only when the player is invalid or Widevine is unsupported, and returns true before
     * the posted preparation has run.
     */
    public boolean SetMediaItemAndPrepare(final String source) {
        if (!IsValid()) {
            return false;
        }

        final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        try {
            final JSONObject object = new JSONObject(source);
            final String src = object.optString("src");
            final String licenseServer = object.optString("license_server");
            // Checked first, so no media item is set on a device without Widevine support.
            final boolean isCryptoSchemeSupported =
                    MediaDrm.isCryptoSchemeSupported(Util.getDrmUuid(WIDEVINE_DRM_SCHEME));

            if (!isCryptoSchemeSupported) {
                return false;
            }

            mediaItemBuilder.setUri(Uri.parse(src));
            mediaItemBuilder.setDrmLicenseUri(Uri.parse(licenseServer));
            mediaItemBuilder.setDrmUuid(Util.getDrmUuid(WIDEVINE_DRM_SCHEME));
            mIsYoutubeStream = false;
        }
        catch (final Exception ex) {
            // Any exception in the JSON branch, not only a parse failure, lands here and makes the
            // raw string the URI.
            mediaItemBuilder.setUri(Uri.parse(source));
            mIsYoutubeStream = source.startsWith(PREFIX_YOUTUBE_DASH);
            if (mIsYoutubeStream) {
                // Sets the DASH MIME type on the item built for these URLs.
                mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The debug overlay is created only if SetIsNeedShowDebugPlaybackInfo(true)
                    // was called before this method; it replaces the overlay of an earlier call.
                    if (mDebugPlaybackInfo != null) {
                        mDebugPlaybackInfo.stop();
                        mDebugPlaybackInfo = null;
                    }
                    if (mDebugPlaybackInfoTextView != null) {
                        ((ViewGroup)mDebugPlaybackInfoTextView.getParent()).removeView(mDebugPlaybackInfoTextView);
                        mDebugPlaybackInfoTextView = null;
                    }
                    if (mIsNeedShowDebugPlaybackInfo) {
                        mDebugPlaybackInfoTextView = new TextView(mActivity);
                        mDebugPlaybackInfoTextView.setTextColor(Color.GREEN);
                        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        mActivity.addContentView(mDebugPlaybackInfoTextView, params);

                        // The overlay reads from the current player and is stopped again on the
                        // next call or in Stop.
                        mDebugPlaybackInfo = new DebugPlaybackInfo(mExoPlayer, mDebugPlaybackInfoTextView);
                        mDebugPlaybackInfo.start();
                    }

                    // URLs with the prefix get a DASH source built with the custom manifest
                    // parser; all others go through setMediaItem.
                    if (mIsYoutubeStream) {
                        final DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
	                    final DashMediaSource mediaSource =
                                new DashMediaSource.Factory(dataSourceFactory)
                                    .setManifestParser(new LiveDashManifestParser())
                                    .createMediaSource(mediaItemBuilder.build());
                        mExoPlayer.setMediaSource(mediaSource);
                    }
                    else {
                        mExoPlayer.setMediaItem(mediaItemBuilder.build());
                    }

                    // Preparation follows setting the source in the same runnable, so the two
                    // cannot be reordered by other posted work.
                    mExoPlayer.prepare();
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        return true;
    }

    public void SeekTo(final int newPositionInMs) {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    mExoPlayer.seekTo(newPositionInMs);
                    // The cache is updated to the target right after the seek, so
                    // GetCurrentPosition returns it once this runnable has run.
                    setCurrentPosition(newPositionInMs);
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void SeekToLiveEdge() {
        // Both checks block on the main thread, so this method must be called from another thread.
        if (!IsCurrentWindowDynamic()) {
            return;
        }

        if (!IsValid()) {
            return;
        }

        runOnUiThread(() -> {
            try {
                // On a dynamic window the default position is the live edge, and the cache takes
                // the position reported right after the seek.
                mExoPlayer.seekToDefaultPosition();
                setCurrentPosition((int) mExoPlayer.getCurrentPosition());
            }
            catch (final Exception ex) {
                if (mCanPrintDebugInfo) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void Play(final int playbackPositionInMs) {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A start position of 0 on a prefixed DASH stream means start at the default
                    // position instead of 0 ms.
                    if (playbackPositionInMs == 0 && mIsYoutubeStream) {
                        mExoPlayer.seekToDefaultPosition();
                        setCurrentPosition((int) mExoPlayer.getCurrentPosition());
                    }
                    else {
                        setCurrentPosition(playbackPositionInMs);
                        mExoPlayer.seekTo(playbackPositionInMs);
                    }
                    // Set after the seek so playback begins from the chosen position.
                    mExoPlayer.setPlayWhenReady(true);
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void Pause() {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Changes playWhenReady only when it is set, so repeated pauses do nothing
                    // more.
                    if (mExoPlayer.getPlayWhenReady()) {
                        mExoPlayer.setPlayWhenReady(false);
                    }
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void Unpause() {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!mExoPlayer.getPlayWhenReady()) {
                        mExoPlayer.setPlayWhenReady(true);
                    }
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void Stop(final Runnable stopCallback, final AnalyticsListener listener) {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: the listener is removed before stop and release so it
                    // receives nothing from the teardown.
                    mExoPlayer.removeAnalyticsListener(listener);
                    mExoPlayer.stop();
                    mExoPlayer.clearVideoSurface();
                    mExoPlayer.release();
                    // Runs on the main thread after release; if an earlier step throws, the
                    // callback is skipped and the overlay is left in place.
                    stopCallback.run();

                    if (mDebugPlaybackInfo != null) {
                        mDebugPlaybackInfo.stop();
                        mDebugPlaybackInfo = null;
                    }

                    if (mDebugPlaybackInfoTextView != null) {
                        ((ViewGroup)mDebugPlaybackInfoTextView.getParent()).removeView(mDebugPlaybackInfoTextView);
                        mDebugPlaybackInfoTextView = null;
                    }
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void SetIsLooped(final boolean isLooping) {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isLooping) {
                        // REPEAT_MODE_ALL repeats the whole playlist, which here is the single
                        // item.
                        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    }
                    else {
                        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void SetVolume(final float volume) {
        if (!IsValid()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The value is handed to ExoPlayer unchanged.
                    mExoPlayer.setVolume(volume);
                }
                catch (final Exception ex) {
                    if (mCanPrintDebugInfo) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void SetIsNeedShowDebugPlaybackInfo(boolean value) {
        // Must be set before SetMediaItemAndPrepare, which is where the overlay is created or left
        // out.
        mIsNeedShowDebugPlaybackInfo = value;
    }

    public int GetDuration() {
        // Returns the cache, which stays -1 until SetDurationThreadUnsafe has stored a value.
        return getDuration();
    }

    /**
     * Reads the player directly on the calling thread instead of posting, then stores the result
     * in the synchronized cache; e.g. a duration of 90000 ms is stored as 90000.
     */
    public void SetDurationThreadUnsafe() {
        if (!IsValid()) {
            return;
        }

        // The player's long duration is cast to int milliseconds; an unknown one stays -1.
        final long duration = mExoPlayer.getDuration();
        setDuration((duration == C.TIME_UNSET) ? -1 : (int)duration);
    }

    /**
     * Must be called off the main thread: it makes two blocking round trips to the main looper,
     * one in IsCurrentWindowDynamic and one here.
     */
    public boolean IsCurrentPositionAtLiveEdge() {
        if (!IsCurrentWindowDynamic()) {
            return false;
        }

        if (!IsValid()) {
            return false;
        }

        final FutureTask<Boolean> query = new FutureTask<>(() -> {
            final Timeline currentTimeline = mExoPlayer.getCurrentTimeline();
            final Timeline.Window currentWindow = new Timeline.Window();
            currentTimeline.getWindow(
                    mExoPlayer.getCurrentWindowIndex(),
                    currentWindow
            );

            final long windowDefaultStartPositionMs = currentWindow.getDefaultPositionMs();
            // A position within 10 seconds before the default position counts as live; with a
            // default of 60000 ms, any position at or after 50000 ms returns true.
            final long durationThresholdInMs = TimeUnit.SECONDS.toMillis(10);

            return mExoPlayer.getCurrentPosition() >= (windowDefaultStartPositionMs - durationThresholdInMs);
        });
        // Posted to the main looper; get below blocks the calling thread without a timeout until
        // the task has run.
        runOnUiThread(query);

        try {
            return query.get();
        }
        catch (Exception ex) {
            if (mCanPrintDebugInfo) {
                ex.printStackTrace();
            }
            // A failed or interrupted query reports not at the live edge.
            return false;
        }
    }

    public boolean IsCurrentWindowDynamic() {
        if (!IsValid()) {
            return false;
        }

        // Same blocking pattern as above; a failure gives false.
        final FutureTask<Boolean> query = new FutureTask<>(() -> mExoPlayer.isCurrentWindowDynamic());
        runOnUiThread(query);

        try {
            return query.get();
        }
        catch (Exception ex) {
            if (mCanPrintDebugInfo) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    // endregion

    private void runOnUiThread(final Runnable runnable) {
        // Runnables posted to the main looper run in posting order, so Prepare before Play keeps
        // that order on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
    /**
     * Synchronized because the main thread writes these caches while other threads read them.
     */
    private synchronized void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }
    private synchronized int getCurrentPosition() {
        return mCurrentPosition;
    }
    private synchronized void setDuration(int value) {
        mDuration = value;
    }
    private synchronized int getDuration() {
        return mDuration;
    }

    /**
     * Bandwidth samples further apart than this many ms reset the quality timer instead of adding
     * time.
     */
    private static final long MAX_BANDWIDTH_SAMPLE_TIME = 15_000;
    private static final String LOG_TAG = "SymphonyJavaExoProxy";

    private final boolean mCanPrintDebugInfo;
    private final Activity mActivity;
    /**
     * The starting values let the first format bitrate become both minimum and maximum.
     */
    private int mMaxBitrateInFormats = 0;
    private int mMinBitrateInFormats = Integer.MAX_VALUE;
    private long mAverageBitrateSum = 0;
    private long mAverageBitrateCalculateCount = 0;
    /**
     * Kept at Long.MAX_VALUE until the first sample; GetMinimumBitrate maps that to -1.
     */
    private long mMinimumBitrate = Long.MAX_VALUE;
    private long mMinimumQualityTime = 0;
    private boolean mInMinimumQuality = false;
    private long mMaximumQualityTime = 0;
    /**
     * Timestamp in ms of the last bandwidth sample used for quality time; 0 makes the next sample
     * only set a baseline.
     */
    private long mQualityLastUpdateTime = 0;
    private boolean mInMaximumQuality = false;
    private boolean mIsPlaying = false;

    private ExoPlayer mExoPlayer;
    private int mPlayingErrorCount;
    /**
     * Bound to the main looper once the constructor's latch has been released; bandwidth events
     * are delivered through it.
     */
    Handler mHandler = null;

    /**
     * Scheme name turned into a DRM UUID both for the support check and for the media item.
     */
    private static final String WIDEVINE_DRM_SCHEME = "widevine";

}
