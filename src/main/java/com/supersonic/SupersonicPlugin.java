/*
 * Bridges an ad SDK publisher to a Unity game. A single shared instance builds the publisher,
 * forwards init and show requests to it, and receives the SDK's listener callbacks. Each callback
 * becomes a string event sent through SupersonicUnityManager.sendUnityEvent to the
 * "SupersonicEvents" game object, with structured payloads packed as JSON. The publisher is built
 * on first access and built again after release(), so any call after a release gets a fresh one.
 * Init, resume and pause are posted to the activity's UI thread, while show and credit requests
 * run on the caller's thread.
 */
package com.supersonic;

import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnGenericFunctionListener;
import com.supersonicads.sdk.listeners.OnInterstitialListener;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SupersonicPlugin implements OnGenericFunctionListener, OnInterstitialListener,
		OnRewardedVideoListener, OnOfferWallListener {

	// DELEGATES
	private SSAPublisher publisher;
	private final static String SUPERSONIC_EVENT_GAMEOBJECT = "SupersonicEvents";
	protected static final String TAG = "Supersonic Unity Plugin";
	/**
	 * Last offerwall total forwarded to Unity, shared by all instances and starting at 0, so a
	 * first credit report whose total is 0 is treated as a repeat and not forwarded.
	 */
	private static int totalCredits = 0;
    private Boolean released = false;
    /**
     * Test level taken from getInstance; any value above 0 makes the publisher a test instance,
     * and it is only updated when the instance is new or released.
     */
    private static int debugMode = 0;
	private static SupersonicPlugin _instance; 
	
	//Singleton functions
    public static SupersonicPlugin getInstance() {
        return getInstance(0);
    }

    /**
     * The testMode argument only takes effect when the instance is first created or was released;
     * for example, getInstance(2) after getInstance(0) keeps test mode 0 until release() is
     * called.
     */
    public static SupersonicPlugin getInstance(int testMode) {
        Boolean firstTimeUse = false;
        if (_instance == null) {
            _instance = new SupersonicPlugin();
            firstTimeUse = true;
        }

        if (firstTimeUse || _instance.released) {
            debugMode = testMode;
            // Builds the publisher right away so later calls find it ready.
            _instance.getPublisherInstance();
        }
        return _instance;
    }

	// Creates the publisher lazily, or again after it was released
    private SSAPublisher getPublisherInstance() {
        // release() sets both released and publisher to null, so either condition triggers a
        // rebuild; clearing released afterwards lets release() work again on the new publisher.
        if (released || publisher == null) {
            if (debugMode > 0) {
                publisher = SSAFactory.getPublisherTestInstance(SupersonicUnityManager.getActivity(), debugMode);
            } else {
            	publisher = SSAFactory.getPublisherInstance(SupersonicUnityManager.getActivity());
            }
            released = false;
        }
        return _instance.publisher;
    }

    //Releasing supersonic resources
    public void release() {
		// Guarded so a second release() without a new publisher in between does nothing.
		if (publisher != null && !released)
        {
		   // Returns the existing publisher here, because released is false and publisher is
		   // non-null at this point.
		   getPublisherInstance().release(SupersonicUnityManager.getActivity());
		   released = true;
		   publisher = null;
        }
	}

	// Activity related functionality
	  public void onResume(){
	        // The publisher is fetched inside the Runnable on the UI thread, so it is rebuilt
	        // there if it was released.
	        SupersonicUnityManager.getActivity().runOnUiThread(
	                new Runnable() {
	                    public void run() {
	                    	getPublisherInstance().onResume(SupersonicUnityManager.getActivity());
	                    }
	                }
	        );
	    }


	public void onPause(){
        SupersonicUnityManager.getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                    	getPublisherInstance().onPause(SupersonicUnityManager.getActivity());
                    }
                }
        );
    }

    // Advertise functionality
    public static void reportAppStarted() {
        SSAFactory.getAdvertiserInstance().reportAppStarted(SupersonicUnityManager.getActivity());
    }
     
    // Rewarded Video functionality
	public void initRewardedVideo(final String appKey, final String userId, final String extraParamsJson){
		SupersonicUnityManager.getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                    	// Passing SupersonicPlugin.this registers this object as the
                    	// rewarded-video listener, which is what makes the onRV callbacks below
                    	// fire.
                    	getPublisherInstance().initRewardedVideo(appKey, userId,SupersonicHelper.getExtraParamsFromJson(extraParamsJson), SupersonicPlugin.this);
                    }
                }
        );
    }

	/**
	 * Unlike the init calls, this runs on the caller's thread.
	 */
	public void showRewardedVideo(){
        getPublisherInstance().showRewardedVideo();
	}

	// Interstitial functionality
	public void initInterstitial(final String appKey, final String userId, final String extraParamsJson) {
        SupersonicUnityManager.getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        getPublisherInstance().initInterstitial(appKey, userId, SupersonicHelper.getExtraParamsFromJson(extraParamsJson), SupersonicPlugin.this);
                    }
                }
        );
    }

    public void forceShowInterstitial() {
        getPublisherInstance().forceShowInterstitial();
    }

    public void showInterstitial() {
        getPublisherInstance().showInterstitial();
    }

    // Offerwall functionality
    public void showOfferWall(final String appKey, final String userId, final String extraParamsJson) {
        // Passing this as the listener routes the results to the onOW callbacks below.
        getPublisherInstance().showOfferWall(appKey, userId, SupersonicHelper.getExtraParamsFromJson(extraParamsJson), this);
    }

    public void getOfferWallCredits(final String appKey, final String userId) {
        getPublisherInstance().getOfferWallCredits(appKey, userId, this);
    }
    
	// INTERNAL DELEGATE UNITED WITH UNITY MANAGER
	@Override
	public void onOWShowSuccess() {
	}

	@Override
	public void onOWShowFail(final String error) {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onOWShowFail", error);
	}

	@Override
	public boolean onOWAdCredited(final int credits, final int totalCredits,	boolean totalCreditsFlag) {
		// The parameter shadows the static field, hence the qualified name. Repeated totals are
		// dropped: totals 5, 5, 8 produce events for 5 and 8 only. True is returned in both cases.
		if (SupersonicPlugin.totalCredits == totalCredits){
			return true;
		}
		SupersonicPlugin.totalCredits = totalCredits;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("credits", credits);
		args.put("totalCredits", totalCredits);
		args.put("totalCreditsFlag", totalCreditsFlag);
        // The payload carries the keys credits, totalCredits and totalCreditsFlag, with numbers
        // and a boolean kept as JSON types.
        JSONObject json = new JSONObject(args); 
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onOWAdCredited", json.toString());
		return true;
	}

	@Override
	public void onGetOWCreditsFailed(final String error) {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onGetOWCreditsFailed", error);
	}

	@Override
	public void onOWAdClosed() {
	    // The Unity event name ("onOWDidClose") differs from the callback name, so the Unity side
	    // must listen for this name.
	    SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onOWDidClose", "");
	}

	@Override
	public void onRVInitSuccess(final AdUnitsReady aur) {
        // The payload holds the three ad-unit counts as JSON numbers under the keys shown.
        Map<String, Integer> args = new HashMap<String, Integer>();
		args.put("numOfAdUnits", aur.getNumOfAdUnits());
		args.put("totalNumberCredits", aur.getTotalNumberCredits());
		args.put("firstCampaignCredits", aur.getFirstCampaignCredits());
		JSONObject json = new JSONObject(args);
		
	    SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onRVInitSuccess", json.toString());
	}

	@Override
	public void onRVInitFail(final String description) {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onRVInitFail", description);
	}

	@Override
	public void onRVNoMoreOffers() {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onRVNoMoreOffers", "");
	}

	@Override
	public void onRVAdClosed() {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onRVDidClose", "");
	}

	@Override
	public void onRVAdCredited(final int credits) {
        // Credits are sent as a decimal string, for example "10".
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onRVAdCredited", String.valueOf(credits));
	}
	

    @Override
    public void onInterstitialInitSuccess() {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISInitSuccess", "");
    }

    @Override
    public void onInterstitialInitFail(final String description) {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISInitFail", description);
    }

    @Override
    public void onInterstitialAvailability(boolean isAvailable) {
        // Availability travels as the literal text "true" or "false".
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISAvailability", (isAvailable?"true":"false"));
    }

    @Override
    public void onInterstitialShowSuccess() {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISShowSuccess", "");
    }

    @Override
    public void onInterstitialShowFail(final String description) {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISShowFail", description);
    }

    @Override
    public void onInterstitialAdClicked() {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISAdClicked", "");
    }

    @Override
    public void onInterstitialAdClosed() {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISDidClose", "");
    }

	@Override
	public void onGFFail(final String err) {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onGFFail", err);
	}

	@Override
	public void onGFSuccess() {
        SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onGFSuccess", "");
	}

	@Override
	public void onOWGeneric(String arg0, String arg1) {
		// Both strings go under the keys arg0 and arg1; the interstitial and rewarded-video
		// variants below differ only in the event name.
		Map<String, String> map = new HashMap<String, String>();
		map.put("arg0", arg0);
		map.put("arg1", arg1);
        JSONObject json = new JSONObject(map);
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onOWGeneric", json.toString());
	}
	
	public void onISGeneric(String arg0, String arg1) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("arg0", arg0);
		map.put("arg1", arg1);
        JSONObject json = new JSONObject(map);
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onISGeneric", json.toString());
	}

	@Override
	public void onRVGeneric(String arg0, String arg1) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("arg0", arg0);
		map.put("arg1", arg1);
        JSONObject json = new JSONObject(map);
		SupersonicUnityManager.sendUnityEvent(SUPERSONIC_EVENT_GAMEOBJECT, "onRVGeneric", json.toString());
	}
}
