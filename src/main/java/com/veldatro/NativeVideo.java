/*
 * Plays a raw-resource video in an overlay attached to the host Activity's decor view, with two
 * text labels and an optional spinning image on top, and reports the end of playback to Unity. The
 * entry points that touch views cast the stored context to an Activity and post their view work to
 * its UI thread with runOnUiThread. The first videoPlay call builds the overlay from the
 * "videoplayer" layout; videoPlay1 builds a similar one in code. Both cache the layout, VideoView
 * and labels in fields that later calls reuse. videoPosition carries the playback position from
 * pause to resume and is reset to 0 by a new play, by hide and by completion. Both hide and the
 * completion listener send "VideoFinished" to the Unity object named in GAME_OBJECT_NAME.
 */
package com.veldatro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint's API-level checks are off for the whole class, so calls such as removeRule are not
 * flagged; the only runtime version check is the display-size branch in videoPlay1.
 */
@SuppressLint("NewApi")
public class NativeVideo implements MediaPlayer.OnCompletionListener
{
	private final static String TAG = "NativeVideo";
	/**
	 * Receiver name for every UnitySendMessage call. It is static and not final, so all instances
	 * share one value and it can be reassigned.
	 */
	static String GAME_OBJECT_NAME = "ABDownloadManager";
	/**
	 * Every UI post casts this to Activity. show, showImage, showText(3 args), setText and
	 * settextalignment overwrite it. The positioned showText and settextcolor set it only while it
	 * is null. pause, resume and hide never set it and do nothing until it exists.
	 */
	Context m_context=null;
	
	/**
	 * Null until the first videoPlay or videoPlay1 call. After that it is reused, and the
	 * positioned showText acts only while it is VISIBLE.
	 */
	RelativeLayout mRGVideoLayout=null;
	VideoView mVideoView=null;
	
	TextView mTextView1=null;
	TextView mTextView2=null;
	
	ImageView mImageView=null;
	
