/*
 * Asks whether a new profile picture should come from the camera or from the gallery, and reports
 * the choice to a ProfilePictureListener. setupViews hides the camera option when no app can
 * handle image capture. onClick reports at most one choice, guarded by actionTaken, and then
 * dismisses. Cancel and dismiss clear the listener reference.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;

public final class ProfilePictureDialog extends BaseCharacterDialog implements android.content.DialogInterface.OnCancelListener,
        android.content.DialogInterface.OnDismissListener, android.view.View.OnClickListener {

    /**
     * Set by the first camera or gallery click, so that repeated taps cannot report a second
     * choice.
     */
    protected boolean actionTaken;
    ProfilePictureListener listener;

    public ProfilePictureDialog(Context context, ProfilePictureListener listener) {
        super(context);
        actionTaken = false;
        try {
            this.listener = listener;
        } catch (ClassCastException classcastexception) {
            throw new ClassCastException((new StringBuilder()).append(context.toString())
                    .append(" must implement").append(listener.getClass().getSimpleName()).toString());
        }
        setContentView(R.layout.ep_profile_picture_dialog);
        setupViews();
        show();
        getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.profilepic_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds an image-capture intent with the camera-facing extra set to 1 and lets
     * AppUtils.resolvePackageName try to resolve it. An ActivityNotFoundException means nothing
     * can handle the intent, and the method returns false.
     */
    private boolean hasCameraApp() {
        boolean flag = true;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        try {
            AppUtils.resolvePackageName(getContext(), intent);
        } catch (ActivityNotFoundException activitynotfoundexception) {
            flag = false;
        }
        return flag;
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        Button button = (Button) findViewById(R.id.cameraButton);
        // Without a camera app, the button is hidden and the message changes to the no-camera
        // text, leaving the gallery as the only choice.
        if (hasCameraApp()) {
            button.setOnClickListener(this);
        } else {
            button.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.messageTextView)).setText(R.string.select_picture_source_no_camera);
        }
        findViewById(R.id.galleryButton).setOnClickListener(this);
    }

    public final void onCancel(DialogInterface dialogInterface) {
        listener = null;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameraButton:
                // Before the listener runs, the message changes to the preparing-camera text and
                // both buttons are hidden, so nothing else can be tapped while the camera starts.
                if (!actionTaken) {
                    actionTaken = true;
                    ((TextView) findViewById(R.id.messageTextView)).setText(context
                            .getString(R.string.preparing_camera));
                    findViewById(R.id.cameraButton).setVisibility(View.GONE);
                    findViewById(R.id.galleryButton).setVisibility(View.GONE);
                    listener.onCameraSelected();
                }
                break;
            case R.id.galleryButton:
                if (!actionTaken) {
                    actionTaken = true;
                    listener.onGallerySelected();
                }
                break;
        }
        // Every click dismisses, including one that actionTaken ignored, and the dismiss then
        // clears the listener.
        dismiss();
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        listener = null;
    }
}
