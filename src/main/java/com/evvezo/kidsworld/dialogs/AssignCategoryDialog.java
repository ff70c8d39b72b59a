/*
 * Asks the user which category an installed app belongs to, saves the choice and then finishes the
 * host activity. The constructor connects the four category buttons and the ask-later button to
 * onClick, fills in the app's icon and label, shows the dialog and gives each category button a
 * pressed/focused highlight. A category click runs assignCategory, which saves the category and,
 * for non-parent categories, adds the app to the app list of each non-parent profile, then
 * dismisses. Both dismissing and cancelling end with the activity finishing, through the two
 * listener classes.
 */
package com.evvezo.kidsworld.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.Profile;

import java.util.ArrayList;
import java.util.Iterator;

public final class AssignCategoryDialog extends BaseCharacterDialog implements android.content.DialogInterface.OnClickListener,
        android.view.View.OnClickListener {

    /**
     * The app being categorised. It is set before setupViews runs, because setupViews reads its
     * packageName.
     */
    AppDownload app;
    private String tag = getClass().getSimpleName();

    public AssignCategoryDialog(Activity activity, AppDownload appDownload) {
        super(activity);
        setContentView(R.layout.ep_assign_app_category_dialog);
        app = appDownload;
        // Ids of the category buttons. They all share this dialog as their click listener, so
        // onClick tells them apart by view id.
        int[] buttons = {
                R.id.eduImageButton, R.id.creImageButton,
                R.id.entImageButton, R.id.parentImageButton
        };
        findViewById(R.id.askLaterButton).setOnClickListener(this);
        int length = buttons.length;
        for (int i = 0; i < length; i++)
            findViewById(buttons[i]).setOnClickListener(this);

        setupViews();
        // Touching outside the dialog cancels it, which runs CancelFinishListener. Dialog.cancel
        // also dismisses, so CategoryDismissListener runs as well, and every way out finishes the
        // activity.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new CategoryDismissListener(this, activity));
        setOnCancelListener(new CancelFinishListener(this, activity));
        show();
        getWindow().setLayout(
                activity.getResources().getDimensionPixelSize(R.dimen.assign_apps_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        setCategoryButton(R.drawable.ep_category_pressed, R.drawable.ep_button_education, R.id.eduImageButton);
        setCategoryButton(R.drawable.ep_category_pressed, R.drawable.ep_button_creativity, R.id.creImageButton);
        setCategoryButton(R.drawable.ep_category_pressed, R.drawable.ep_button_entertainment, R.id.entImageButton);
        setCategoryButton(R.drawable.ep_button_parent_pressed, R.drawable.ep_button_parent, R.id.parentImageButton);
    }

    /**
     * Builds a StateListDrawable for one button. In the pressed or focused state, the active
     * drawable is layered over the default one; in any other state, the default drawable shows
     * alone.
     */
    private void setCategoryButton(int activeResource, int defaultResource, int buttonId) {
        LayerDrawable layerdrawable = new LayerDrawable((new Drawable[] {
                getContext().getResources().getDrawable(defaultResource),
                getContext().getResources().getDrawable(activeResource)
        }));
        StateListDrawable statelistdrawable = new StateListDrawable();
        statelistdrawable.addState((new int[] {
                android.R.attr.state_pressed
        }), layerdrawable);
        statelistdrawable.addState((new int[] {
                android.R.attr.state_focused
        }), layerdrawable);
        // An empty state set matches every state, so it must be added last. StateListDrawable
        // picks the first matching entry, and if this one came first the highlight would never
        // show.
        statelistdrawable.addState((new int[0]), getContext().getResources().getDrawable(defaultResource));
        ((ImageButton) findViewById(buttonId)).setImageDrawable(statelistdrawable);
    }

    /**
     * Stores the category on the app record and persists it through DataStore. For any category
     * other than parent, the package name is also added to the app list of each profile whose
     * isParent is false. A parent category leaves every profile list unchanged.
     */
    private static void assignCategory(AppDownload appinfo, AppCategory appcategory) {
        appinfo.category = appcategory;
        DataStore.getInstance().updateApplication(appinfo);
        if (appcategory != AppCategory.parent) {
            Iterator iterator = DataStore.getInstance().getProfiles().iterator();
            do {
                if (!iterator.hasNext())
                    break;
                Profile profile = (Profile) iterator.next();
                // Each non-parent profile's list is read, extended and then written back in full
                // with replaceProfileApps.
                if (!profile.isParent()) {
                    int profileId = profile.getId();
                    ArrayList arraylist = DataStore.getInstance().getProfileApps(profileId);
                    arraylist.add(appinfo.packageName);
                    DataStore.getInstance().replaceProfileApps(profileId, arraylist);
                }
            } while (true);
        }
    }

    @Override
    protected final void setupViews() {
        // Shows the app's high-density icon and its label, and hides the remaining-apps view.
        findViewById(android.R.id.content).setBackgroundResource(R.drawable.paddy_dialog_bg);
        ((ImageView) findViewById(R.id.appIcon)).setImageDrawable(AppUtils
                .getAppIcon(context, app.packageName, DisplayMetrics.DENSITY_HIGH));
        TextView textview = (TextView) findViewById(R.id.appDescription);
        textview
                .setText(AppUtils.getAppLabel(app.packageName));
        findViewById(R.id.remainingApps).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.screenExplanationText))
                .setText(context.getString(R.string.choose_app_description,
                        AppUtils.getAppLabel(app.packageName)));
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    /**
     * A category button saves its category and dismisses, and the dismiss finishes the activity.
     * Ask later cancels without saving, so the app's category stays as it was.
     */
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.eduImageButton:
                assignCategory(app, AppCategory.education);
                dismiss();
                break;
            case R.id.creImageButton:
                assignCategory(app, AppCategory.creativity);
                dismiss();
                break;
            case R.id.entImageButton:
                assignCategory(app, AppCategory.entertainment);
                dismiss();
                break;
            case R.id.parentImageButton:
                assignCategory(app, AppCategory.parent);
                dismiss();
                break;
            case R.id.askLaterButton:
                cancel();
                break;
        }
    }
}
