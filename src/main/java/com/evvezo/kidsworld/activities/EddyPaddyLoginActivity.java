/*
 * Shows the login layout and nothing else.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.os.Bundle;

import com.evvezo.kidsworld.R;

public class EddyPaddyLoginActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eddypaddy_login_layout);
	}
}
