/*
 * Lets the parent choose up to three child profiles from the login reply saved in "tree"
 * preferences, and import them. getProfiles rebuilds ChildProfile objects from the saved
 * "profiles" array and serves them through ProfileSource to the ProfileGridFragment added in
 * onCreate. onProfileSelected toggles the clicked view's tag in selectedProfiles and refreshes the
 * fragment, and isSelected answers from the same set. Both add buttons store the chosen profiles
 * through applySelectedProfiles, then navigate onward or to the add-child screen. busy ensures the
 * import runs only once.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.NavigationAction;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.adapters.ProfileSelector;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.fragments.ProfileGridFragment;
import com.evvezo.kidsworld.fragments.ProfileSelectionListener;
import com.evvezo.kidsworld.fragments.ProfileSource;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.Profile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectProfileActivity extends FragmentActivity implements View.OnClickListener, ProfileSelector, ProfileSource, ProfileSelectionListener {
    private String className = getClass().getSimpleName();
    private static int defaultProfileId = 99;
    protected ProfileGridFragment profileFragment;
    private boolean busy = false;
    /**
     * Holds the selected profiles, taken from the clicked views' tags; isSelected checks Profile
     * objects against it, so those tags must equal the profiles they show.
     */
    HashSet selectedProfiles;
    private Toast maxProfilesToast;
    private Toast tooFewProfilesToast;

    private JSONObject readSavedProfiles() {
        // Reads the reply that LoginExistingAccountActivity stored under "result"; badly formed
        // JSON leaves the result null.
        SharedPreferences settings = getSharedPreferences("tree", Context.MODE_MULTI_PROCESS);
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(settings.getString("result", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseObject;
    }

    /**
     * For each selected profile, stores it locally and refreshes its schedule with the new local id.
     */
    private void applySelectedProfiles() {
        Iterator iter = selectedProfiles.iterator();
        while (iter.hasNext()) {
            ChildProfile profile = (ChildProfile) iter.next();
            // insertProfile returns the new local id, which replaces the shared defaultProfileId
            // when content is assigned.
            int localProfileId = DataStore.getInstance().insertProfile(profile);
            AppUtils.assignProfileContent(localProfileId, profile);
        }
    }

    /*
    Called when a profile cell is clicked; toggles its selection
    */
    @Override
    public final void onProfileSelected(int index, int tag, View v) {
        if(!selectedProfiles.contains(v.getTag())) {
            // A fourth selection is refused with a toast; removing a selection is always allowed.
            if(selectedProfiles.size() == 3) {
                maxProfilesToast.show();
            } else {
                selectedProfiles.add(v.getTag());
            }
        }else {
            selectedProfiles.remove(v.getTag());
        }
        // Redraws the grid so isSelected is queried again for every cell.
        profileFragment.refreshAdapter();

    }

    @Override
    public final boolean isSelected(Profile profile) {
        boolean flag = false;
        if(selectedProfiles.contains(profile))
            flag = true;
        return flag;
    }

    @Override
    public final ArrayList getProfiles() {
        ArrayList profilesList = null;
        JSONObject savedProfiles = readSavedProfiles();
        // Returns null when nothing is saved or there is no "profiles" key. A JSONException on any
        // entry also gives null, and the entries already parsed are dropped.
        if (savedProfiles != null && savedProfiles.has("profiles")) {
            try {
                JSONArray profileArray = savedProfiles.getJSONArray("profiles");
                profilesList  = new ArrayList();
                for (int i = 0; i < profileArray.length(); i++) {
                    JSONObject profile = profileArray.getJSONObject(i);
                    String name = profile.getString("name");
                    String dob = profile.getString("date_of_birth");
                    // Only "M" counts as male; any other value gives false.
                    boolean isMale = profile.getString("gender").equals("M");
                    int maxEdu = profile.getInt("max_edu_time");
                    int maxCr = profile.getInt("max_cr_time");
                    int maxEn = profile.getInt("max_en_time");
                    int serverProfId = profile.getInt("profile_id");
                    // Every imported profile starts with the same local id, defaultProfileId; the
                    // server's id is kept separately through setServerProfileId.
                    ChildProfile childProfile = new ChildProfile(
                            defaultProfileId,
                            name,
                            "",
                            dob,
                            isMale,
                            maxEdu,
                            maxCr,
                            maxEn,
                            -2147482208
                    );
                    childProfile.setServerProfileId(serverProfId);
                    profilesList.add(childProfile);
                }
                return profilesList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        ChimaApplication.getInstance().navigateBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addExistingButton:
                if(!busy) {
                    // At least one profile must be chosen before importing; with none, a toast is
                    // shown.
                    if(selectedProfiles.size() > 0) {
                        // Set once the import starts, so repeated taps cannot insert the same
                        // profiles again.
                        busy = true;
                        applySelectedProfiles();
                        ChimaApplication.getInstance().navigateNext(this);
                    }else
                        tooFewProfilesToast.show();

                }
                break;

            case R.id.addNewButton:
                // With three already chosen, adding another child is refused with the same toast;
                // with zero chosen, applySelectedProfiles does nothing and navigation still goes
                // ahead.
                if(selectedProfiles.size() == 3) {
                    maxProfilesToast.show();
                    break;
                }
                if(!busy) {
                    busy = true;
                    applySelectedProfiles();
                    ChimaApplication.getInstance().navigate(NavigationAction.ADD_CHILD, this);
                }
                break;

            case R.id.help_button:
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageHtml(getString(R.string.import_child_help));
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_login_select_profile_layout);
        selectedProfiles = new HashSet();
        ((TextView)findViewById(R.id.welcome_message)).setText(getString(R.string.register_login_select_message));
        AppUtils.applyTheme(this, R.color.reg_add_existing_child_start, R.color.reg_add_existing_child_end);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        profileFragment = new ProfileGridFragment();
        trans.add(R.id.profileGridFrame, profileFragment);
        trans.commit();
        // Both toasts are built once and reused, with 3 filled into their message format.
        maxProfilesToast = Toast.makeText(this, getString(R.string.max_profiles_reached, 3), Toast.LENGTH_LONG);
        tooFewProfilesToast = Toast.makeText(this, getString(R.string.too_few_profiles, 3), Toast.LENGTH_LONG);
    }
}
