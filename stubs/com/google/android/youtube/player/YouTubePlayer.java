// Stand-in for the YouTube Android Player API (not served here): a player that plays nothing and only reports state.
package com.google.android.youtube.player;

public final class YouTubePlayer {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(YouTubeInitializationResult result);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public enum ErrorReason {
        UNEXPECTED_SERVICE_DISCONNECTION
    }

    private PlayerStateChangeListener stateListener;
    private OnFullscreenListener fullscreenListener;
    String videoId;

    YouTubePlayer() {
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    /** Keeps the id it was asked to load and reports loading, then loaded; no video starts. */
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreenListener != null)
            fullscreenListener.onFullscreen(fullscreen);
    }
}
