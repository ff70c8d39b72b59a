// Stand-in for the YouTube Android Player API (not served here): why a player could not start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING,
    INTERNAL_ERROR;

    /** As in the real API, a missing YouTube service is one the user can mend. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }
}
