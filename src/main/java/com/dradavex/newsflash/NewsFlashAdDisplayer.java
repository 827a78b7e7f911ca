/*
 * Provides the shared helpers that ad layouts use to fill and wire up a native ad on the calling
 * Activity's views. Each helper looks up a view by ID, sets text, images, alpha or click handlers,
 * and on failure logs it and usually reports the failure to the delegate's onShowFailed rather
 * than throwing. Click handlers report clicks, remove the ad's container view, restore the
 * requested orientation and send a dismiss callback. show and setLayoutName are empty hooks, and
 * the static orientation helpers let callers lock the screen while an ad is shown and restore it
 * later.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradavex.newsflash.layouts.layoutcomponents.AdjustableTextView;

import org.json.JSONObject;

public class NewsFlashAdDisplayer {
	
	/**
	 * Every view lookup goes through this Activity, so the helpers only find views that are
	 * already in its content hierarchy.
	 */
	protected Activity activity = null;
	protected String placement = "";
	protected String layoutName = "";
	protected NativeAd currentAd = null;
	protected NewsFlashDelegate delegate = null;
	/**
	 * Used as the tag for log lines and also as the "layout" value in failure payloads, so
	 * setLogTag changes both.
	 */
	protected String LOG_TAG = "NewsFlashAdDisplayer";
	/**
	 * Only the four-argument constructor sets this, so it stays false for the no-argument
	 * constructor.
	 */
	protected boolean isBaseView = false;

	/**
	 * Takes the Activity, placement and delegate from NewsFlash's static state at construction
	 * time, so that state must be set before this runs.
	 */
	public NewsFlashAdDisplayer(){
		activity = NewsFlash.getActivity();
		placement = NewsFlash.getCurrentPlacement();
		// An override of this hook runs before the subclass's own field initializers, so it cannot
		// rely on them.
		setLayoutName();
		delegate = NewsFlash.getDelegate();
	}
	
	public NewsFlashAdDisplayer(Activity callingActivity, String callingPlacement, NewsFlashDelegate myDelegate, boolean isBase){
		activity = callingActivity;
		placement = callingPlacement;
		setLayoutName();
		delegate = myDelegate;
		isBaseView = isBase;
	}

	/**
	 * Combines the configuration orientation with the display rotation to tell normal from
	 * reversed orientation; for example, a portrait configuration at ROTATION_180 gives
	 * SCREEN_ORIENTATION_REVERSE_PORTRAIT, and a landscape configuration at ROTATION_270 gives
	 * SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
	 */
	public static int getScreenOrientation(Activity callingActivity)
	{
	    int rotation = callingActivity.getWindowManager().getDefaultDisplay().getRotation();
	    int orientation = callingActivity.getResources().getConfiguration().orientation;
	   
	    switch(orientation)
	    {
	        case Configuration.ORIENTATION_PORTRAIT:
	            return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) ?
	                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	        case Configuration.ORIENTATION_LANDSCAPE:
	            return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ?
	                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	        // Any configuration value other than portrait or landscape yields
	        // SCREEN_ORIENTATION_UNSPECIFIED.
	        default:
	            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	    }
	}
	
	/**
	 * Returns an empty string when the configuration is neither portrait nor landscape.
	 */
	public static String getStringOrientation(Activity callingActivity)
	{
	    int orientation = callingActivity.getResources().getConfiguration().orientation;
	   
	    switch(orientation)
	    {
	        case Configuration.ORIENTATION_PORTRAIT:
	            return "portrait";
	        case Configuration.ORIENTATION_LANDSCAPE:
	            return "landscape";
	        default:
	            return "";
	    }
	}
	
	/**
	 * Pins the Activity to its current orientation; when getScreenOrientation gives UNSPECIFIED,
	 * nothing is requested and rotation stays free.
	 */
	public static void lockOrientation(Activity callingActivity) {
		
		int requestedOrientation = NewsFlashAdDisplayer.getScreenOrientation(callingActivity);
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				|| requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			callingActivity.setRequestedOrientation(requestedOrientation);
		}
	}
	
	/**
	 * Empty hook; the populate-view click helpers call show on another displayer to open that
	 * displayer's view of the ad.
	 */
	public void show(NativeAd curAd){
		return;
	}
	
	/**
	 * Returns true when showing must stop. A missing delegate is only logged, since there is no
	 * one to notify; the other two checks also send onShowFailed.
	 */
	public boolean checkForDefaultShowErrors(){
		JSONObject args = null;
		if (delegate == null){
			NewsFlash.log(1, LOG_TAG, "Error in show. NewsFlashDelegate not set");
			return true;
		}

		/* If the singleton wasn't initialized, then return an error */
		if (!NewsFlash.isConfigured()) {
			String reason = "checkForDefaultShowErrors: NewsFlash is not configured";
			args = new JSONObject();
			try {
				args.put("reason", reason);
			} catch (Exception e) {
				NewsFlash.log(1, LOG_TAG,
						"Error adding showFailed reason in showNativeCardForAd. delegate not set");
			}
			NewsFlash.log(1, LOG_TAG, "Error: " + reason);

			delegate.onShowFailed("NETWORK_NOT_READY", args);
			return true;
		}
		
		if (activity == null){
			NewsFlash.log(1, LOG_TAG, "Error in checkForDefaultShowErrors. Call Activity was null");
			args = new JSONObject();
			try {
				args.put("reason",
						"showNativeAd Call Activty is null");
			} catch (Exception e) {
				NewsFlash.log(
						1,
						LOG_TAG,
						"Error adding showFailed reason in checkForDefaultShowErrors. Call Activity was null");
			}
			delegate.onShowFailed("NETWORK_SHOW_FAILED", args);
			return true;
		}	
		return false;
	}
	
	/**
	 * attachToRoot is false, so root only supplies layout parameters and the caller must add the
	 * returned view itself. On failure it reports NETWORK_EXCEPTION and returns null.
	 */
	public View inflateView(int layoutID, ViewGroup root){
		View v = null;
		try {
			LayoutInflater factory = activity
					.getLayoutInflater();
			v = factory.inflate(layoutID, root, false);
		} catch (Exception e) {
			JSONObject args = new JSONObject();
			try {
				args.put("exception",
						"failed when inflating layout");
				args.put("layout", LOG_TAG);
			} catch (Exception e1) {
				NewsFlash.log(
						1,
						LOG_TAG,
						"Error adding showFailed reason in inflate View");
			}
			delegate.onShowFailed("NETWORK_EXCEPTION", args);
		}
		return v;
	}
	
	/**
	 * Delegates to the full overload with the element type "button".
	 */
	public boolean setActionNativeAdClick(int viewId, int closeLayoutID, boolean autoRemoveAds, int resetOrientation, NativeAd curAd){
		return setActionNativeAdClick(viewId, "button", closeLayoutID, autoRemoveAds, resetOrientation, curAd);
	}
	
	/**
	 * Returns true once the click listener is attached. On click it reports the click to
	 * NewsFlash, notifies onAdClicked and, when autoRemoveAds is set, removes the closeLayoutID
	 * view from its parent, applies resetOrientation and sends onDismissed.
	 */
	public boolean setActionNativeAdClick(int viewId, String elementType, final int closeLayoutID, final boolean autoRemoveAds, final int resetOrientation, final NativeAd curAd){
		boolean success = true;
		try {
				activity.findViewById(viewId).setOnClickListener(
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (curAd != null) {
								NewsFlash.reportNativeAdClick(
										curAd.getUniqueId(), curAd.getPlacementName());
							} else {
								NewsFlash.log(
										1,
										LOG_TAG,
										"Can't report click in setActionNativeAdClick: Native ad is null");
							}

							JSONObject onClickargs = new JSONObject();
							try {
								// When curAd is null, getUniqueId throws here, the catch logs it,
								// and onAdClicked still receives an empty payload.
								onClickargs.put("id", String.valueOf(curAd.getUniqueId()));
							} catch (Exception e) {
								NewsFlash.log(1, LOG_TAG,
										"Error adding showFailed reason in setActionNativeAdClick: Native ad was null");
							}
							delegate.onAdClicked("NATIVEAD_CLICK", onClickargs);

							if (autoRemoveAds){
								View myView = activity.findViewById(closeLayoutID);
								((ViewGroup)myView.getParent()).removeView(myView);	
								NewsFlash.log(4, LOG_TAG, "on click set orientation: " + resetOrientation);
								activity.setRequestedOrientation(resetOrientation);

								JSONObject args = new JSONObject();
								try {
									if (curAd != null){
										args.put("id", String.valueOf(curAd.getUniqueId()));
									}
								} catch (Exception e) {
									NewsFlash.log(
											1,
											LOG_TAG,
											"Error adding dismissed reason in setActionButtonClick:onclick");
								}
								delegate.onDismissed("NATIVEAD_DISMISS", args);
							}
						}
					});
		} catch (Exception e) {
			// Attaching failed, for example because viewId is not found and findViewById returns
			// null, so the ad is closed and dismissed at once instead of being left without a
			// working action.
			success = false;
			NewsFlash.log(
					1,
					LOG_TAG,
					"Error trying to perform action click: " + e.getMessage());
			
			try{
				View myView = activity.findViewById(closeLayoutID);
				((ViewGroup)myView.getParent()).removeView(myView);	
				NewsFlash.log(4, LOG_TAG, "on click set orientation: " + resetOrientation);
				activity.setRequestedOrientation(resetOrientation);

				JSONObject args = new JSONObject();
				if (curAd != null){
					try {
						args.put("id", String.valueOf(curAd.getUniqueId()));
					} catch (Exception ex) {
						NewsFlash.log(1, LOG_TAG,
								"Error adding showFailed reason in setActionButtonClick");
					}
				}
				delegate.onDismissed("NATIVEAD_DISMISS", args);
			} catch (Exception ex) {
				NewsFlash.log(1, LOG_TAG,
						"Error trying to close ad: " + ex.getMessage());
			}
		}
		return success;
	}

	public void setLayoutName(){
		return;
	}

	/**
	 * Returns false without notifying the delegate when the view is absent; only an exception from
	 * setText is reported as NETWORK_EXCEPTION. A view with this ID that is not an
	 * AdjustableTextView throws ClassCastException from this method.
	 */
	public boolean setAdjustableText(int viewId, String text, NativeAd curAd){
		boolean success = false;
		AdjustableTextView myText = (AdjustableTextView) activity
				.findViewById(viewId);

		if (myText != null) {
			try {
				myText.setText(text);
				success = true;
			} catch (Exception e) {
				NewsFlash.log(
						1,
						LOG_TAG,
						"Show Native Ad Exception: TextView Text Could not be set"
								+ e.getMessage());
				JSONObject args = new JSONObject();
				try {
					args.put("exception", "TextView Text Could not be set");
					args.put("layout", LOG_TAG);
					if (curAd != null){
						args.put("id", String.valueOf(curAd.getUniqueId()));
					}
				} catch (Exception e1) {
					NewsFlash.log(1, LOG_TAG,
							"Error adding showFailed reason in setCloseButton.");
				}
				delegate.onShowFailed("NETWORK_EXCEPTION", args);
			}
		}
	
		return success;
	}

	/**
	 * The target must be a RelativeLayout; any other view type throws ClassCastException, which is
	 * only logged, like a missing view.
	 */
	public void setAlpha(int viewID, float alpha){
		try {
			RelativeLayout imgView = (RelativeLayout) activity
					.findViewById(viewID);
			if (imgView == null) {
				NewsFlash.log(1, LOG_TAG,
						"View was null. Cannot set alpha");
			} else {
				imgView.setAlpha(alpha);		
			}
		} catch (Exception e) {
			NewsFlash.log(2, LOG_TAG,
					"The alpha value could not be set: " + e.getMessage());
		}
	}

	/**
	 * Makes the button open curAd in another displayer. Null inputs and a missing button are
	 * thrown as exceptions so that the one catch reports each case with its own message.
	 */
	public boolean setButtonClickPopulateView(int buttonID, final NewsFlashAdDisplayer displayer, final NativeAd curAd){
		boolean success = false;
		try {
			if (curAd == null ){
				throw new Exception("native ad is null");
			}
			if (displayer == null){
				throw new Exception("NewsFlashAdDisplayer is null");
			}

			Button button = (Button) activity
					.findViewById(buttonID);
			if (button == null) {
				throw new Exception("button is null");
			}
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					displayer.show(curAd);
				}
			});
			success = true;

		} catch (Exception e) {
			NewsFlash
					.log(1, LOG_TAG,
							"Show Native Ad Exception: Close button was null");
			JSONObject args = new JSONObject();
			try {
				args.put("exception", e.getMessage());
				args.put("layout", LOG_TAG);
				if (curAd != null){
					args.put("id", String.valueOf(curAd.getUniqueId()));
				}
			} catch (Exception e1) {
				NewsFlash.log(1, LOG_TAG,
						"Error adding showFailed reason in setCloseButton.");
			}
			delegate.onShowFailed("NETWORK_EXCEPTION", args);
		}
		
		
		return success;
	}

	/**
	 * Unlike setFieldText, both a missing button and a setText exception are reported to the
	 * delegate.
	 */
	public boolean setButtonText(int buttonViewID, String text, NativeAd curAd){
		boolean success = false;
		Button msgButton = (Button) activity
				.findViewById(buttonViewID);

		if (msgButton != null) {
			try {
				msgButton.setText(text);	
				success = true;
			} catch (Exception e) {
				NewsFlash
						.log(1,
								LOG_TAG,
								"Show Native Ad Exception: Button Text Could not be set"
										+ e.getMessage());
			}
		} else {
			NewsFlash.log(1, LOG_TAG, "Button ID is null");
		}
		
		if (!success){
			JSONObject args = new JSONObject();
			try {
				args.put("exception", "Button Text Could not be set");
				args.put("layout", LOG_TAG);
				if (curAd != null){
					args.put("id", String.valueOf(curAd.getUniqueId()));
				}
			} catch (Exception e1) {
				NewsFlash.log(1, LOG_TAG,
						"Error adding showFailed reason in setCloseButton.");
			}
			delegate.onShowFailed("NETWORK_EXCEPTION", args);
		}
		return success;
	
	}

	/**
	 * The click always removes the closeLayoutID view; autoRemoveAds only controls whether the
	 * orientation is reset and onDismissed is sent. If the button is missing, the
	 * NullPointerException is caught and false is returned without a delegate callback.
	 */
	public boolean setCloseButtonClick(int buttonID, final int closeLayoutID, final boolean autoRemoveAds, final int resetOrientation, final NativeAd curAd){
		boolean success = false;
		try {
			Button button = (Button) activity
					.findViewById(buttonID);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View myView = activity.findViewById(closeLayoutID);
					((ViewGroup)myView.getParent()).removeView(myView);					
					if (autoRemoveAds){
						NewsFlash.log(4, LOG_TAG, "on click set orientation: " + resetOrientation);
						activity.setRequestedOrientation(resetOrientation);

						JSONObject args = new JSONObject();
						try {
							if (curAd != null){
								args.put("id", String.valueOf(curAd.getUniqueId()));
							}
						} catch (Exception e) {
							NewsFlash.log(
									1,
									LOG_TAG,
									"Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
						}
						delegate.onDismissed("NATIVEAD_DISMISS", args);	
					}
				}
			});
			success = true;
		} catch (Exception e) {
			NewsFlash
					.log(1, LOG_TAG,
							"Error adding showFailed reason in setCloseButton.");
		}
		
		return success;
	}

	
	/**
	 * Picks the background in order: the NewsFlash close graphic when forced, then the given
	 * drawable, then any background the button already has. setBackground is used only on API 16
	 * (JELLY_BEAN) or later, so on older versions only an existing background counts as success.
	 */
	public boolean setCloseButtonImg(int buttonID, Drawable drawable, boolean forceCloseButtonImg){
		boolean success = true;
		Button imageButton = (Button) activity
				.findViewById(buttonID);

		if (imageButton != null) {

			try {
				if (forceCloseButtonImg){
					if (NewsFlash.getCloseGraphic() != null &&
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						imageButton.setBackground(NewsFlash.getCloseGraphic());
						return true;
					}
				}
			} catch (Exception e) {
				// fall back to the given drawable
			}
			
			if (drawable != null &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				imageButton
						.setBackground(drawable);
				return true;
			} else {
				//Didn't pass in a drawable, but the backup image was set.
				Drawable backgroundImage = imageButton
						.getBackground();
				if (backgroundImage != null) {
					return true;
				}
			}

		} else {
			NewsFlash.log(1, LOG_TAG, "Close button ID is null");
		}
		
		// Reached only when no background could be applied or found, or when the button is
		// missing.
		NewsFlash
		.log(1, LOG_TAG,
				"Show Native Ad Exception: Close button was null");
		JSONObject args = new JSONObject();
		try {
			args.put("exception", "close button is null");
			args.put("layout", LOG_TAG);
		} catch (Exception e) {
			NewsFlash.log(1, LOG_TAG,
					"Error adding showFailed reason in setCloseButton.");
		}
		delegate.onShowFailed("NETWORK_EXCEPTION", args);
		success = false;
	
		return success;
	}
	
	/**
	 * A missing view returns false silently; only a setText exception is reported.
	 */
	public boolean setFieldText(int viewID, String text, NativeAd curAd){
		boolean success = false;
		TextView textView = (TextView) activity
				.findViewById(viewID);
		if (textView != null) {

			try {
				textView.setText(text);
				success = true;
			} catch (Exception e) {
				NewsFlash.log(
						1,
						LOG_TAG,
						"Show Native Ad Exception: TextView Text Could not be set"
								+ e.getMessage());
				JSONObject args = new JSONObject();
				try {
					args.put("exception", "TextView Text Could not be set");
					args.put("layout", LOG_TAG);
					if (curAd != null){
						args.put("id", String.valueOf(curAd.getUniqueId()));
					}
				} catch (Exception e1) {
					NewsFlash.log(1, LOG_TAG,
							"Error adding showFailed reason in setCloseButton.");
				}
				delegate.onShowFailed("NETWORK_EXCEPTION", args);
			}
		}
	
		return success;
	}

	/**
	 * BitmapFactory.decodeFile returns null for a missing or undecodable file, and that null is
	 * turned into a reported failure.
	 */
	public boolean setImage(int viewID, String filePath, NativeAd curAd){
		boolean success = true;
		try { 
			ImageView imgView = (ImageView) activity
					.findViewById(viewID);
			if (imgView == null) {
				throw new Exception("ImageView is null");
			}

			Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
			if (myBitmap == null) {
				throw new Exception("Bitmap is null");
			}

			NewsFlash.log(3, LOG_TAG, "myBitmap: height " + myBitmap.getHeight() + " width " + myBitmap.getWidth() + "bytes " + myBitmap.getByteCount());
			BitmapDrawable ob = new BitmapDrawable(activity
					.getResources(), myBitmap);
			if (ob == null) {
				throw new Exception("Drawable is null");
			}

			imgView.setImageDrawable(ob);

		} catch (Exception e) {
			NewsFlash.log(1, LOG_TAG,
					"Show Native Ad Exception: " + e.getMessage());
			JSONObject args = new JSONObject();
			try {
				args.put("exception", e.getMessage());
				if (curAd != null){
					args.put("id", String.valueOf(curAd.getUniqueId()));
				}
			} catch (Exception e1) {
				NewsFlash.log(
						1,
						LOG_TAG,
						"Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
			}
			delegate.onShowFailed("NETWORK_EXCEPTION", args);
			success = false;
		}
		
		return success;
	}

	/**
	 * Same flow as setButtonClickPopulateView, but the click target is an ImageView.
	 */
	public boolean setImageClickPopulateView(int buttonID, final NewsFlashAdDisplayer displayer, final NativeAd curAd){
		boolean success = false;
		try {
			if (curAd == null ){
				throw new Exception("native ad is null");
			}
			if (displayer == null){
				throw new Exception("NewsFlashAdDisplayer is null");
			}

			ImageView imageButton = (ImageView) activity
					.findViewById(buttonID);
			if (imageButton == null) {
				throw new Exception("button is null");
			}
			imageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					displayer.show(curAd);
				}
			});
			success = true;

		} catch (Exception e) {
			NewsFlash
					.log(1, LOG_TAG,
							"Show Native Ad Exception: Close button was null");
			JSONObject args = new JSONObject();
			try {
				args.put("exception", e.getMessage());
				args.put("layout", LOG_TAG);
				if (curAd != null){
					args.put("id", String.valueOf(curAd.getUniqueId()));
				}
			} catch (Exception e1) {
				NewsFlash.log(1, LOG_TAG,
						"Error adding showFailed reason in setCloseButton.");
			}
			delegate.onShowFailed("NETWORK_EXCEPTION", args);
		}
		
		return success;
	}

	/**
	 * Also changes the "layout" value in later failure payloads.
	 */
	public void setLogTag(String newTag){
		LOG_TAG = newTag;
	}
	
}
