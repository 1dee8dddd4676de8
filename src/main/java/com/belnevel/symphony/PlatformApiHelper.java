/*
 * Groups static wrappers around Android APIs that need API level 24 or 26: notification channels,
 * audio focus request builders, and picture-in-picture entry, query and parameter builders. The
 * @TargetApi marks only tell lint that the call is guarded and perform no runtime check, so each
 * caller must test Build.VERSION.SDK_INT first.
 */
package com.belnevel.symphony;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.PictureInPictureParams;
import android.media.AudioFocusRequest;
import android.os.Build;

import com.belnevel.mediaapp.MainActivity;

public final class PlatformApiHelper {
	@TargetApi(Build.VERSION_CODES.O)
	public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
		return new NotificationChannel(id, name, importance);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int focusGain)
	{
		return new AudioFocusRequest.Builder(focusGain);
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	public static boolean enterPictureInPictureMode(MainActivity mainActivity, PictureInPictureParams params)
	{
		return mainActivity.enterPictureInPictureMode(params);
	}
	
	/**
	 * Needs only API 24, while the other wrappers here need 26.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	public static boolean isInPictureInPictureMode(MainActivity mainActivity)
	{
		return mainActivity.isInPictureInPictureMode();
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	public static PictureInPictureParams.Builder createPictureInPictureParamsBuilder()
	{
		return new PictureInPictureParams.Builder();
	}
	
	public static void doNothing() {
		
	}
}
