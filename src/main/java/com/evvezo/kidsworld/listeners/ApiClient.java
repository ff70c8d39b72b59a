/*
 * Declares the asynchronous server and download calls the app makes. Each call takes a
 * ResponseCallback for its outcome, and most also take a tag object, which ResponseCallback's own
 * comments say identifies the request.
 */
package com.evvezo.kidsworld.listeners;

import com.evvezo.kidsworld.model.VideoEntry;

import java.util.ArrayList;

public interface ApiClient {

    public void emailPin(ResponseCallback callback);

    public void sendProfile(int profileId, Object callbackTag, ResponseCallback callback);

    /**
     * NetworkWorker implements this by queuing a MetadataFetcher for the entry.
     */
    public void fetchVideoMetadata(VideoEntry videoEntry, ResponseCallback callback);

    /**
     * NetworkWorker implements this by downloading source.thumbnailUrl() into the private file
     * source.localFileName().
     */
    public void downloadThumbnail(ThumbnailSource source, Object callbackTag, ResponseCallback callback);

    public void getUpdates(Object callbackTag, ResponseCallback callback);

    public void sendEvents(String events, ResponseCallback callback);

    public void getAppDetails(ArrayList apps, Object callbackTag, ResponseCallback callback);

    public void register(String email, String firstName, String lastName, String email2,
            String phone, String password, String deviceId, ResponseCallback callback);

    public void forgotPassword(String email, ResponseCallback callback);

    public void deleteProfiles(String profileIds, Object callbackTag, ResponseCallback callback);

    public void logIn(String email, String password,  String deviceId, Object tag, ResponseCallback callback);

    public void reportUsage(String usagePostObject, Object callbackTag, ResponseCallback callback);

}
