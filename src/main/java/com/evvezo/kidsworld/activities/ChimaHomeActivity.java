/*
 * Applies the application's current mode through ChimaApplication, then finishes immediately
 * without showing any layout.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.os.Bundle;

import com.evvezo.kidsworld.ChimaApplication;

public class ChimaHomeActivity extends Activity
{
	final String tag = getClass().getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ChimaApplication.getInstance().applyCurrentMode(this);
		finish();
	}

}
