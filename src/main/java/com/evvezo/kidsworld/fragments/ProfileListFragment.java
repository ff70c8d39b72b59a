/*
 * Shows profiles in a grid and reports taps to the host activity through ProfileSelectionListener,
 * via ProfileClickListener. The list mode comes from the XML attribute or, if present, the
 * "profilelistmode" argument. Picture scale and size come from XML only. setupGrid installs the
 * adapter and click listener, counts the items and sizes the grid. reloadWithGravity and
 * showParentProfiles change displayMode and rebuild it. Subclasses such as ProfileGridFragment
 * override createAdapter and applyGridLayout.
 */
package com.evvezo.kidsworld.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evvezo.kidsworld.adapters.ProfileAdapter;
import com.evvezo.kidsworld.adapters.ProfileMode;
import com.evvezo.kidsworld.database.DataStore;

public class ProfileListFragment extends Fragment {

    /**
     * Set only in onInflate. A fragment created in code keeps 0 for both values.
     */
    private float pictureScale;
    private int pictureSize;
    /**
     * Stays -1 until a grid is built, then holds the adapter's item count.
     */
    int itemCount = -1;

    /**
     * Specify the mode for the profile display. one of ProfileMode enumerator values
     */
    CharSequence listMode;

    /**
     * Display mode passed to the adapter.
     */
    int displayMode = 1;
    /**
     * Set to true by enableSelection and never reset in this class. When true,
     * ProfileClickListener also marks the tapped view as selected.
     */
    boolean selectable = false;

    /**
     * Set in onAttach and cleared in onDetach. It is null while the fragment is detached.
     */
    ProfileSelectionListener listener;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.evvezo.kidsworld.R.layout.profiles_gridview,
                container, false);
        // The adapter and grid width are set here, so they are in place before onViewCreated reads
        // the count.
        setupGrid(view, Gravity.CENTER);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    protected ListAdapter createAdapter() {
        // Builds a new adapter on every call from DataStore's current profile list, so each
        // setupGrid shows fresh data.
        return new ProfileAdapter(getActivity(),
                getListMode(), displayMode,
                DataStore.getInstance().getProfiles(),
                pictureScale,
                pictureSize
        );
    }

    /**
     * A null mode gives STANDARD. Otherwise the text must exactly match a ProfileMode constant
     * name, or valueOf throws IllegalArgumentException.
     */
    protected final ProfileMode getListMode() {
        return listMode
                == null ? ProfileMode.STANDARD
                : ProfileMode.valueOf(
                listMode.toString());
    }

    /**
     * Sets up the grid adapter, click listener and layout.
     *
     * @param view the view holding the grid
     * @param layoutGravity gravity applied to the grid
     */
    private void setupGrid(View view, int layoutGravity) {
        GridView gridView = (GridView) view.findViewById(com.evvezo.kidsworld.R.id.profiles_grid);
        String message = "Mode is: " + getListMode();
        // The adapter must be in place before itemCount is read. itemCount must be set before
        // applyGridLayout, because the width is computed from it.
        gridView.setAdapter(createAdapter());
        gridView.setOnItemClickListener
                (new ProfileClickListener(this));

        itemCount = gridView.getAdapter().getCount();
        //set column to be the size of the picture
        applyGridLayout(gridView, layoutGravity);
    }

    /**
     * Needs an existing view. getView() is null before onCreateView and after onDestroyView, so a
     * call at those times fails inside setupGrid.
     */
    public final void reloadWithGravity(int layoutGravity) {
        displayMode = 2;
        setupGrid(getView(), layoutGravity);

    }

    /**
     * Has the same view requirement as reloadWithGravity, with displayMode 3 and centered gravity.
     */
    public final void showParentProfiles() {
        displayMode = 3;
        setupGrid(getView(), Gravity.CENTER);
    }

    public final void disableGrid() {
        // Needs an existing view, like the reload methods.
        GridView gridView = (GridView) getView().findViewById(com.evvezo.kidsworld.R.id.profiles_grid);
        gridView.setEnabled(false);
    }

    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ProfileSelectionListener. Otherwise attaching fails
            // with a message that names the interface.
            listener = (ProfileSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + ProfileSelectionListener.class.getSimpleName());
        }
    }

    @Override
    public final void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // Load attributes
        TypedArray a = activity.obtainStyledAttributes(attrs,
                com.evvezo.kidsworld.R.styleable.ProfileListFragment);

        // Indexes follow R.styleable.ProfileListFragment: 0 is the mode text, 1 the picture scale
        // (default 1), 2 the picture size in pixels (default 0).
        listMode = a.getText(0);
        pictureScale = a.getFloat(1, 1);
        pictureSize = a.getDimensionPixelSize(2, 0);

        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onInflate, so a mode passed as an argument replaces the one from
        // XML.
        Bundle args = getArguments();
        if (args != null) {
            // Set view listmode based on argument
            CharSequence fromArg = args.getCharSequence("profilelistmode");
            if (fromArg != null) {
                this.listMode = fromArg;
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the count again from the adapter that onCreateView installed.
        itemCount = ((GridView) view.findViewById(com.evvezo.kidsworld.R.id.profiles_grid))
                .getAdapter().getCount();
    }

    public final void enableSelection() {
        selectable = true;
    }

    /**
     * The column width is the picture size times the scale. When layout params exist, the width
     * also covers every picture and the gaps between them.
     */
    protected void applyGridLayout(GridView gridView, int layoutGravity) {

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        gridView.setColumnWidth(
                (int) (pictureScale * getResources().getDimensionPixelSize(com.evvezo.kidsworld.R.dimen.profile_list_picture_size)));
        if (params != null) {
            gridView.setGravity(layoutGravity);
            // For example, with itemCount 3, scale 1, a separation of 10 px and a picture of 100
            // px, the width is 2*10 + 3*100 = 320 px.
            params.width =
                    (int) ((itemCount - 1) * pictureScale * getResources().getDimensionPixelSize(com.evvezo.kidsworld.R.dimen.profile_list_fragment_grid_separation) +
                            pictureScale * getResources().getDimensionPixelSize(com.evvezo.kidsworld.R.dimen.profile_list_picture_size) * itemCount);
        }
    }
}
