/*
 * Runs the profile picker screen: a grid of child profiles and a grid of parent profiles. Each
 * onResume first sends the user to registration, the welcome screen or the home-app setup when
 * needed; otherwise it resets the saved state and reloads both grids. Choosing the parent profile
 * or pressing back goes through the exit dialog manager, which exists only between onStart and
 * onStop. Choosing a child launches it, shows a birthday greeting, or explains the allowed play
 * window. When syncFlag is non-zero, showAdThenProceed may show an interstitial first; adPending
 * makes the next onResume continue to the parent profile after the ad closes.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.fragments.ProfileListFragment;
import com.evvezo.kidsworld.fragments.ProfileSelectionListener;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.model.ResumeState;
import com.evvezo.kidsworld.prompts.ActivityProvider;
import com.evvezo.kidsworld.prompts.ExitDialogManager;
import com.evvezo.kidsworld.services.ChimaHeartService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ProfileSelectorActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener, ActivityProvider, ProfileSelectionListener{

	/**
	 * Rebuilt in onStart and disposed and nulled in onStop, so onProfileSelected and onBackPressed
	 * depend on the activity being started.
	 */
	ExitDialogManager exitDialogManager;
	boolean patternChangePending; // whether to open the lock pattern settings before the parent profile
	private final String tag=ProfileSelectorActivity.class.getSimpleName();
	/**
	 * Set while an interstitial is being shown by showAdThenProceed, and cleared when no ad was
	 * ready or when onResume takes the pending path.
	 */
	boolean waitingForAd=false;
	/**
	 * Only created in onCreate when syncFlag is non-zero; the code that uses it checks the same
	 * flag first.
	 */
	protected InterstitialAd interstitialAd;
	/**
	 * Tells onResume that the activity is returning from an ad and should open the parent profile
	 * instead of reloading the grids.
	 */
	boolean adPending=false;
	protected AdListener adCallback;
	private ProfileListFragment findGridFragment(int id) {
        return (ProfileListFragment)getSupportFragmentManager().findFragmentById(id);
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Each redirect below returns at once: unfinished registration, then a missing parent
    	// profile (id 1), then the app not being the foreground home screen.
    	boolean firstTimeSetup=!ChimaApplication.getInstance().isFullyRegistered();
    	if(firstTimeSetup==true)
    	{    		
    		ChimaApplication.getInstance().showScreen(this);
    		return;
    	}
    	if(DataStore.getInstance().getProfile(1)==null)
    	{
    		ChimaApplication.getInstance().resetToWelcome();
    		return;
    	}
    	boolean launchForeground=AppUtils.isHomeAppForeground();
    	if(!launchForeground)
    	{
    		Intent i= new Intent(this,SetSelfAsHomeActivity.class);
			startActivity(i);
			return;
    	}
    	// Returning from an interstitial ad: continue to the pending profile
    	if(adPending)
    	{
    		// Both flags are cleared after proceeding, so the next resume shows the grids
    		// normally.
    		proceedToProfile(patternChangePending);
    		adPending=false;
    		waitingForAd=false;
    		return;
    	}
    	Intent intent=new Intent(this, ChimaHeartService.class);
        intent.putExtra("COMMAND",1);
        startService(intent);
      	// Saved resume state is wiped and the application's current profile is set to -1 each time
      	// the picker is shown.
      	ResumeState state=new ResumeState(this);
      	state.clear();
      	ChimaApplication.getInstance().setProfile(-1);
    	View layout=null;
    	// The layout is absent when onCreate skipped it because registration was not yet complete;
    	// it is built here the first time it is needed.
    	layout=this.findViewById(R.id.childGridFragment);
    	if(layout==null)
    		setupProfileLayout();
        ProfileListFragment childGrid=this.findGridFragment(R.id.childGridFragment);
    	ProfileListFragment parentGrid=this.findGridFragment(R.id.parentGridFragment); 
    	childGrid.reloadWithGravity(Gravity.CENTER);
    	parentGrid.showParentProfiles();
    	final NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Removes all notifications this app has posted while the picker is visible.
    	mgr.cancelAll();
    	// Preloads an ad so a later showAdThenProceed can show one without waiting.
    	if(CommonInformation.instance.syncFlag!=0)
    		loadInterstitial();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStop below.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    	exitDialogManager=new ExitDialogManager();
		exitDialogManager.setActivityProvider(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
		exitDialogManager.dispose();
		exitDialogManager=null;
	}

	void loadInterstitial()
	{
		// Skips loading when an ad is already loaded, so a ready ad is not replaced.
		if(!this.interstitialAd.isLoaded())
	    {
		    // Create ad request.
		    final AdRequest adRequest = new AdRequest.Builder().build();
		    // Begin loading your interstitial.
		    this.interstitialAd.loadAd(adRequest);
	    }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Until registration is complete no layout is set, because onResume will redirect to the
    	// setup screen anyway.
    	boolean firstTimeSetup=!ChimaApplication.getInstance().isFullyRegistered();
    	if(firstTimeSetup==false)
    		setupProfileLayout();
    	patternChangePending=false;
    	waitingForAd=false;
    	if(CommonInformation.instance.syncFlag != 0)
    	{
			// Ad objects are created only when syncFlag is non-zero; otherwise interstitialAd
			// stays null.
			this.adCallback = new ProfileSelectorAdListener(this);

			// Create the interstitial.
			this.interstitialAd = new InterstitialAd(this.getApplicationContext());
			this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			this.interstitialAd.setAdListener(adCallback);
    	}
    }

    /**
     * Sets the picker layout and hides the emergency-call button on devices without telephony. The
     * background is a layer drawable whose inner-circle layer is tinted with a multiply colour
     * filter.
     */
    private void setupProfileLayout() {
    	this.setContentView(R.layout.profile_selector_layout);
		if (!AppUtils.hasTelephony(this)) {
			View emergencyButton=this.findViewById(R.id.emergency_call_button);
			emergencyButton.setVisibility(View.GONE);
		} 
		View root=this.findViewById(R.id.profileSelectorRoot);
		LayerDrawable baseDrawable = (LayerDrawable)this.getResources().getDrawable(R.drawable.circleandstuff);
		
		baseDrawable.findDrawableByLayerId(R.id.inner_circle_profile_selector).setColorFilter(0x59F38AB3, PorterDuff.Mode.MULTIPLY);
		root.setBackgroundDrawable(baseDrawable);
    }
	
    /**
     * When a pattern change is pending, the lock-pattern settings screen is started first, then
     * profile 1 is launched. skipAuth is the inverse of parentProceed, so true asks for
     * authentication and false skips it.
     */
    final void proceedToProfile(boolean parentProceed)
    {
    	if(patternChangePending)
    	{
    		Intent i=new Intent();
    		i.setClass(this, SettingsChangeLockPatternActivity.class);
    		startActivity(i);
    	}
    	/* Open the parent profile (id 1). */
    	boolean skipAuth = !parentProceed;
    	ChimaApplication.getInstance().setProfileAndLaunch(1, this,skipAuth);
    	
    	
    }
    
	@Override
	public final void onProfileSelected(final int gridId, final int profileId, final View view) {
		DataStore dao=DataStore.getInstance();
		Profile profile=dao.getProfile(profileId);
		if(profile.isParent())
		{
			exitDialogManager.requestExit((ParentProfile)profile);
		}
		else
		{
			ChildProfile child=(ChildProfile)profile;
			if(child.isBlockedNow())
            {
            	if(child.isBirthday())
            	{
            		Intent wish= new Intent(this,BirthdayWish.class);
            		wish.putExtra("profile_number", profileId);
            		startActivity(wish);
            	}
            	else
            		ChimaApplication.getInstance().setProfileAndLaunch(profileId,this, true);
            }
            else
            {
            	MessageDialog alert= new MessageDialog(this);
            	// Window bounds are minutes since midnight. For example, 870 gives 14:30, shown as
            	// 2:30 with the pm text; 0 gives 12:00 am and 720 gives 12:00 pm. startPM/endPM
            	// are true for hours 12 and later and select pmText.
            	int startmin=child.getWindowStart()%60;
            	int starthrs=child.getWindowStart()/60;
            	int endmin=child.getWindowEnd()%60;
            	int endhrs=child.getWindowEnd()/60;
            	boolean startPM=false;
            	boolean endPM=false;
            	if(starthrs>=12) startPM=true;
            	if(endhrs>=12) endPM=true;
            	if(startPM && starthrs!=12) starthrs-=12;
            	if(endPM && endhrs!=12) endhrs-=12;
            	if(starthrs==0) starthrs=12;
            	if(endhrs==0) endhrs=12;
            	String amText=this.getString(R.string.am);
            	String pmText=this.getString(R.string.pm);
            	
            	// isBlockedWindow chooses which of two messages is used; both take the same six
            	// time arguments.
            	if(child.isBlockedWindow())
            		alert.setMessage(this.getString(R.string.outside_play_time_allowed, starthrs,startmin,(startPM)?pmText:amText,endhrs,endmin,(endPM)?pmText:amText));
            	else
            		alert.setMessage(this.getString(R.string.inside_play_time_not_allowed,starthrs,startmin,(startPM)?pmText:amText,endhrs,endmin,(endPM)?pmText:amText));
            	alert.show();
            }
		}
	}

	@Override
	public final Activity getActivity() {
		return this;
	}

	@Override
	public void onBackPressed() {
		DataStore dao=DataStore.getInstance();
		ParentProfile profile=(ParentProfile) dao.getProfile(1);
		this.exitDialogManager.requestExit(profile);
	}
	
	/**
	 * Stores the pattern-change choice for proceedToProfile. With syncFlag zero it proceeds at
	 * once. Otherwise a loaded ad is shown and proceeding waits for the next onResume; without a
	 * loaded ad it starts a new load and proceeds immediately.
	 */
	public final void showAdThenProceed(boolean patternProceed)
	{
		
		patternChangePending=patternProceed;
	    if (CommonInformation.instance.syncFlag==0)
	    {
	    	proceedToProfile(patternChangePending);
	    	adPending=false;
	    	return;
	    }
		waitingForAd=true;
		adPending=true;	
	    // Show the ad if it's ready. Otherwise reload the ad and proceed.
	      if (interstitialAd.isLoaded()) {
	        interstitialAd.show();
	      } else {
	        waitingForAd=false;
	        loadInterstitial();
	    	proceedToProfile(patternChangePending);
	    	adPending=false;
	      }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the listener and dropping both references stops the ad object from keeping
		// this activity alive after destruction.
		if(interstitialAd!=null)
			interstitialAd.setAdListener(null);
		adCallback=null;
		interstitialAd=null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emergency_call_button:
			try {
				    // Request code 12 goes with the dialer launch; a device with no activity for
				    // this action gets a long toast instead.
				    Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
		            startActivityForResult(intent,12);
            } catch (ActivityNotFoundException e) {
                CharSequence text = this.getString(R.string.dialler_not_found);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(this.getBaseContext(), text, duration);
                toast.show();
                e.printStackTrace();
            }
			break;
		default:
			break;
		}
	}
}
