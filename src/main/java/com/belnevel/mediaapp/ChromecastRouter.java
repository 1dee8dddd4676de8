/*
 * Connects Android media-route discovery and Cast sessions to native code through native methods
 * that all take the stored native pointer as their first argument. Work that touches the media
 * router or the Cast context runs on the activity's UI thread, in call order, so the constructor's
 * two tasks run before any later task that uses mMediaRouter. Playback can take two paths:
 * PlayVideo stores a VideoDescription and then loads it at once on an already selected route, or
 * it selects the route, after which onSessionStarted loads the same stored description. Player
 * state, start results and volume come back through the remote media client callback and the route
 * callbacks.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.os.Looper;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.List;

public class ChromecastRouter extends MediaRouter.Callback
    implements SessionManagerListener<Session>, ChromeRemoteMediaClient.Callback {
  private final Activity mActivity;
  /**
   * Does the load, seek, pause, play and stop work, and reports results through the callback
   * registered in the constructor.
   */
  private final ChromeRemoteMediaClient mChromeRemoteMediaClient;

  /**
   * Null until the constructor's first UI-thread task runs, and only touched on the UI thread
   * after that.
   */
  private MediaRouter mMediaRouter;
  private MediaRouteSelector mMediaRouterSelector;
  /**
   * Empty until onSessionStarted stores the Cast session id, which is then sent with each
   * successful video start.
   */
  private String mSessionId = "";
  /**
   * Set when playOrSelect finds the requested device and reset to empty when a session ends, and
   * sent to native code as the device id.
   */
  private String mCastDeviceId = "";
  /**
   * Zero after Destroy, so any callback that arrives later passes 0 to native code.
   */
  private long mCppPointer = 0;
  /**
   * Latest route volume as a fraction of the route maximum, and 0.0 until the first volume change.
   */
  private double mVolume = 0.0;

  /**
   * Media from the last PlayVideo call, read later when the video is loaded, and null before any
   * call.
   */
  private VideoDescription mVideoDescription;

  public ChromecastRouter(Activity activity) {
    mActivity = activity;
    // The router task is queued before the listener task, so both are in place before any later
    // UI-thread work from this class.
    mActivity.runOnUiThread(createMediaRouterInstance());
    mActivity.runOnUiThread(createSessionListeners());
    mChromeRemoteMediaClient = new ChromeRemoteMediaClient(activity);
    mChromeRemoteMediaClient.RegisterCallback(this);
    // Destroy clears this static registration again.
    ChromecastMediaIntentReceiver.SetRouter(this);
  }

  public void Destroy() {
    // The pointer is cleared first, so callbacks that arrive during teardown carry 0.
    SetCppPointer(0);
    ChromecastMediaIntentReceiver.SetRouter(null);
    // The shared cast context and the session's client let go of this router and its activity.
    mChromeRemoteMediaClient.Destroy();
    final SessionManagerListener<Session> sessionManagerListener = this;
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          CastContext.getSharedInstance().getSessionManager().removeSessionManagerListener(sessionManagerListener);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * These accessors are synchronized because the UI-thread tasks write the fields that direct
   * callers read.
   */
  public synchronized long GetCppPointer() {
    return mCppPointer;
  }

  public synchronized void SetCppPointer(long value) {
    mCppPointer = value;
  }

  public void ActivateCallback() {
    final MediaRouter.Callback self = this;
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // The discovery flag asks for active scanning for routes that match the remote-playback
          // selector, and each route found arrives in onRouteAdded.
          mMediaRouter.addCallback(mMediaRouterSelector, self, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void DeactivateCallback() {
    // The try only covers queuing the task, not the removal itself, which runs later on the UI
    // thread.
    try {
      final MediaRouter.Callback self = this;
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mMediaRouter.removeCallback(self);
        }
      });
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Reports each currently known remote Cast route to native code, filtered the same way as
   * onRouteAdded.
   */
  public void GetAllActiveDevices() {
        final ChromecastRouter self = this;
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
                try
                {
                    List<RouteInfo> routes = mMediaRouter.getRoutes();
                    for (RouteInfo info : routes) {
                        if(info.getPlaybackType() == RouteInfo.PLAYBACK_TYPE_LOCAL)
                            continue;
                        CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                        if (castDevice == null)
                            continue;
                        // The device type is always sent as 0.
                        OnRouteAdded(self.GetCppPointer(), castDevice.getDeviceId(), castDevice.getFriendlyName(), castDevice.getModelName(), castDevice.getDeviceVersion(), info.getDescription(), 0, info.isSelected(), info.isEnabled());
                    }
                } catch (final Exception e) {
                  e.printStackTrace();
                }
          }
        });
  }

  /**
   * Runs on the caller's thread and reads the player state directly from the client.
   */
  public void UpdateStatus() {
    OnVideoPlayerStateUpdated(GetCppPointer(), GetCastDeviceId(), mChromeRemoteMediaClient.GetPlayerState());
  }

  public boolean PlayVideo(String castDeviceId, String category, String title, String mediaLink, String image, long startTime) {
    setVideoDescription(new VideoDescription(category, title, mediaLink, image, startTime));

    // Returns true as soon as the task is queued, before any route is looked up.
    mActivity.runOnUiThread(playOrSelect(castDeviceId));
    return true;
  }

  public void SetVideoPosition(long position) {
    mChromeRemoteMediaClient.Seek(position);
  }

  public boolean PauseVideo() {
    return mChromeRemoteMediaClient.Pause();
  }

  public boolean ResumeVideo() {
    // Resume is only tried from the paused state, and any other state gives false without
    // contacting the device.
    if (mChromeRemoteMediaClient.GetPlayerState() != MediaStatus.PLAYER_STATE_PAUSED)
      return false;

    return mChromeRemoteMediaClient.Play();
  }

  public boolean StopVideo() {
    return mChromeRemoteMediaClient.Stop();
  }

  public boolean SetVolume(final double volume) {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // With no current Cast session the call throws, and the exception is caught and printed
          // here.
          CastSession session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
          session.setVolume(volume);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    });
    return false;
  }

  /**
   * Gives the last value recorded by onRouteVolumeChanged, not a fresh reading from the device.
   */
  public synchronized double GetVolume() {
    return mVolume;
  }

  private synchronized void setVolume(double volume) {
    mVolume = volume;
  }

  public boolean ResumeSession(String sessionId, String sessionData, String castDeviceId) {
    // Reports completion to native code at once, with the given session id and data; castDeviceId
    // is not used.
    OnResumeSessionCompleted(GetCppPointer(), sessionId, sessionData, true);
    return true;
  }

  public boolean StopActiveSession() {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // Unselecting with the STOPPED reason ends the use of whatever route is currently
          // selected.
          RouteInfo selectedRoute = mMediaRouter.getSelectedRoute();
          if(selectedRoute != null)
            mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    });
    return false;
  }

  /**
   * None of the three arguments are used; the method does the same unselect as StopActiveSession.
   */
  public void StopOutdatedSession(String castDeviceId, String channelId, String sessionTag) {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          RouteInfo selectedRoute = mMediaRouter.getSelectedRoute();
          if(selectedRoute != null)
            mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public synchronized String getSessionId() {
    return mSessionId;
  }

  private synchronized void setSessionId(String value) {
    mSessionId = value;
  }

  private synchronized VideoDescription getVideoDescription() {
    return mVideoDescription;
  }

  private synchronized void setVideoDescription(VideoDescription value) {
    mVideoDescription = value;
  }

  public synchronized String GetCastDeviceId() {
    return mCastDeviceId;
  }

  private synchronized void setCastDeviceId(String value) {
    mCastDeviceId = value;
  }

  private Runnable createMediaRouterInstance() {
    return new Runnable() {
      @Override
      public void run() {
        try {
          mMediaRouter = MediaRouter.getInstance(mActivity);
          // The selector admits only routes that support remote playback, which limits discovery
          // to such devices.
          mMediaRouterSelector =
                  new MediaRouteSelector.Builder()
                          .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                          .build();
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  private Runnable createSessionListeners() {
    final SessionManagerListener<Session> sessionManagerListener = this;

    return new Runnable() {
      @Override
      public void run() {
        try {
          SessionManager sessionManager = CastContext.getSharedInstance().getSessionManager();
          // Destroy removes this same listener.
          sessionManager.addSessionManagerListener(sessionManagerListener);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  /**
   * For example, with id "abc" the loop finds the route whose Cast device has id "abc" and records
   * that id. A selected route loads the video at once; otherwise select() starts a session and
   * onSessionStarted loads it. The loop does not stop at a match, and a null id throws, which is
   * caught below.
   */
  private Runnable playOrSelect(final String castDeviceId) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          List<RouteInfo> routes = mMediaRouter.getRoutes();
          for (RouteInfo info : routes) {
            CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
            if (castDevice == null || !castDeviceId.equals(castDevice.getDeviceId()))
              continue;

            setCastDeviceId(castDevice.getDeviceId());

            if (info.isSelected())
              playVideoOnDevice();
            else
              info.select();
          }
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  private void playVideoOnDevice() {
    // Loads whatever PlayVideo stored last, so a session started without a PlayVideo call passes
    // null.
    VideoDescription videoDescription = getVideoDescription();
    mChromeRemoteMediaClient.Load(videoDescription);
  }

  private boolean getIsVolumeVariable() {
    try {
      // True only when called on the main thread and the selected route has variable volume. Any
      // exception, such as from a missing router, gives false.
      return (Looper.myLooper() == Looper.getMainLooper()
              && mMediaRouter.getSelectedRoute()
              .getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE);
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
    super.onRouteAdded(router, route);
    // Local routes such as the phone speaker are skipped, and so are routes whose extras hold no
    // Cast device.
    if(route.getPlaybackType() == RouteInfo.PLAYBACK_TYPE_LOCAL)
      return;
    CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
    if (castDevice != null) {
      OnRouteAdded(GetCppPointer(), castDevice.getDeviceId(), castDevice.getFriendlyName(), castDevice.getModelName(), castDevice.getDeviceVersion(), route.getDescription(), 0, route.isSelected(), route.isEnabled());
    }
  }

  @Override
  public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
    super.onRouteSelected(router, route, reason);
  }

  @Override
  public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
    super.onRouteUnselected(router, route, reason);
  }

  @Override
  public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
    super.onRouteRemoved(router, route);

    // There is no local-route check here, but routes without Cast device extras get null and are
    // skipped.
    CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());

    if (castDevice != null) {
      OnRouteRemoved(GetCppPointer(), castDevice.getDeviceId());
    }
  }

  @Override
  public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
    super.onRouteChanged(router, route);

    CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());

    if (castDevice != null) {
      // The type argument is always sent as 0.
      OnRouteChanged(GetCppPointer(), castDevice.getDeviceId(), route.getDescription(), 0);
    }
  }

  @Override
  public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
    super.onRouteVolumeChanged(router, route);
    int maxVolume = route.getVolumeMax();
    // For example, volume 7 of a maximum of 20 stores 0.35. A maximum of 0 is skipped so the
    // stored value never becomes infinite or NaN.
    if (maxVolume != 0)
      setVolume(route.getVolume() / (double)maxVolume);
  }

  @Override
  public void onSessionEnded(Session session, int error) {
    // Clearing the id means later player-state reports carry an empty device id.
    setCastDeviceId("");
    // Allows the notification again; onSessionStarted turned it off.
    RemoteControlAudioService.SetIsCanShowNotification(true);
  }

  @Override
  public void onSessionEnding(Session session) {

  }

  @Override
  public void onSessionResumeFailed(Session session, int error) {

  }

  @Override
  public void onSessionResumed(Session session, boolean wasSuspended) {
    // Sends the current Cast device id in the device-id slot, and wasSuspended in the completion
    // flag.
    OnResumeSessionCompleted(GetCppPointer(), session.getSessionId(), GetCastDeviceId(), wasSuspended);
  }

  @Override
  public void onSessionResuming(Session session, String sessionId) {

  }

  @Override
  public void onSessionStartFailed(Session session, int error) {

  }

  @Override
  public void onSessionStarted(Session session, String sessionId) {
    setSessionId(sessionId);
    // This is the second half of the PlayVideo path taken when the route was not yet selected.
    playVideoOnDevice();
    RemoteControlAudioService.SetIsCanShowNotification(false);
  }

  @Override
  public void onSessionStarting(Session session) {

  }

  @Override
  public void onSessionSuspended(Session session, int reason) {

  }

  /**
   * The three client callbacks below forward results to native code with the current pointer and
   * device id.
   */
  @Override
  public void OnRemoteMediaClientUpdatePlayerState(int playerState) {
    OnVideoPlayerStateUpdated(GetCppPointer(), GetCastDeviceId(), playerState);
  }

  @Override
  public void OnRemoteMediaClientStartVideoSuccessed(long length) {
    OnStartVideoSuccessed(GetCppPointer(), GetCastDeviceId(), getSessionId(), length);
  }

  @Override
  public void OnRemoteMediaClientStartVideoFailed() {
    OnStartVideoFailed(GetCppPointer(), GetCastDeviceId());
  }

  private native void OnActiveSessionInvalidated(long cppPointer, String castDeviceId);

  private native void OnResumeSessionCompleted(long cppPointer, String sessionId, String sessionDeviceId, boolean isFinished);

  private native void OnRouteAdded(long cppPointer, String castDeviceId, String deviceName,
      String modelName, String uniqueIdentifier, String description, int deviceType,
      boolean isMediaRoutingSelected, boolean isMediaRoutingSupported);

  private native void OnRouteChanged(long cppPointer, String castDeviceId, String description, int type);

  private native void OnRouteRemoved(long cppPointer, String castDeviceId);

  private native void OnStartVideoFailed(long cppPointer, String castDeviceId);

  private native void OnStartVideoSuccessed(
          long cppPointer, String castDeviceId, String sessionId, long videoLength);

  private native void OnVideoPlayerStateUpdated(long cppPointer, String castDeviceId, int playerState);

  /**
   * These two are public, so code outside this class can call them with a pointer from
   * GetCppPointer.
   */
  public native void OnNativeActionTogglePlayback(long cppPointer, String sessionId);

  public native void OnNativeActionStopCasting(long cppPointer, String sessionId);
}
