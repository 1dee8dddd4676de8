// Stand-in for Google Cast's MediaMetadata: the title, subtitle and images of a load.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final Bundle mValues = new Bundle();
    private final List<WebImage> mImages = new ArrayList<>();

    /** Only movies are loaded here, so the type is not kept. */
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) { mValues.putString(key, value); }
    public String getString(String key) { return mValues.getString(key); }
    public void addImage(WebImage image) { mImages.add(image); }
    public List<WebImage> getImages() { return mImages; }
}
