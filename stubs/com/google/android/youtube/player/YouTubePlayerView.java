// Stand-in for the YouTube Android Player API (not served here): an empty view whose player starts at once and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class YouTubePlayerView extends FrameLayout {
    private final YouTubePlayer player = new YouTubePlayer();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports success on the main thread after the caller returns, as the real player does. */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(player, false);
            }
        });
    }

    /** For tests: the video id the player was last asked to load, or null. */
    public String getLoadedVideoId() {
        return player.videoId;
    }
}
