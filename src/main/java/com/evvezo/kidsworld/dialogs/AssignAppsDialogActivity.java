/*
 * On each resume, looks up the apps matching the package name from the "name" extra and builds an
 * AssignCategoryDialog for the first match. An empty result makes get(0) throw, and that path
 * finishes the activity.
 */
package com.evvezo.kidsworld.dialogs;

import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppDownload;

import java.util.ArrayList;

/**
 * Activity which will display the {@link AssignCategoryDialog} on calling it via
 * Intent.
 */
public class AssignAppsDialogActivity extends android.support.v4.app.FragmentActivity {
    
    @Override
    protected void onResume() {
        super.onResume();
        
        String packageName = getIntent().getStringExtra("name");
        ArrayList<AppDownload> nList = DataStore.getInstance().getAppsByPackageName(packageName);
        try {
            new AssignCategoryDialog(this, nList.get(0));
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            finish();
        }
    }
    
}
