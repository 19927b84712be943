/*
 * Switches a given activity to sticky immersive full-screen mode, hiding the status and navigation
 * bars on API 19 and later; older versions and a null activity are left unchanged.
 */
package com.veldatro.immersiveui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ImmersiveMainActivity
{

	public static void onInitImmersive(final Activity mainActivity)
	{
		System.out.print ("THIS FUNCTION IS CALLED onInitImmersive ");

		if (mainActivity == null) 
		{ 
			System.out.print("Main activity passed as parameter is null");
			return; 
		} 

		// Views may only be changed on the UI thread, so the flags are posted there and the method
		// returns at once.
		mainActivity.runOnUiThread (new Runnable() 
		{ 	
			public void run ()
			{ 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
				{
					// Hide the nav bar and status bar
					final int uiOptions =   View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
							| View.SYSTEM_UI_FLAG_FULLSCREEN 
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
					final int content = android.R.id.content;
					mainActivity.findViewById(content).setSystemUiVisibility(uiOptions);
				} 
			} 
		}); 
	}

}
