package com.evvezo.kidsworld.fragments;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evvezo.kidsworld.adapters.ProfileSelectAdapter;
import com.evvezo.kidsworld.adapters.ProfileSelector;

/**
 * Profile grid whose items come from the host activity through ProfileSource and whose selections
 * go to ProfileSelector. Both are required at attach.
 */
public final class ProfileGridFragment extends ProfileListFragment {

    ProfileSelectAdapter adapter;
    ProfileSource profileSource;
    ProfileSelector profileSelector;
    int adapterMode;


    //custom create adapter
    @Override
    protected final ListAdapter createAdapter() {
        // The adapter is built once per display mode and reused, so later setupGrid calls keep
        // the same profile list. Call refreshAdapter to show changes.
        if (adapter == null || adapterMode != displayMode) {
            adapterMode = displayMode;
            adapter = new ProfileSelectAdapter(getActivity(),
                    getListMode(), displayMode,
                    profileSource.getProfiles(), profileSelector);
        }
        return adapter;
    }

    /**
     * Does nothing before the adapter exists.
     */
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void applyGridLayout(GridView gridView, int layoutGravity) {
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        gridView.setColumnWidth(
                getResources().getDimensionPixelSize(com.evvezo.kidsworld.R.dimen.profile_list_picture_size));

        if (params != null) {
            gridView.setGravity(layoutGravity);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // Verify that the host activity implements the callback interfaces
        super.onAttach(activity);
        // super runs first, so the activity must also implement ProfileSelectionListener.
        try {
            profileSource = (ProfileSource) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement "
                    + ProfileSource.class.getSimpleName());
        }

        try {
            profileSelector = (ProfileSelector) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement "
                    + ProfileSelector.class.getSimpleName());
        }
    }
}
