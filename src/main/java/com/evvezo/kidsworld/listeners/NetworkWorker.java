package com.evvezo.kidsworld.listeners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.model.VideoEntry;

import java.util.ArrayList;

/**
 * Owns a looper thread. Each queued job gets one QueueDrainer post, and each drainer run executes
 * one job, oldest first.
 */
public abstract class NetworkWorker extends Thread implements ApiClient {

    private static final String TAG = NetworkWorker.class.getSimpleName();

    ConnectivityManager connectivityManager;
    Handler handler;
    ChimaApplication app;
    ArrayList pendingJobs;

    /**
     * The thread starts here, and handler is assigned only later inside run(); enqueueJob waits
     * for it.
     */
    public NetworkWorker(ChimaApplication app) {
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        pendingJobs = new ArrayList();
        this.app = app;
        this.start();
    }

    private synchronized boolean enqueueDownload(Object callbackTag, String url, String localFileName, ResponseCallback callback) {
        return enqueueJob(new FileDownloader(callbackTag, url, localFileName, callback));
    }

    /**
     * Queues a job on the worker thread if a network connection is available.
     *
     * @param job Download or API call object
     */
    synchronized boolean enqueueJob(Runnable job) {
        // With no active connection the job is dropped and false is returned. Nothing queues it
        // again.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            // run() assigns handler on the new thread; a job queued before that waits for it.
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            pendingJobs.add(job);
            // Posting one drainer per added job keeps jobs and drainer runs one to one.
            handler.post(new QueueDrainer(this));
            return true;
        }
        return false;
    }

    @Override
    public final void fetchVideoMetadata(VideoEntry entry, ResponseCallback callback) {
        enqueueJob(new MetadataFetcher(entry, callback));
    }

    @Override
    public final void downloadThumbnail(ThumbnailSource entry, Object callbackTag, ResponseCallback callback) {
        enqueueDownload(callbackTag, entry.thumbnailUrl(), entry.localFileName(), callback);
    }

    @Override
    public void run() {
        try {
            // prepare() must come before new Handler() so the handler binds to this thread. loop()
            // blocks until the looper quits.
            Looper.prepare();
            synchronized (this) {
                handler = new Handler();
                notifyAll();
            }
            Looper.loop();
        } catch (Throwable t) {
        }
    }

}