	/**
	 * Milliseconds captured by pause. A value of 0 makes resume call start() instead of seeking.
	 */
	int videoPosition = 0;
	Boolean m_loopVideo = false;
	String name = "";
	/**
	 * Gates the Log.v tracing. The warnings in sendMessageToUnity and the exception log in
	 * settextcolor are written regardless.
	 */
	boolean mEnableDebugLog = false;
	
	
	/**
	 * Builds the overlay in code on the first call: a full-screen RelativeLayout and a
	 * wrap-content VideoView, both added straight to the decor view (the video is a sibling of the
	 * layout, not its child), plus two centred labels inside the layout. Every call then loads the
	 * named raw video, resets the position, shows the views and starts playback.
	 */
	public void videoPlay1( String videoname)
	{
			name=videoname;
			if( mEnableDebugLog)
				Log.v("NativeUnity","#### Showing Video");
	
		    try
		    {
		    	if( mVideoView==null)
		    	{   
				    View rootView = ((Activity) m_context).getWindow().getDecorView();
	
		    	       	mRGVideoLayout = new RelativeLayout(m_context);
		    	       	RelativeLayout.LayoutParams rgvideolayoutparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
		    	       	((ViewGroup)rootView).addView(mRGVideoLayout, rgvideolayoutparams);
		    	       	
		    	       	mVideoView = new VideoView(m_context);
		    	       	RelativeLayout.LayoutParams videoviewlayoutparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	       	((ViewGroup)rootView).addView(mVideoView, videoviewlayoutparams);
		    	       	
			    		WindowManager w = ((Activity) m_context).getWindowManager();
			    	    Display d = w.getDefaultDisplay(); 
			    		int width,height;
			    		// Display.getSize only exists from HONEYCOMB_MR2, so older releases fall
			    		// back to getWidth and getHeight. Both paths yield the display size in
			    		// pixels.
			    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
					    {
						    Point p = new Point();
						    d.getSize(p);
						    width = p.x; 
						    height = p.y;
					    }
					    else
					    {
						    width = d.getWidth(); 
						    height = d.getHeight();
					    }
	
			    		// Each label is half the screen wide and 100 px tall. For example, at
			    		// 1920x1080, loadingtextwidth is 960, label 1 gets leftMargin 1440-480=960
			    		// and topMargin 980, so it sits centred on the three-quarter line in the
			    		// bottom 100 px. Label 2 starts at the screen centre (960, 540).
			    		int loadingtextwidth = width/2;
	
			    		mTextView1 =  new TextView(m_context);
			    		mTextView1.setText("HI HI");
			    		mTextView1.setTextColor(Color.WHITE);
			    		mTextView1.setGravity(android.view.Gravity.CENTER);
			    		RelativeLayout.LayoutParams textparams1 = new RelativeLayout.LayoutParams( loadingtextwidth, 100);
			    		textparams1.leftMargin = (int)(width*0.75f - loadingtextwidth/2);
			    		textparams1.topMargin = height-100;
			    		
			    		mTextView2 =  new TextView(m_context);
			    		mTextView2.setText("HI HI");
			    		mTextView2.setTextColor(Color.WHITE);
			    		mTextView2.setGravity(android.view.Gravity.CENTER);
			    		RelativeLayout.LayoutParams textparams2 = new RelativeLayout.LayoutParams( loadingtextwidth, 100);
			    		textparams2.leftMargin = width/2;
			    		textparams2.topMargin = height/2;
			    		
			    		mRGVideoLayout.addView( mTextView1, textparams1);
			    		mTextView1.bringToFront();
			    		mRGVideoLayout.addView( mTextView2, textparams2);
			    		mTextView2.bringToFront();
		    	    }
		    	    
		    	    
		    		// Addresses the video by its raw resource entry name, which has no file
		    		// extension. The same URI form is used by videoPlay.
		    		String uripath = "android.resource://"+m_context.getPackageName()+"/raw/" + videoname;
		    		Uri uri = Uri.parse(uripath);
	
		    		if( mEnableDebugLog)
					    Log.v("NativeUnity","#### videoPlay : 4 "+uripath);
	
							    // Puts the video surface above other SurfaceViews in the window
							    // while the window's own views, such as the labels, still draw
							    // over it.
							    mVideoView.setZOrderMediaOverlay(true);
		    	    
				    if( mEnableDebugLog)
					    Log.v("NativeUnity","#### videoPlay : 5");
				    mVideoView.setVideoURI(uri);
	
					    // A fresh play always resets the position, so a resume that is not
					    // preceded by pause restarts with start().
					    videoPosition =0;
	
				    if( mEnableDebugLog)
					    Log.v("NativeUnity","#### videoPlay : 7");
				    mRGVideoLayout.setVisibility(View.VISIBLE);
				    mVideoView.setVisibility(View.VISIBLE);
				    mVideoView.requestFocus();
				    mVideoView.start();
				    mTextView1.setVisibility(View.VISIBLE);
				    mTextView2.setVisibility(View.VISIBLE);
				    // The labels are raised again after the video starts so they stay above it in
				    // drawing order.
				    mTextView1.bringToFront();
				    mTextView2.bringToFront();
				    
			}
		    catch (Exception e)
		    {
		    	if( mEnableDebugLog)
				    Log.v("NativeUnity","#### videoPlay : "+e.toString());
		    		// Any exception is swallowed here, including a ClassCastException from a
		    		// non-Activity context, and its stack trace is printed regardless of the debug
		    		// flag.
		    		e.printStackTrace();
		    }
   	}
	
	
   	/**
   	 * On the first call, inflates the layout named "videoplayer" into the decor view and finds the
   	 * VideoView named "videoview"; later calls reuse both. Every call sets the URI, resets the
   	 * position, shows and starts the video, and looks up the labels named "videoText1" and
   	 * "videoText2" again.
   	 */
   	public void videoPlay( String videoname)
   	{
   		name=videoname;
   		if( mEnableDebugLog)
   			Log.v("NativeUnity","#### Showing Video");

	    try
	    {
	    	if( mVideoView==null)
	    	{    	    	
			    View rootView = ((Activity) m_context).getWindow().getDecorView();
			    // getIdentifier resolves the layout by name at run time and returns 0 if none
			    // exists, in which case inflate throws and the catch below absorbs it.
			    int layoutid = m_context.getResources().getIdentifier("videoplayer", "layout", m_context.getPackageName() );
			    if( mEnableDebugLog)
			            Log.v("NativeUnity","#### videoPlay : 1");
			    // The decor view is passed as parent with attachToRoot false so the XML layout
			    // params are built for that parent; the view is then added explicitly.
			    mRGVideoLayout = (RelativeLayout) LayoutInflater.from(m_context).inflate(layoutid, (ViewGroup) rootView, false);
			    ((ViewGroup) rootView).addView(mRGVideoLayout);
			    
				    if( mEnableDebugLog)
					    Log.v("NativeUnity","#### videoPlay : 2");
	
				    int videoviewID = m_context.getResources().getIdentifier("videoview", "id", m_context.getPackageName());
				    // The VideoView is searched through the Activity's whole window, which now
				    // includes the overlay just added. If it is not found, the next line throws
				    // and mVideoView stays null.
				    mVideoView = (VideoView)((Activity) m_context).findViewById(videoviewID);
	
				    if( mEnableDebugLog)
					    Log.v("NativeUnity","#### videoPlay : 3");
	
				    // Registering here is what makes onCompletion fire for videos started through
				    // this method.
				    mVideoView.setOnCompletionListener(this);
	    	}
	    	    
	    	    
	    		String uripath = "android.resource://"+m_context.getPackageName()+"/raw/" + videoname;
	    		Uri uri = Uri.parse(uripath);

	    		if( mEnableDebugLog)
				    Log.v("NativeUnity","#### videoPlay : 4 "+uripath);

						    mVideoView.setZOrderMediaOverlay(true);
	    	    
			    if( mEnableDebugLog)
				    Log.v("NativeUnity","#### videoPlay : 5");
			    mVideoView.setVideoURI(uri);

			    mVideoView.requestFocus();

			    if( mEnableDebugLog)
				    Log.v("NativeUnity","#### videoPlay : 6");

				    videoPosition =0;

			    if( mEnableDebugLog)
				    Log.v("NativeUnity","#### videoPlay : 7");
			    mRGVideoLayout.setVisibility(View.VISIBLE);
			    mVideoView.setVisibility(View.VISIBLE);
			    mVideoView.requestFocus();
			    mVideoView.start();
			    int videotext1ID = m_context.getResources().getIdentifier("videoText1", "id", m_context.getPackageName());
			    // Labels are looked up only inside the overlay. A missing id leaves the field
			    // null, and the text methods skip null labels; the positioned showText ends in its
			    // catch.
			    mTextView1 = (TextView) mRGVideoLayout.findViewById( videotext1ID );
			    
			    int videotext2ID = m_context.getResources().getIdentifier("videoText2", "id", m_context.getPackageName());
			    mTextView2 = (TextView) mRGVideoLayout.findViewById( videotext2ID );
			}
	    catch (Exception e)
	    {
	    	if( mEnableDebugLog)
			    Log.v("NativeUnity","#### videoPlay : "+e.toString());
	    		e.printStackTrace();
	    }

   		
   		    	
    }
    	
	
	/**
	 * Stores the context and runs videoPlay on the UI thread. path is a raw resource name, not a
	 * file path. The Activity cast happens outside any try, so a non-Activity context throws to
	 * the caller.
	 */
	void show(Context context,final String path )
	{
		if( mEnableDebugLog)
			Log.v("NativeUnity","#### show");
		
		m_context = context;
        //Perform head over to UI Thread
		((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
            	videoPlay(path);
            }
    });
	}
	
	/**
	 * Adds a new ImageView for each call, centred on (leftPixel, topPixel) and spinning one full
	 * turn every msDuration ms forever. Nothing happens unless an overlay exists. mImageView keeps
	 * only the latest image, and none is removed here.
	 */
	public void showImage( Context context,final String imagename, final int leftPixel,final int topPixel, final int msDuration )
	{
		if( mEnableDebugLog)
			Log.v("NativeUnity","#### showImage");
		m_context = context;

        //Perform head over to UI Thread
		((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
            	if( mRGVideoLayout!=null )
            	{
	    		    mImageView = new ImageView(m_context);
	    		    int id = m_context.getResources().getIdentifier(imagename , "drawable", m_context.getPackageName());
	    		    
		    	    Drawable d = m_context.getResources().getDrawable(id);
		    	    mImageView.setImageResource(id);
		    	    
		    	    BitmapFactory.Options options = new BitmapFactory.Options();
		       		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		       		if( mEnableDebugLog)
		       			Log.v("NativeVideo","#### "+d.getIntrinsicWidth()+" "+d.getIntrinsicHeight());
		       		
		            // The intrinsic size is used only to centre the image. For example, a 64x64
		            // drawable at (500, 300) gets margins 468 and 268.
		            int w = d.getIntrinsicWidth();
		            int h = d.getIntrinsicHeight();
		            
		            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			    		         ViewGroup.LayoutParams.WRAP_CONTENT,
			    		         ViewGroup.LayoutParams.WRAP_CONTENT);
		            // Center the image on the given pixel
		            params.leftMargin = leftPixel-(w/2);
		            params.topMargin = topPixel-(h/2);
		            
		            // Pivot values 0.5 RELATIVE_TO_SELF rotate the image about its own centre. The
		            // linear interpolator keeps the speed constant, and RESTART with INFINITE
		            // loops without reversing.
		            Animation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		            animation.setDuration(msDuration);
		            
		            animation.setInterpolator(m_context, android.R.anim.linear_interpolator);
		            animation.setRepeatMode(Animation.RESTART);
		            animation.setRepeatCount(Animation.INFINITE);
		            
		            mRGVideoLayout.addView(mImageView,params);
		            mRGVideoLayout.bringChildToFront(mImageView);
		            mRGVideoLayout.invalidate();
		            
		            mImageView.startAnimation(animation);
		            
            	}
            	else
            	{
            		if( mEnableDebugLog)
                		Log.v("NativeUnity","#### showImage : Video is not playing");
            	}
            }
		});
	}
	
	/**
	 * Replaces both labels' text without moving them; a null label is skipped.
	 */
	void showText(Context context,final String text1, final String text2)
	{
		if( mEnableDebugLog)
			Log.v("NativeUnity","#### show");
		m_context = context;

        //Perform head over to UI Thread
		((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
            	if( mTextView1!=null )
	    			mTextView1.setText(text1);
	    		if( mTextView2!=null)
	    			mTextView2.setText(text2);
            }
		});
	}
	
	void showText1(Context context,final String textToShow )
	{
		setText(context, 1, textToShow);		
	}
	
	void showText2(Context context,final String textToShow )
	{
		setText(context, 2, textToShow);		
	}
	
	/**
	 * Only id 1 selects label 1, and only while that label exists. Any other id, or id 1 with a
	 * null label 1, writes label 2 if it exists. For example, setText(ctx, 1, "x") before any
	 * overlay exists changes nothing.
	 */
	void setText(Context context,final int videotextID, final String videotext )
	{
		if( mEnableDebugLog)
			Log.v("NativeUnity","#### show");
		m_context = context;

        //Perform head over to UI Thread
		((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
            	if( videotextID==1 && mTextView1!=null )
            	{
            		mTextView1.setText(videotext);
            	}
            	else
	    		{
            		if( mTextView2!=null)
            			mTextView2.setText(videotext);
	    		}
            }
		});
	}

    public void showText1(Context context, String videotext

            , int xPos  /* pixel from 0 to screenwidth of device*/
            , int yPos /* pixel from 0 to screenhight of device*/
            , int textWidth
    )
    {
        showText(context,1, videotext, xPos, yPos, textWidth);
    }
    
    public void showText2(Context context, String videotext, int xPos, int yPos, int textWidth)
    {
    	showText(context,2, videotext, xPos, yPos, textWidth);
    }

    /**
     * Moves one label to an absolute spot: its bottom and right anchors are removed and it is
     * pinned to the overlay's top-left. For example, xPos 100, yPos 50 and textWidth 400 put its
     * left edge 100 px in, its top 50 px down, and make it 400 px wide. Id 1 means label 1; any
     * other id means label 2.
     */
    public void showText(Context context,final int videotextID, final String videotext

            , final int xPos  /* pixel from 0 to screenwidth of device*/
            , final int yPos /* pixel from 0 to screenhight of device*/
            , final int textWidth
    )
    {
        if(m_context==null ) {
            m_context = context;
        }

        if(m_context==null )
            return;

        //Perform head over to UI Thread
        ((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
                try
                {
                	// Skipped while the overlay is hidden, for example after pause or completion,
                	// so positions cannot be set before the video shows.
                	if( mRGVideoLayout!=null && mRGVideoLayout.getVisibility()==View.VISIBLE )
                	{
	            		if( mEnableDebugLog)
	            		    Log.v("NativeVideo","showText1");
			            TextView videoTextView = ( videotextID==1 ) ? mTextView1 : mTextView2;
		    			// A null label makes this throw; the catch below logs the exception and
		    			// the call has no effect.
		    			RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)videoTextView.getLayoutParams();
		    			layoutparam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    			layoutparam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    			layoutparam.leftMargin = xPos;
		    			layoutparam.topMargin = yPos;
		    			layoutparam.width = textWidth;
		    			videoTextView.setLayoutParams(layoutparam);
		    			videoTextView.setText(videotext);
                	}
                	else
                	{
                		if( mEnableDebugLog)
                		    Log.v("NativeVideo","Failed to settext");
                	}
	    				            
                }
	    		catch(Exception e)
	            {
	    			if( mEnableDebugLog)
	    				Log.v("NativeVideo",e.toString());
	    			e.printStackTrace();
	            }
            }
    });
}

    
    public void settext1alignment(Context context, int alignment)
    {
    	settextalignment(context, 1, alignment);
    }
    
    public void settext2alignment(Context context, int alignment)
    {
    	settextalignment(context, 2, alignment);
    }
    
    
    /**
     * Alignment 0 centres the text, any positive value right-aligns it, and any negative value
     * left-aligns it, all within the label's own box. Id 1 means label 1; anything else means
     * label 2.
     */
    public void settextalignment(Context context, final int videotextID, final int alignment)
    {
		if( mEnableDebugLog)
			Log.v("NativeUnity","#### settextalignment");
		m_context = context;

        //Perform head over to UI Thread
		((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
	    		
	    		TextView videoTextView = ( videotextID==1 ) ? mTextView1 : mTextView2;
	    		if( videoTextView!=null )
	    		{
		    		if( alignment ==0 )
		    		{
		    			videoTextView.setGravity(android.view.Gravity.CENTER);
		    		}
		    		else if( alignment >0)
		    		{
		    			videoTextView.setGravity(android.view.Gravity.RIGHT);
		    		}
		    		else
		    		{
		    			videoTextView.setGravity(android.view.Gravity.LEFT);
		    		}
	    		}
            }
		});
    }
    
    public void settext1color(Context context, int red, int green, int blue, int alpha)
    {
    	settextcolor(context, "videoText1", red, green, blue, alpha);
    }
    
    public void settext2color(Context context, int red, int green, int blue, int alpha)
    {
    	settextcolor(context, "videoText2", red, green, blue, alpha);
    }
    
    

    /**
     * Unlike the other label methods, this looks up the label by resource name ("videoText1" or
     * "videoText2") anywhere in the window instead of using the cached fields. It therefore also
     * works on a label from videoPlay1 only if one with that id exists.
     */
    public void settextcolor(Context context,final String videotextID,  final int red, final int green, final int blue, final int alpha)
    {
        if(m_context==null ) {
        	m_context = context;
        }

        if(m_context==null )
            return;

        //Perform head over to UI Thread
        ((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
                try
                {
                	if( mEnableDebugLog)
	    				Log.v("NativeVideo","settextcolor");
				    View rootView = ((Activity) m_context).getWindow().getDecorView();
					
            		int textViewID = m_context.getResources().getIdentifier(videotextID, "id", m_context.getPackageName());
            		TextView videoTextView = (TextView)rootView.findViewById(  textViewID );
	    				if (videoTextView != null)
	    				{
	    					// Each channel is expected in 0-255. For example, settext1color(ctx,
	    					// 255, 0, 0, 255) gives opaque red 0xFFFF0000.
	    					videoTextView.setTextColor( Color.argb(alpha,red,green, blue) );
	    				
	    				}            			
                
            		            	
                }
	    		catch(Exception e)
	            {
	    			Log.v("NativeVideo",e.toString());
	    			e.printStackTrace();
	            }
            }
    });
}
	
	/**
	 * The context argument is not read; the stored one is used. The position is captured on the UI
	 * thread after this method returns. suspend() releases the player, and both views are hidden.
	 */
	void pause( Context context)
	{
		if( mEnableDebugLog)
			Log.v("NativeUnity","####  Video Pause ");
		if( m_context!=null )
		{
			((Activity) m_context).runOnUiThread(new Runnable() {
	            public void run() {
	            	if( mVideoView!=null )
		        	{
	            		if( mEnableDebugLog)
	            			Log.v("NativeUnity","####  Video can Pause "+mVideoView.canPause());
		        		videoPosition = mVideoView.getCurrentPosition();
	            		if( mEnableDebugLog)
	            			Log.v("NativeUnity","####  Video Pause : "+videoPosition);
			        	mVideoView.suspend();
			        	mVideoView.setVisibility(View.INVISIBLE);
			        	mRGVideoLayout.setVisibility(View.INVISIBLE);
		        	}
		        	else
		        		videoPosition =0;
	            }
	    });
		}
	}
	
	/**
	 * A saved position of 0 restarts with start(). Otherwise seekTo is issued on both sides of
	 * resume(), which reopens the suspended video; VideoView keeps a seek requested before its
	 * player is ready and applies it once prepared.
	 */
	void resume( Context context)
	{
		if( mEnableDebugLog)
			Log.v("NativeUnity","####  Video Resume "+videoPosition);
		if( m_context!=null )
		{
			((Activity) m_context).runOnUiThread(new Runnable() {
	            public void run() {
	            	if( mVideoView!=null )
		        	{
	            		if( mEnableDebugLog)
	            			Log.v("NativeUnity","####  Video Resume");
	        			if( videoPosition==0 )
	        			{
	            			if( mEnableDebugLog)
	            				Log.v("NativeUnity","####  Video Resume position 0");
			        		mRGVideoLayout.setVisibility(View.VISIBLE);
			        		mVideoView.setVisibility(View.VISIBLE);
			        		mVideoView.requestFocus();
			        		mVideoView.start();
	        			}	        			
	        			else
	        			{
	        				mRGVideoLayout.setVisibility(View.VISIBLE);
			        		mVideoView.setVisibility(View.VISIBLE);
			        		mVideoView.requestFocus();
			        		mVideoView.seekTo(videoPosition);
							mVideoView.resume();
							mVideoView.seekTo(videoPosition);
	        			}
		        	}
	            }
	    });
		}
		
	}
    /**
     * The position reset and the "VideoFinished" message happen on the calling thread, before the
     * posted hide runs. The views are suspended and hidden only if the video is still playing; a
     * paused video is already invisible.
     */
    void hide( Context context)
	{
    	
    	videoPosition = 0;
		if( mEnableDebugLog)
			Log.v("NativeUnity","####  Video Pause");
		if( m_context!=null )
		{
			((Activity) m_context).runOnUiThread(new Runnable() {
	            public void run() {
	            	if( mVideoView!=null && mVideoView.isPlaying() )
		        	{
			        	mVideoView.suspend();
			        	mVideoView.setVisibility(View.INVISIBLE);
			        	mRGVideoLayout.setVisibility(View.INVISIBLE);
		        	}
	            }
	    });
		}

    	sendMessageToUnity("VideoFinished","");
	}
	
    /**
     * VideoView invokes this when playback reaches the end (registered only by videoPlay). It
     * hides the video and the overlay, resets the position and notifies Unity.
     */
    public void onCompletion(MediaPlayer mp)
    {
		if( mEnableDebugLog)
			Log.v("NativeUnity","####  Video finished");
    	mVideoView.setVisibility(View.INVISIBLE);
    	mRGVideoLayout.setVisibility(View.INVISIBLE);
    	
		videoPosition = 0;

		sendMessageToUnity("VideoFinished","");
    }
    
    
    /**
     * UnitySendMessage is native and throws UnsatisfiedLinkError while Unity's library is not
     * loaded. In that case a single retry is scheduled on its own Timer thread 20000 ms later.
     * Other failures are only logged.
     */
    public static void sendMessageToUnity(final String methodName,final String methodArgument) {
        try {
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, methodArgument);
        } catch (java.lang.UnsatisfiedLinkError e1) {

            Timer sendMessageTimer = new Timer("unitysendmessage");

            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    try {
                        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, methodArgument);
                    } catch (java.lang.UnsatisfiedLinkError e) {
                        Log.w(TAG,"Could not notify Unity for " + methodName + " event as gameobject is not yet active");
                        return;
                    } catch (Exception e) {
                        Log.w(TAG,"Could not notify Unity for "+methodName +" event");
                    } finally {
                        // The finally block runs even after the early return, so the task and its
                        // timer thread always end after the one retry.
                        cancel();
                        sendMessageTimer.cancel();
                    }
                }
            };
            sendMessageTimer.schedule(timerTask, 20000);   // Unity not ready yet: retry once after 20 seconds
        } catch (Exception e1) {
            Log.w(TAG,"Could not notify Unity for "+methodName+" event");
        }
    }

	/**
	 * enabled is unboxed into the primitive field, so it must not be null; the context argument is
	 * unused.
	 */
	public void setdebuglog( Context context, Boolean enabled )
	{
		mEnableDebugLog = enabled;
	}
}
