/*
 * Home screen that shows one category's apps in a grid and switches category through three
 * buttons. initialize sets the button drawables, restores the category from the bundle, may call
 * setProfileAndLaunch for low profile ids, and then calls applyCategory. applyCategory builds an
 * AppLaunchAdapter for the profile and category, marks the selected button, refreshes the profile
 * picture and paints a radial background. The adapter's listener is this activity only while it is
 * resumed. exitDialogManager lives from onStart until onStop, except across configuration changes.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.adapters.AppLaunchAdapter;
import com.evvezo.kidsworld.adapters.AppLaunchListener;
import com.evvezo.kidsworld.adapters.AppListHost;
import com.evvezo.kidsworld.dialogs.CharacterDialogFragment;
import com.evvezo.kidsworld.fragments.ProfilePictureFragment;
import com.evvezo.kidsworld.fragments.ProfilePictureHost;
import com.evvezo.kidsworld.prompts.ActivityProvider;
import com.evvezo.kidsworld.prompts.ExitDialogManager;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.ResumeState;
import com.evvezo.kidsworld.services.ChimaHeartService;
import com.evvezo.kidsworld.modes.AppTimeManager;
import com.evvezo.kidsworld.common.AppUtils;

/**
 * The main home screen, showing the apps of one category at a time.
 */
