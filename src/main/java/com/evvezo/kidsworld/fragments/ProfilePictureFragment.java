/*
 * Shows a profile avatar on an ImageButton. XML attributes decide whether the profile is stored,
 * whether the button responds to taps and whether it is highlighted. For a stored profile, the
 * host activity supplies the id through ProfilePictureHost and DataStore supplies the data. For an
 * unstored profile, the activity supplies the avatar path and gender through ProfilePictureSource.
 * onAttach picks which interface to require, and updatePicture picks the matching branch. The
 * picture is redrawn on every resume.
 */
package com.evvezo.kidsworld.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evvezo.kidsworld.common.ProfileAvatarDrawables;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.ProfilePictureDialog;
import com.evvezo.kidsworld.dialogs.ProfilePictureListener;
import com.evvezo.kidsworld.model.Profile;

public class ProfilePictureFragment extends Fragment implements View.OnClickListener {

    /**
     * Must be known before onAttach. onInflate sets it from XML, which happens before attach, and
     * a fragment created in code keeps true.
     */
    private boolean profileExists = true;
    private String tag = getClass().getSimpleName();

    /**
     * Set from XML attributes. A fragment created in code leaves clickable and highlighted false.
     */
    protected boolean clickable;
    protected boolean highlighted;
    protected ImageButton pictureButton;
    ProfilePictureHost pictureHost;
    ProfilePictureSource pictureSource;

    /**
     * Resets the background, applies the avatar through ProfileAvatarDrawables, and for a stored
     * profile may swap the avatar layer for the host's default picture.
     */
    private void updatePicture() {
        // Resetting first means repeated calls always start from the same drawable before the
        // avatar is applied.
        pictureButton.setBackgroundResource(com.evvezo.kidsworld.R.drawable.profile_image_background);

        try {
            if (profileExists) {
                Profile profile = DataStore.getInstance().getProfile(
                        pictureHost.getProfileId());

                boolean male = profile.isMale();
                // The two calls differ only in the last argument, which is true for a parent
                // profile and false for a child.
                if (profile.isParent())
                    ProfileAvatarDrawables.setProfileAvatar(getActivity().getResources(),
                            pictureButton, profile.getAvatarPath(), male, true);
                else
                    ProfileAvatarDrawables.setProfileAvatar(getActivity().getResources(),
                            pictureButton, profile.getAvatarPath(), male, false);
                // Per ProfilePictureHost, the value 1 means no replacement. Any other resource id
                // replaces the profileAvatarArea layer.
                int pictureRes = pictureHost.getDefaultPictureRes();
                if (pictureRes
                        != 1) {

                    // Assumes the background is a StateListDrawable whose current state is a
                    // LayerDrawable. Any other type throws ClassCastException, which the catch
                    // below does not handle.
                    StateListDrawable listDrawable = (StateListDrawable)
                            pictureButton.getBackground();
                    LayerDrawable layerDrawable =
                            (LayerDrawable) listDrawable.getCurrent();
                    if (layerDrawable !=
                            null)
                        layerDrawable.setDrawableByLayerId(com.evvezo.kidsworld.R.id.profileAvatarArea,
                                getResources().getDrawable(pictureRes));
                }
            } else {
                //when profile does not exist
                boolean male = pictureSource.isMale();
                // TODO: are we using the highlight flag for all forms of filters?
                ProfileAvatarDrawables.setProfileAvatar(getActivity().getResources(),
                        pictureButton, pictureSource.getAvatarPath(), male, highlighted);
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example with no profile for the id, a null host after
            // onDetach or a null button after onDestroyView, is printed and ends the update at
            // that point.
            e.printStackTrace();
        }
    }

    public final void refreshPicture() {
        updatePicture();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.evvezo.kidsworld.R.layout.profile_picture_fragment,
                container, false);
        pictureButton = (ImageButton) view.findViewById(com.evvezo.kidsworld.R.id.profilePic);
        // A fragment that is not clickable has its button disabled, so it receives no taps.
        if (clickable) {
            pictureButton.setOnClickListener(this);
        } else {
            pictureButton.setEnabled(false);
        }
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        pictureHost = null;
        pictureSource = null;
    }

    @Override
    public final void onAttach(Activity activity) {
        // Verify that the host activity implements the required interface
        super.onAttach(activity);
        // Only the interface for the current mode is checked, so the activity needs to implement
        // just one of the two.
        if (profileExists) {
            try {
                pictureHost = (ProfilePictureHost) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException("Profile is assumed to exist in the database. "
                        + activity.toString()
                        + " must implement "
                        + ProfilePictureHost.class.getSimpleName());
            }
        } else {
            try {
                pictureSource = (ProfilePictureSource) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException("Profile is assumed to NOT exist in the database. "
                        + activity.toString()
                        + " must implement "
                        + ProfilePictureSource.class.getSimpleName());
            }
        }
    }

    @Override
    public final void onInflate(Activity activity,
                        AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // Load attributes
        TypedArray a = activity.obtainStyledAttributes(attrs,
                com.evvezo.kidsworld.R.styleable.ProfilePictureFragment);

        // Indexes follow R.styleable.ProfilePictureFragment: 0 is profileExists (default true), 1
        // clickable (default true), 2 highlighted (default false).
        profileExists =
                a.getBoolean(0, true);
        clickable =
                a.getBoolean(1, true);
        highlighted =
                a.getBoolean(2, false);

        a.recycle();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After this, updatePicture's calls on the button throw, and the catch in updatePicture
        // absorbs that.
        pictureButton = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picture and its label share this case. The activity must implement ProfilePictureListener,
            // or the cast throws.
            case com.evvezo.kidsworld.R.id.profilePic:
            case com.evvezo.kidsworld.R.id.profilePicLabel:
                //open the profile picture dialog with the activity as listener
                ProfilePictureDialog addDialog = new
                        ProfilePictureDialog(getActivity(), (ProfilePictureListener) getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The picture is redrawn every time onResume() runs, so changes to the stored profile show up.
        updatePicture();
    }
}
