package com.evvezo.kidsworld.listeners;

import com.evvezo.kidsworld.model.VideoEntry;

import java.util.ArrayList;

/**
 * Network operations. Each result comes back through ResponseCallback, and the callbackTag passed
 * in is handed back so the caller can tell requests apart.
 */
public interface ApiClient {

    public void fetchCategories(ResponseCallback callback);

    public void fetchPage(int pageNumber, Object callbackTag, ResponseCallback callback);

    public void fetchVideoMetadata(VideoEntry videoEntry, ResponseCallback callback);

    /**
     * The downloaded file is saved under source.localFileName().
     */
    public void downloadThumbnail(ThumbnailSource source, Object callbackTag, ResponseCallback callback);

    public void fetchWithCallback(Object callbackTag, ResponseCallback callback);

    public void fetchUrl(String emailAddress, ResponseCallback callback);

    public void uploadEvents(ArrayList eventQueue, Object callbackTag, ResponseCallback callback);

    public void syncSettings(String settingsString, String installationId, String userName, String deviceId,
            String syncTime, String hash, String deviceTimestamp, ResponseCallback callback);

    public void fetchSessionInfo(String installationId, ResponseCallback callback);

    public void postData(String dataObject, Object callbackTag, ResponseCallback callback);

    public void submitAssignment(String packageName, String appName,  String category, Object tag, ResponseCallback callback);

    public void reportUsage(String usagePostObject, Object callbackTag, ResponseCallback callback);

}
