/*
 * Builds a loading indicator from a spinning drawable and a caption, placed in a RelativeLayout
 * that is added to the activity's decor view, and then shows it, hides it or changes its caption.
 * Each public method does its view work inside runOnUiThread, casting the stored Context to
 * Activity. createindicator has to run first because it builds the layout hidden. showindicator
 * makes it visible, and settext and hideindicator act only while it is visible. The layout is kept
 * in a field across calls, so a later createindicator rebuilds the children inside the same
 * layout.
 */
package com.veldatro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NativeLoadingDisplay {

	private static final String TAG                     = "Native Indicator";	
	static String GAME_OBJECT_NAME = "ABDownloadManager";

	/**
	 * Must be an Activity because every method casts it. createindicator always overwrites it,
	 * while the other methods set it only when it is still null.
	 */
	Context m_context = null;
	
    /**
     * Stays null until the first createindicator run has executed on the UI thread, and every
     * other method checks it for that reason.
     */
    RelativeLayout mLayout = null;
    ImageView mImageView = null;
    TextView mTextView = null;
    /**
     * Width of the caption box, used to centre the caption horizontally on the x position it is
     * given.
     */
    int loadingtextwidth = 0;
    String name = "";

    /**
     * Positions come in layout pixels. The image's margins are its anchor point minus its baseline
     * size, and the caption is centred on its own anchor. msDuration is the time for one full turn
     * of the image.
     */
    public void createindicator(Context context , final String imagename,final int leftPixel,final int topPixel , final int msDuration,final String msg, final int leftTextPixel,final int topTextPixel, final int textWidth)
    {
    	m_context = context;
		
		if(m_context != null)
		{		
			((Activity)m_context).runOnUiThread(new Runnable()
			{ 
	            @SuppressLint("NewApi")
	            public void run()
	            {
		        	try
		        	{
		        		// Reusing the existing layout instead of adding a new one keeps the decor
		        		// view to a single indicator layout. Clearing its children leaves only the
		        		// image and caption built below.
		        		if(mLayout!=null)
		    			{
		    				mLayout.removeAllViews();
		    				mImageView = null;
		    				mTextView = null;
		    			}
		        		Log.v(TAG, "createindicator 1 "+imagename);
		                View rootView = ((Activity)m_context).getWindow().getDecorView();
		             	if(mLayout==null)
		    			{    		    		
		    				mLayout = new RelativeLayout(m_context);
		    				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);    		    		
		    				((ViewGroup)rootView).addView(mLayout, layoutparams);
		    			}
		             	
		             	Log.v(TAG, "createindicator 2 ");
		             	mImageView = new ImageView(m_context);
		    			// getIdentifier gives 0 for a name with no matching drawable. Any
		    			// exception in this block is only printed, so the indicator can be left
		    			// partly built.
		    			int id = m_context.getResources().getIdentifier(imagename, "drawable", m_context.getPackageName());        	        	
		             	mImageView.setImageResource(id);
		             	BitmapFactory.Options options = new BitmapFactory.Options();
		        		// Decoding at the baseline density makes w and h the drawable's size at that
		        		// baseline, not its on-screen size.
		        		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		        		Bitmap bmp = BitmapFactory.decodeResource(m_context.getResources(), id, options);
		             	int w = bmp.getWidth();
		             	int h = bmp.getHeight();    	        	
		             	Log.v(TAG, "#### "+w+" "+h);
		             	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);                         
		    			// For example, leftPixel 500 with a 64-pixel-wide bitmap gives a
		    			// leftMargin of 436.
		    			params.leftMargin = leftPixel - (w);
		    			params.topMargin = topPixel - (h);
		                             		
		    			mTextView = new TextView(m_context);
		    		    mTextView.setText(msg);
		    			mTextView.setTextColor(Color.WHITE);
		    			mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		    		    mTextView.setGravity(Gravity.CENTER);
		    		    mTextView.setShadowLayer(7.0f, 2.0f, 4.0f,0xff222222);
		    		    Log.v(TAG, "createindicator 3");
		    		 
		    		    loadingtextwidth =textWidth;
		    		    // The caption box is fixed at 100 pixels tall. With textWidth 300,
		    		    // leftTextPixel 540 and topTextPixel 800, the margins come to 390 and 750,
		    		    // which centres the box on that point.
		    		    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(loadingtextwidth,100);
		    		    textParams.leftMargin = leftTextPixel - (loadingtextwidth/2);
		    		    textParams.topMargin = topTextPixel -50 ;
		    		    // The caption is added before the image, so the image is drawn over it
		    		    // wherever the two overlap.
		    		    mLayout.addView(mTextView, textParams);
		                              
		    			mLayout.addView(mImageView , params);
		    			
		    			Log.v(TAG, "createindicator 4");
		    			
		    			// The image turns about its own centre, at half its width and half its
		    			// height. It makes one turn per msDuration milliseconds at constant speed
		    			// and repeats with no end.
		    			Animation animation = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    			animation.setDuration(msDuration);
		    			animation.setInterpolator(m_context, android.R.anim.linear_interpolator);
		    			animation.setRepeatMode(Animation.RESTART);
		    			animation.setRepeatCount(Animation.INFINITE);
		    			mImageView.startAnimation(animation);
		             	
		             	
		    			// Stays hidden until showindicator is called
		    			mLayout.setVisibility(View.GONE);
		    			Log.v(TAG, "createindicator 5");
		             }
		             catch(Exception e)
		             {
		            	 e.printStackTrace();
		             }
	            }    		            	
			});   		
		}  	
    }

    /**
     * Changes only the caption, and only while the indicator is visible. Calls made before
     * showindicator or after hideindicator are logged and dropped. The context argument is used
     * only when no context is stored yet.
     */
    public void settext(Context context , final String loadingtext)
    {
		if(m_context == null)
    	{
			m_context= context;
    	}
    	if(m_context != null)
    	{    	
    		((Activity)m_context).runOnUiThread(new Runnable()
    		{ 
    			public void run()
    			{
            		try
            		{
            			Log.v(TAG, "settext");
						if(mLayout !=null && mLayout.getVisibility() == View.VISIBLE) 
						{
							mTextView.setText(loadingtext);
							
						}
						else
						{
							Log.v(TAG, "Failed to settext");
						}
            		}
            		catch(Exception e)
            		{
            			Log.v(TAG, e.toString());
            			e.printStackTrace();
            		}  
        		} 
            });		
        }
     }
    /**
     * Works like the two-argument settext but also moves and resizes the caption box. It uses the
     * same centring arithmetic as createindicator, with a 100-pixel height and a top 50 pixels
     * above yPos.
     */
    public void settext(Context context , final String loadingtext,final int xPos,final int yPos,final int textWidth)
    {
		if(m_context == null)
    	{
			m_context= context;
    	}
    	if(m_context != null)
    	{    	
    		((Activity)m_context).runOnUiThread(new Runnable()
    		{ 
    			public void run()
    			{
            		try
            		{
            			Log.v(TAG, "settext");
						if(mLayout !=null && mLayout.getVisibility() == View.VISIBLE) 
						{
							mTextView.setText(loadingtext);
							loadingtextwidth = textWidth;
							RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(loadingtextwidth, 100);							
							textParams.leftMargin = xPos - loadingtextwidth/2;
							textParams.topMargin = yPos - 50;								
							// Replacing the layout params makes the RelativeLayout lay the caption
							// out again at its new margins.
							mTextView.setLayoutParams(textParams);
							
						}
						else
						{
							Log.v(TAG, "Failed to settext");
						}
            		}
            		catch(Exception e)
            		{
            			Log.v(TAG, e.toString());
            			e.printStackTrace();
            		}  
        		} 
            });		
        }
     }
    /**
     * Switches the layout from GONE to VISIBLE only. If createindicator's UI work has not run yet,
     * or the indicator is already showing, the call just logs a failure.
     */
    public void showindicator(Context context)
    {
		if(m_context == null)
    	{
			m_context= context;
    	}
    	if(m_context != null)
    	{    	
    		((Activity)m_context).runOnUiThread(new Runnable()
    		{ 
    			public void run()
    			{
            		try
            		{
            			Log.v(TAG, "show");
						if(mLayout !=null && mLayout.getVisibility() == View.GONE) 
						{
							mLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							Log.v(TAG, "Failed to show");
						}
            		}
            		catch(Exception e)
            		{
            			Log.v(TAG, e.toString());
            			e.printStackTrace();
            		}  
        		} 
            });		
        }
     }
    
    /**
     * Hides the layout without removing its views, so showindicator can show the same spinning
     * image and caption again without rebuilding them.
     */
    public void hideindicator(Context context)
    {
    	if(m_context == null)
    	{
			m_context= context;
    	}
    	if(m_context != null)
    	{    	
    		((Activity)m_context).runOnUiThread(new Runnable()
    		{ 
    			public void run()
    			{
            		try
            		{
            			Log.v(TAG, "hide");
						if(mLayout !=null && mLayout.getVisibility() == View.VISIBLE) 
						{
							mLayout.setVisibility(View.GONE);	
							
						}
						else
						{
							Log.v(TAG, "Failed to hide");
						}
            		}
            		catch(Exception e)
            		{
            			Log.v(TAG, e.toString());
            			e.printStackTrace();
            		}  
        		} 
            });		
        }
     }
}
