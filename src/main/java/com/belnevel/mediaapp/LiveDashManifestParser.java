package com.belnevel.mediaapp;

import androidx.media3.exoplayer.dash.manifest.DashManifestParser;

/**
 * Manifest parser of the YouTube live DASH path.
 */
class LiveDashManifestParser extends DashManifestParser
{
}
