package com.evvezo.kidsworld.activities;

final class YouTubePlayerStateListener implements com.google.android.youtube.player.j {

    final VideoPlayerActivity activity;
    /**
     * Text only; no code shown here branches on it.
     */
    String playbackState;

    YouTubePlayerStateListener(final VideoPlayerActivity a) {
        activity = a;
        playbackState = "UNINITIALIZED";
    }

    @Override
    public void a() {
        playbackState = "LOADING";
    }

    @Override
    public void a(final com.google.android.youtube.player.g errorReason) {
        playbackState = "ERROR (" + errorReason + ")";
        // Only an unexpected service disconnection gets handled. Every other error is just
        // recorded.
        if (errorReason == com.google.android.youtube.player.g.UNEXPECTED_SERVICE_DISCONNECTION) {
            VideoPlayerActivity.handleServiceDisconnect(activity);
        }
    }

    @Override
    public void a(final String videoId) {
        playbackState = String.format("LOADED %s", videoId);
    }

    @Override
    public void b() {
        playbackState = "AD_STARTED";
    }

    @Override
    public void c() {
        playbackState = "VIDEO_STARTED";
    }

    @Override
    public void d() {
        // Playback ending acts like Back, so the player leaves when the video finishes.
        playbackState = "VIDEO_ENDED";
        activity.onBackPressed();
    }
}
