package com.belnevel.symphony;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.PictureInPictureParams;
import android.media.AudioFocusRequest;

import com.belnevel.mediaapp.MainActivity;

public final class PlatformApiHelper {
	@TargetApi(26)
	public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
		return new NotificationChannel(id, name, importance);
	}

	@TargetApi(26)
	public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int focusGain)
	{
		return new AudioFocusRequest.Builder(focusGain);
	}
	
	@TargetApi(26)
	public static boolean enterPictureInPictureMode(MainActivity mainActivity, PictureInPictureParams params)
	{
		return mainActivity.enterPictureInPictureMode(params);
	}
	
	@TargetApi(24)
	public static boolean isInPictureInPictureMode(MainActivity mainActivity)
	{
		return mainActivity.isInPictureInPictureMode();
	}
	
	@TargetApi(26)
	public static PictureInPictureParams.Builder createPictureInPictureParamsBuilder()
	{
		return new PictureInPictureParams.Builder();
	}
	
	public static void doNothing() {
		
	}
}
