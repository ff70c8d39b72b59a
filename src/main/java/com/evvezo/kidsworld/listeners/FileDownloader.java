package com.evvezo.kidsworld.listeners;

import android.content.Context;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloader implements Runnable {

    Object callbackTag;
    String url;
    String fileName;
    ResponseCallback callback;

    public FileDownloader(Object callbackTag, String fileURL, String localFilename, ResponseCallback callback) {
        this.callbackTag = callbackTag;
        this.url = fileURL;
        this.fileName = localFilename;
        this.callback = callback;
    }

    /**
     * Identity is the URL alone, so two jobs for the same URL with different tags or file names
     * compare equal.
     */
    @Override
    public final boolean equals(Object other) {
        boolean equal = false;
        if (this == other) {
            equal = true;
        } else if (!(other instanceof FileDownloader)) {
            equal = false;
        } else {
            FileDownloader fd = (FileDownloader) other;
            equal = this.url.equals(fd.url);
        }
        return equal;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;

        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            URL downloadURL = new URL(url);
            
            conn = (HttpURLConnection) downloadURL.openConnection();
            conn.setRequestMethod("GET");

            // The file is opened in MODE_PRIVATE before connecting, so it is created or truncated
            // even when the request then fails.
            fos = ChimaApplication.getInstance().getBaseContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            conn.setDoOutput(false);
            conn.connect();

            InputStream its = conn.getInputStream();

            byte[] b = new byte[1024];
            int bytesRead = 0;

            // Copies in 1024-byte chunks; read returns -1 only at end of stream, and bytesRead
            // limits each write to the bytes actually filled.
            while ((bytesRead = its.read(b)) != -1) {
                fos.write(b, 0, bytesRead);
            }

            fos.close();
            its.close();

            // The response argument here is the local file name, not the downloaded content.
            this.callback.onSuccess(this.fileName, callbackTag);
        } catch (IOException ioe) {
            // 416: requested range not satisfiable, treated as a completed download
            try {
                // Only a 416 status calls back as success. Any other failure, a malformed URL
                // (no connection yet) included, reports network_error below.
                int responseCode = conn != null ? conn.getResponseCode() : -1;
                if (responseCode == 416) {
                    this.callback.onSuccess(this.fileName, callbackTag);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onError(ChimaApplication.getInstance().getBaseContext().getString(R.string.network_error), callbackTag);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(ChimaApplication.getInstance().getBaseContext().getString(R.string.network_error), callbackTag);
            }

        } finally {
            // Closes the stream on the paths where an exception skipped the close inside the try.
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();                    
                }
            }
            // Disconnecting on every path releases the connection whether the download succeeded
            // or not.
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

}
