/*
 * Tracks the YouTube player's latest state as readable text in playbackState, replacing it on each
 * callback. Two callbacks also act on the activity. An unexpected service disconnection clears the
 * player through VideoPlayerActivity.clearPlayer, and a finished video triggers the activity's
 * back handling. Other errors are only recorded, with their reason.
 */
package com.evvezo.kidsworld.activities;

final class YouTubePlayerStateListener implements com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener {

    final VideoPlayerActivity activity;
    String playbackState;

    YouTubePlayerStateListener(final VideoPlayerActivity a) {
        activity = a;
        playbackState = "UNINITIALIZED";
    }

    @Override
    public void onLoading() {
        playbackState = "LOADING";
    }

    @Override
    public void onError(final com.google.android.youtube.player.YouTubePlayer.ErrorReason errorReason) {
        playbackState = "ERROR (" + errorReason + ")";
        if (errorReason == com.google.android.youtube.player.YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
            VideoPlayerActivity.clearPlayer(activity);
        }
    }

    @Override
    public void onLoaded(final String videoId) {
        playbackState = String.format("LOADED %s", videoId);
    }

    @Override
    public void onAdStarted() {
        playbackState = "AD_STARTED";
    }

    @Override
    public void onVideoStarted() {
        playbackState = "VIDEO_STARTED";
    }

    @Override
    public void onVideoEnded() {
        playbackState = "VIDEO_ENDED";
        activity.onBackPressed();
    }
}
