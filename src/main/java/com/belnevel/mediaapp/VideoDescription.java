package com.belnevel.mediaapp;

/**
 * What ChromecastRouter.PlayVideo asks the receiver to load: the category becomes the title and the
 * title the subtitle.
 */
class VideoDescription
{
    final String title;
    final String subtitle;
    final String videoUrl;
    final String thumbnailUrl;
    /**
     * Milliseconds. A start of 30000 shows on the receiver as stream position 30000.
     */
    final long startVideoPosition;

    VideoDescription(String category, String title, String mediaLink, String image, long startTime)
    {
        this.title = category;
        this.subtitle = title;
        this.videoUrl = mediaLink;
        this.thumbnailUrl = image;
        this.startVideoPosition = startTime;
    }
}
