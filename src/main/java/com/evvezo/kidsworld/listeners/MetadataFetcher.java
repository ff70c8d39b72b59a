/*
 * Requests one video's metadata from the YouTube JSON feed, reads the title and duration from its
 * "data" object, and hands them to the callback as a Pair. The video id travels in the response
 * slot and the Pair in the tag slot. Failures report network_error with a null tag; an HTTP 416
 * reports success with a null Pair. Fetchers are equal when their request URLs match.
 */
package com.evvezo.kidsworld.listeners;

import android.util.Pair;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.model.VideoEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class MetadataFetcher implements Runnable {

    String requestUrl;
    String videoId;
    ResponseCallback callback;

    public MetadataFetcher(VideoEntry videoEntry, ResponseCallback callback) {
        // The URL depends only on the video id, so two entries with the same id produce equal
        // fetchers.
        this.requestUrl = "http://gdata.youtube.com/feeds/api/videos/" + videoEntry.videoId + "?v=2&alt=jsonc";
        this.videoId = videoEntry.videoId;
        this.callback = callback;
    }

    @Override
    public final boolean equals(Object other) {
        boolean equal = false;
        if (this == other) {
            equal = true;
        } else if (!(other instanceof MetadataFetcher)) {
            equal = false;
        } else {
            MetadataFetcher fd = (MetadataFetcher) other;
            equal = this.requestUrl.equals(fd.requestUrl);
        }
        return equal;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        Pair<String, Integer> response = null;
        String videoTitle = null;
        // These defaults survive when the status is neither 200 nor 201: the switch has no other
        // case, so success is still reported, with a Pair of null and 0.
        int durationSeconds = 0;

        try {

            URL downloadURL = new URL(requestUrl);
            conn = (HttpURLConnection) downloadURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int responseStatus = conn.getResponseCode();
            switch (responseStatus) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line is re-terminated with a newline; JSONObject ignores that
                        // whitespace while parsing.
                        sb.append(line + "\n");
                    }
                    br.close();
                    String filteredString = sb.toString();
                    JSONObject json = new JSONObject(filteredString);

                    // getJSONObject, getString and getInt throw JSONException when a key is
                    // missing or of the wrong type, and the general catch turns that into
                    // network_error.
                    JSONObject entryData = json.getJSONObject("data");
                    videoTitle = entryData.getString("title");
                    durationSeconds = entryData.getInt("duration");
            }

            response = new Pair<String, Integer>(videoTitle, durationSeconds);
            
            // The video id goes in the response slot and the Pair in the callbackTag slot, so the
            // receiver must cast the tag to Pair.
            this.callback.onSuccess(videoId, response);

        } catch (IOException ioe) {
            try {
                int responseCode = conn.getResponseCode();
                if (responseCode == 416) {
                    // On 416, success is reported with a null Pair. Any other failure reports
                    // network_error below.
                    this.callback.onSuccess(videoId, null);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                // Errors pass a null tag, so the receiver cannot tell from the tag which video
                // failed.
                callback.onError(ChimaApplication.getInstance().getBaseContext().getString(R.string.network_error), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(ChimaApplication.getInstance().getBaseContext().getString(R.string.network_error), null);
            }

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
