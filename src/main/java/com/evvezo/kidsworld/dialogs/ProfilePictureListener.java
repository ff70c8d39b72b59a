/*
 * Receives the picture source chosen in ProfilePictureDialog, either camera or gallery.
 */
package com.evvezo.kidsworld.dialogs;

public interface ProfilePictureListener {

    void onCameraSelected();

    void onGallerySelected();
}
