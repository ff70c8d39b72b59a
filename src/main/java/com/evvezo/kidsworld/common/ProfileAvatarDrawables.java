/*
 * Builds a profile avatar as the background of an ImageView: a layered resource gets its photo,
 * gender circle and gender frame layers replaced, and a state list shows it with a colored pressed
 * circle on top when the view is pressed or selected.
 */
package com.evvezo.kidsworld.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.evvezo.kidsworld.R;

public final class ProfileAvatarDrawables {
	public String tag = this.getClass().getSimpleName();

	public static void setProfileAvatar(Resources resources, ImageView imageView, String imageUri,
			boolean isMale, boolean isParentAvatar) {
		setProfileAvatar(resources, imageView, imageUri, isMale, isParentAvatar, 1.0f);
	}
	
	public static void setProfileAvatar(Resources resources, ImageView imageView, String imageUri,boolean isMale, boolean isParentAvatar, float scale) {
		LayerDrawable layer;
		Bitmap bitmap;		
		StateListDrawable stateListDrawable; 
					
		// Clearing the image bitmap leaves only the background drawable visible.
		imageView.setImageBitmap(null);
		imageView.setBackgroundDrawable(null);
		
		// Base layer vector image 
		layer = (LayerDrawable)resources.getDrawable(R.drawable.profile_image_background);
		
		// Profile Image 
		bitmap = AppUtils.loadCircularBitmap(imageUri, 129*scale, 20*scale);
		if(bitmap != null) {
			layer.setDrawableByLayerId(R.id.profileImage, new BitmapDrawable(resources, bitmap));
		} else {
			if (isParentAvatar) { layer.setDrawableByLayerId(R.id.profileImage, resources.getDrawable(isMale ? R.drawable.default_parent_avatar_male : R.drawable.default_parent_avatar_female));
			} else { layer.setDrawableByLayerId(R.id.profileImage, resources.getDrawable(isMale ? R.drawable.default_child_male_avatar : R.drawable.default_child_female_avatar)); }
		}
		
		// Center Gender Avatar 
		layer.setDrawableByLayerId(R.id.genderCircle, resources.getDrawable(isMale ? R.drawable.boy_highlight_circle : R.drawable.girl_highlight_circle));
		
		// Gender Frame 
		layer.setDrawableByLayerId(R.id.profileFrame, resources.getDrawable(isMale ? R.drawable.profile_frame_male : R.drawable.profile_frame_female));

		// Set Image View background with a state drawable 
		LayerDrawable pressedLayerDrawable = new LayerDrawable(new Drawable[] { layer, resources.getDrawable(isMale ? R.drawable.blue_circle_pressed : R.drawable.pink_circle_pressed) });
		stateListDrawable = new StateListDrawable();
	    stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedLayerDrawable);
	    stateListDrawable.addState(new int[] {android.R.attr.state_selected}, pressedLayerDrawable);
	    // StateListDrawable uses the first entry whose states match, so this empty catch-all set
	    // must stay last; the same layer object sits under the pressed overlay and serves as the
	    // default.
	    stateListDrawable.addState(new int[] {}, layer);
	    	    
	    imageView.setBackgroundDrawable(stateListDrawable);
	  
	    imageView.invalidate();
	}
	
}
