/*
 * Shows the help screen: clickable support e-mail and website links, the version name and code of
 * this app and of the com.evvezo.epservices package, the device id, and the status of app updates.
 * The update button calls ChimaApplication.syncWithServer with the activity as ResponseCallback.
 * While the activity is resumed, DownloadTracker.callback points at it. As a result, onSuccess,
 * onError and onDownloadFinished report back, and each of them only posts a message to
 * SettingsHelpHandler. The handler then runs refreshUpdateStatus or setUpdateProgress. onResume
 * also checks DownloadManager, so a download still running shows its progress line when the screen
 * returns.
 */
package com.evvezo.kidsworld.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.Mood;
import com.evvezo.kidsworld.modes.DownloadCallback;
import com.evvezo.kidsworld.modes.DownloadTracker;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.listeners.ResponseCallback;

import java.util.ArrayList;

public class SettingsHelpActivity extends FragmentActivity implements View.OnClickListener,
        DownloadCallback, ResponseCallback {

    private final String className = getClass().getSimpleName();

    /**
     * Message codes sent to SettingsHelpHandler; UPDATE_ERROR carries the error text in
     * Message.obj.
     */
    private static final int UPDATE_ERROR = 0;
    private static final int UPDATE_SUCCESS = 1;

    /**
     * Created while the activity is constructed, so it is bound to the looper of the thread that
     * builds the activity, and every handled message runs there whatever thread sent it.
     */
    private Handler handler = new SettingsHelpHandler(this);

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_help_layout);

        // set e-mail
        TextView emailTextView = (TextView) findViewById(R.id.emailTextView);
        // Html.fromHtml renders the markup in the formatted string resource, and registering this
        // activity as click listener routes a tap to the emailTextView case of onClick.
        String emailString = getString(R.string.settings_help_email_text,
                "support@maker.example");
        emailTextView.setText(Html.fromHtml(emailString));
        emailTextView.setClickable(true);
        emailTextView.setOnClickListener(this);

        TextView webTextView = (TextView) findViewById(R.id.websiteTextView);
        String websiteString = getString(R.string.settings_help_website_text,
                "http://www.maker.example/");
        webTextView.setText(Html.fromHtml(websiteString));
        webTextView.setClickable(true);
        webTextView.setOnClickListener(this);

        // set version information
        TextView versionInfoTextView = (TextView) findViewById(R.id.kidsWorldVersionInfoTextView);
        PackageInfo kidsWorldPackageInfo = null;
        PackageInfo epServicesPackageInfo = null;
        int kidsWorldVersionCode = 0;
        int epServicesVersionCode = 0;

        String kidsWorldVersionName = "";
        String epServicesVersionName = "";
        // The lookup of this app's own package guards the whole block: if it fails, neither
        // version line is set.
        try {
            kidsWorldPackageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            kidsWorldVersionName = kidsWorldPackageInfo.versionName;
            kidsWorldVersionCode = kidsWorldPackageInfo.versionCode;
            // Kept in its own try so that a missing com.evvezo.epservices package only leaves that
            // line at the layout's default text, while this app's version line is still filled in.
            try {
                epServicesPackageInfo = getPackageManager().getPackageInfo(
                        "com.evvezo.epservices", 0);
                epServicesVersionName = epServicesPackageInfo.versionName;
                epServicesVersionCode = epServicesPackageInfo.versionCode;
                TextView epServicesVersionInfoTextView = (TextView) findViewById(R.id.epServicesVersionInfoTextView);
                epServicesVersionInfoTextView.setText(getString(
                        R.string.epservices_version_info, epServicesVersionName,
                        epServicesVersionCode));
            } catch (PackageManager.NameNotFoundException e) {
            }
            versionInfoTextView
            .setText(getString(R.string.kidsworld_version_info,
                    kidsWorldVersionName, kidsWorldVersionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView deviceInfoTextView = (TextView) findViewById(R.id.settings_deviceid_message_textview);
        // The device id from CommonInformation is inserted into the formatted message, which is
        // then rendered as HTML.
        String deviceMessageString = getString(
                R.string.settings_help_deviceinformation_message,
                CommonInformation.instance.getDeviceId());

        deviceInfoTextView.setText(Html.fromHtml(deviceMessageString));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A server sync is scheduled both when the screen pauses and when it resumes.
        ChimaApplication.getInstance().scheduleServerSync();

        if (DownloadTracker.callback != null) {
            // Drops the download callback so onDownloadFinished is not delivered to a paused
            // screen; onResume sets it again.
            DownloadTracker.callback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ChimaApplication.getInstance().scheduleServerSync();

        // Check for updates when download is in progress
        DownloadTracker.callback = this;
        // Collects the DownloadManager ids of apps the DataStore marks as downloading.
        ArrayList<AppDownload> downloads = DataStore.getInstance()
                .getAllApplications();
        ArrayList<Long> downloadIds = new ArrayList<Long>();

        for (AppDownload download : downloads) {
            if (download.status == DownloadStatus.downloading) {
                downloadIds.add(download.downloadId);
            }
        }

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        // Asks DownloadManager only for running downloads, then looks for one whose id is among
        // the collected ids. Example: the store marks ids 5 and 9 as downloading and
        // DownloadManager reports 9 as running, so downloadRunning becomes true and the loop
        // stops.
        downloadQuery
        .setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor c = downloadManager.query(downloadQuery);
        boolean downloadRunning = false;

        if (c != null) {
            while (c.moveToNext()) {
                long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                if (downloadIds.contains(downloadId)) {
                    downloadRunning = true;
                    break;
                }
            }
            // The cursor is closed after the scan, including when the loop breaks early.
            c.close();
        }
        // Without a matching running download, the progress views keep whatever they already show.
        if (downloadRunning) {
            refreshUpdateStatus();
        }
    }

    /**
     * A null progressInfo hides the status text; showProgress alone decides whether the bar is
     * visible.
     */
    void setUpdateProgress(String progressInfo, boolean showProgress) {

        TextView settingsHelpProgressTextView = (TextView) findViewById(R.id.updateProgressInfo);
        ProgressBar updateProgressBar = (ProgressBar) findViewById(R.id.updateProgress);

        if (progressInfo == null) {
            settingsHelpProgressTextView.setVisibility(View.GONE);
        } else {
            settingsHelpProgressTextView.setText(progressInfo);
            settingsHelpProgressTextView.setVisibility(View.VISIBLE);
        }
        updateProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts apps still marked downloading in the DataStore. Example: three such apps give the
     * x-apps-downloading text with 3 and a visible bar; zero gives the completion text and hides
     * the bar.
     */
    final void refreshUpdateStatus() {

        boolean hasUpgradeableApps = DataStore.getInstance()
                .getAppsByStatus(DownloadStatus.downloading).size() > 0;

        if (hasUpgradeableApps) {
            setUpdateProgress(getString(R.string.settings_help_update_x_apps_downloading, DataStore.getInstance()
                    .getAppsByStatus(DownloadStatus.downloading).size()), true);
        } else {
            setUpdateProgress(getString(R.string.settings_help_update_complete),
                    false);
        }
    }

    @Override
    public final void onSuccess(String message, Object result) {
        // Posts to the handler instead of touching views here, so the view update runs on the
        // handler's thread.
        handler.sendEmptyMessage(UPDATE_SUCCESS);
    }

    @Override
    public final void onError(String message, Object error) {
        // The message text travels in Message.obj and becomes the status line with the bar hidden.
        handler.obtainMessage(UPDATE_ERROR, message).sendToTarget();
    }

    @Override
    public final void onDownloadFinished() {
        handler.sendEmptyMessage(UPDATE_SUCCESS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.settings_title_fragment_help_button:
            AppUtils.showMessageRes(R.string.settings_help_activity, this);
            break;

        case R.id.emailTextView:

            Intent email = new Intent(Intent.ACTION_SEND);
            // The rfc822 type and the EXTRA_EMAIL array aim the intent at mail apps with the
            // support address filled in; if no app can take it, a dialog says so instead.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@maker.example", });

            try {
                startActivity(email);
            } catch (ActivityNotFoundException e) {
                MessageDialog dialog = new MessageDialog(this, Mood.DISAPPOINTED);
                dialog.setMessage(getString(R.string.no_email_app_message));
                dialog.show();
            }
            break;

        case R.id.websiteTextView:

            openUrl("http://www.maker.example/");
            break;

        case R.id.updateButton:
            // Shows the checking text with a visible bar until onSuccess or onError replaces it
            // through the handler.
            setUpdateProgress(getString(R.string.settings_help_update_checking),
                    true);
            ChimaApplication.getInstance().syncWithServer(this);
            break;

        case R.id.faqButton:
            openUrl(getString(R.string.faq_link));
            break;

        default:
            break;
        }
    }

    /**
     * Opens the URL with ACTION_VIEW; when no app can handle it, a dialog reports that no browser
     * is available.
     */
    private void openUrl(String url) {
        Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            startActivity(openUrl);
        } catch (ActivityNotFoundException e) {
            MessageDialog dialog = new MessageDialog(this, Mood.DISAPPOINTED);
            dialog.setMessage(getString(R.string.no_web_browser_app_message));
            dialog.show();
        }
    }

    /**
     * Static nested class, so it reaches the activity only through the field set in its
     * constructor.
     */
    private static class SettingsHelpHandler extends Handler {

        private final SettingsHelpActivity activity;

        public SettingsHelpHandler(SettingsHelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than the two handled here are ignored.
            switch (msg.what) {
            case UPDATE_SUCCESS:
                activity.refreshUpdateStatus();
                break;

            case UPDATE_ERROR:
                activity.setUpdateProgress((String) msg.obj, false);
                break;
            }
        }
    }
}