public class ChimaLauncherActivity extends ProfilePicGridActivity implements View.OnClickListener, ActivityProvider, AppListHost, AppLaunchListener,
        ProfilePictureHost
{

	private String tag = getClass().getSimpleName();
	private AppCategory category;
	/**
	 * Last bundle seen by onCreate or onSaveInstanceState; onRestart passes it back into
	 * initialize.
	 */
	private Bundle savedState;

	ExitDialogManager exitDialogManager;

	public int pendingRequests = 0;

	private void initialize(Bundle savedInstanceState)
	{

		// configure the clicky categories - setup the button states
		AppUtils.setSelectableButtonDrawable(R.drawable.category_pressed, R.drawable.button_entertainment, R.id.entertainment_button, this);
		AppUtils.setSelectableButtonDrawable(R.drawable.category_pressed, R.drawable.button_creativity, R.id.creativity_button, this);
		AppUtils.setSelectableButtonDrawable(R.drawable.category_pressed, R.drawable.button_education, R.id.education_button, this);

		if (savedInstanceState != null) 
		{
			// The string is the one written by onSaveInstanceState. Without a bundle, the category
			// already held (education from onCreate) stays.
			category = AppCategory.valueOf(savedInstanceState.getString("interface_category"));
		}

		ChimaApplication app = ChimaApplication.getInstance();
		if( app.getCurrentProfileId() < 2)
			app.setProfileAndLaunch( app.getCurrentProfileId(), this, true);

		applyCategory(category);

	}

	private void applyCategory(AppCategory newCategory)
	{

		GridView gridview = (GridView) findViewById(R.id.gridview);

		ImageButton entButton = (ImageButton) findViewById(R.id.entertainment_button);
		ImageButton creButton = (ImageButton) findViewById(R.id.creativity_button);
		ImageButton eduButton = (ImageButton) findViewById(R.id.education_button);

		int centerColorRes;
		int edgeColorRes;

		AppLaunchAdapter adapter;
		// Creativity and any other value fall into the default branch, so a grid is always built.
		// category must be non-null before this switch runs.
		switch (newCategory)
		{
		case education:
			eduButton.setSelected( true);
			creButton.setSelected( false);
			entButton.setSelected( false);
			adapter = new AppLaunchAdapter(ChimaApplication.getInstance().getCurrentProfileId(), this, AppCategory.education);
			centerColorRes = R.color.education_background_start;
			edgeColorRes = R.color.education_background;
			break;
		case entertainment:
			eduButton.setSelected( false);
			creButton.setSelected( false);
			entButton.setSelected( true);
			adapter = new AppLaunchAdapter(ChimaApplication.getInstance().getCurrentProfileId(), this, AppCategory.entertainment);
			centerColorRes = R.color.entertainment_background_start;
			edgeColorRes = R.color.entertainment_background;
			break;
		case creativity:
		default:
			eduButton.setSelected( false);
			creButton.setSelected( true);
			entButton.setSelected( false);
			adapter = new AppLaunchAdapter(ChimaApplication.getInstance().getCurrentProfileId(), this, AppCategory.creativity);
			centerColorRes = R.color.creativity_background_start;
			edgeColorRes = R.color.creativity_background;
			break;
		}
		// The adapter handles item clicks itself and reports launches back through this listener.
		adapter.setListener(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(adapter);

		// Stored before the picture refresh, because getDefaultPictureRes reads category to choose
		// the avatar area.
		category = newCategory;
		
		// force fragment to reset
		ProfilePictureFragment profilePictureFragment = (ProfilePictureFragment) getSupportFragmentManager().findFragmentById(R.id.profilePictureFragment);
		profilePictureFragment.refreshPicture();

		// draw the background screen gradient
		int centerColor = getResources().getColor(centerColorRes);
		int edgeColor = getResources().getColor(edgeColorRes);
		
		View root = findViewById(R.id.fullScreenBackground);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int middleY = height / 2;
		int width = metrics.widthPixels;
		int middleX = width / 2;
		// The gradient is centred on the screen, with its radius equal to the shorter side. On a
		// 1280x800 screen the centre is (640,400) and the radius 800, so the corners, about 755 px
		// away, stay just inside the gradient. CLAMP paints anything beyond the radius in the edge
		// colour.
		int radius = Math.min(width, height);
		ShapeDrawable fullScreenDrawable = new ShapeDrawable(new RectShape());
		Shader shader = new RadialGradient(middleX, middleY, radius, centerColor, edgeColor, Shader.TileMode.CLAMP);
		fullScreenDrawable.getPaint().setShader(shader);
		root.setBackgroundDrawable(fullScreenDrawable);

	}

	@Override
	public final int getProfileId()
	{
		// get the currently signed in profile
		return ChimaApplication.getInstance().getCurrentProfileId();
	}

	@Override
	public final int getDefaultPictureRes()
	{
		// Education is the fallback, so any category other than creativity or entertainment gets
		// the education avatar area.
		int defaultPictureRes = R.drawable.edu_avatar_area;
		
		switch (category)
		{
		case creativity:
			defaultPictureRes = R.drawable.cre_avatar_area;
			break;
		case entertainment:
			defaultPictureRes = R.drawable.ent_avatar_area;
			break;
		}
		return defaultPictureRes;
	}

	@Override
	public final void onNoTimeLeft()
	{
		// The dialog receives its text through the "message" argument. It is shown under the tag
		// "fragment_edit_name".
		android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
		CharacterDialogFragment dialog = new CharacterDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", getString(R.string.cannot_play_dialog_message));
		dialog.setArguments(args);
		dialog.show(manager, "fragment_edit_name");
	}
	
	public final ExitDialogManager getExitDialogManager()
	{
		return exitDialogManager;
	}

	@Override
	public final Activity getActivity()
	{
		return this;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the normal back handling, the profile is switched to id 0 through
		// setProfileAndLaunch.
		ChimaApplication.getInstance().setProfileAndLaunch(0, this, true);
	}

	@Override
	public void onClick(View v)
	{

		// ANALYTICS
		com.google.analytics.tracking.android.EasyTracker tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this);
		// The label stays "none" when the tapped category is already shown or the view id is not
		// matched. The analytics event is still sent in either case.
		String label = "none";

		switch (v.getId())
		{
		
		case R.id.education_button:
			if (category != null && category == AppCategory.education)
			{
				break; // category is already shown
			}
			label = "education";
			applyCategory(AppCategory.education);
			break;
		case R.id.creativity_button:
			if (category != null && category == AppCategory.creativity)
			{
				break; // category is already shown
			}
			label = "creativity";
			applyCategory(AppCategory.creativity);
			break;
		case R.id.entertainment_button:
			if (category != null && category == AppCategory.entertainment)
			{
				break; // category is already shown
			}
			label = "entertainment";
			applyCategory(AppCategory.entertainment);
			break;
		}

		tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("UX", "touch", label, null).build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Kept so that onRestart can rebuild the screen from the same bundle.
		savedState = savedInstanceState;
		// Default category before initialize, so without saved state the grid opens on education.
		category = AppCategory.education;
		setContentView(R.layout.clean_tabs);
		
		initialize(savedState);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Detaches the listener while paused; onResume attaches it again if an adapter exists.
		GridView view = getGridView();
		if (view != null)
		{
			AppLaunchAdapter adapter = (AppLaunchAdapter) view.getAdapter();
			if (adapter != null)
			{
				adapter.setListener(null);
			}
		}

	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		// Rebuilds the buttons, grid and background on every restart, using the last saved bundle
		// if there is one.
		initialize(savedState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Coming back to the home screen clears the stored resume state and stops timing the
		// current app in AppTimeManager.
		new ResumeState(this).clear();
		
		AppTimeManager.getInstance().stopCurrentApp();

		AppLaunchAdapter adapter = (AppLaunchAdapter) getGridView().getAdapter();
		if (adapter != null)
			adapter.setListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("interface_category", category.toString());

		// Replaces the bundle used by onRestart, so a restart shows the category that was current
		// at save time.
		savedState = outState;

	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The service start is skipped while launchingExternal is set. Otherwise it is started
		// again with COMMAND 1 on each start.
		if (!launchingExternal)
		{
			Intent intent = new Intent(this, ChimaHeartService.class);
			intent.putExtra("COMMAND", 1);

			// ensure the service is running
			startService(intent);
		}

		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
		
		// The manager survives a configuration change because onStop keeps it then, so here it is
		// only created when missing.
		if (exitDialogManager == null) {
			exitDialogManager = new ExitDialogManager();
		} 
		exitDialogManager.setActivityProvider(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();


		// cleanup
		if (!isChangingConfigurations())
		{
			exitDialogManager.dispose();
			exitDialogManager = null;
		}
	}
}
