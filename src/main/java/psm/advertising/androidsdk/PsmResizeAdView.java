/*
 * Shows an ad's WebView in a translucent, untitled dialog window placed at a given pixel offset
 * and size, used to resize the ad. resizeAd builds the dialog, which registers itself as the ad's
 * container and snapshots orientation through OrientationHelper. It then calls showAd, which sets
 * the window flags, positions the window, moves the WebView into a RelativeLayout, optionally adds
 * a close button and shows the dialog. The close button, close() and a back press all run
 * innerclose, which restores the orientation. Only the button and close() dismiss explicitly; a
 * cancel dismisses the dialog by itself.
 */
package psm.advertising.androidsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class PsmResizeAdView extends Dialog implements IPsmInterstitialAd {

	private ImageButton closeButton;
	private final OrientationHelper orientationHelper;
	private final boolean isFullscreen;
	private PsmSimpleAdView adView;

	public static PsmResizeAdView resizeAd(Context context, PsmSimpleAdView ad, int offsetX, int offsetY, int width, int height, 
			String customClosePosition, boolean useCustomClose, boolean isResize) {
		// isResize decides only whether the close button gets an image.
		PsmResizeAdView inter = new PsmResizeAdView(context, ad, false, isResize);
		inter.showAd(offsetX, offsetY, width, height, customClosePosition, useCustomClose);
		return inter;
	}
	
	private PsmResizeAdView(Context context, PsmSimpleAdView ad, boolean fullscreen, boolean isResize) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		isFullscreen = fullscreen;
		adView = ad;
		adView.setAdContainer(PsmResizeAdView.this);
		
		closeButton = new ImageButton(context);
		// Created here so restoreOrientation can later return the ad's parent activity to the
		// orientation it tracks.
		orientationHelper = new OrientationHelper(ad.getParentActivity());
		closeButton.setOnClickListener(closeHandler);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// For a resize the button keeps no image and a transparent background, so it is an
		// invisible but clickable area.
		if(!isResize){
			closeButton.setImageResource(R.drawable.ic_close_ad);
		}

		if (fullscreen) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void showAd(int offsetX, int offsetY, int width, int height, String customClosePosition, Boolean useCustomClose) {
		WindowManager.LayoutParams windowLayout = this.getWindow().getAttributes();
		// NOT_TOUCH_MODAL passes touches outside the window to the app behind it, NO_LIMITS lets
		// the window extend past the screen, and clearing DIM_BEHIND keeps the app undimmed.
		windowLayout.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowLayout.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		windowLayout.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// With top-left gravity, x and y act as offsets from the screen's top-left corner.
		windowLayout.gravity = Gravity.TOP | Gravity.LEFT;

		setResizeProperties(offsetX, offsetY, width, height, customClosePosition);

		RelativeLayout layout = new RelativeLayout(this.getContext());
		// addView requires a view with no parent, so the WebView must come back detached from the
		// ad's own layout.
		layout.addView(adView.detachAndGetWebview());
		
		if(!useCustomClose){
			layout.addView(closeButton);
		}
		
		setContentView(layout);

		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Close the resized ad on back button.
				PsmLOG.d("closing resized adview");
				innerclose();
			}
		});

		this.show();
	}
	
	private void setCloseButtonPosition(String customClosePosition)
	{
        // scale our button based on screen density
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds the density to an integer multiplier, for example 1.5 gives 2 and a 100 px
		// button, 2.75 gives 3 and 150 px.
		int scaleRatio = (int) (scale + 0.5f);
		final int CLOSE_BUTTON_YSIZE = scaleRatio * 50;
		final int CLOSE_BUTTON_XSIZE = scaleRatio * 50;
        //adjust location of button
		RelativeLayout.LayoutParams buttonParameters = new RelativeLayout.LayoutParams(CLOSE_BUTTON_XSIZE, CLOSE_BUTTON_YSIZE);
		// customClosePosition must be non-null, for example "top-right" gives top and right, while
		// "center" gives centered both ways.
		if(customClosePosition.startsWith("top-"))buttonParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else if(customClosePosition.startsWith("bottom-"))buttonParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		else buttonParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		if(customClosePosition.endsWith("-left"))buttonParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else if(customClosePosition.endsWith("-right"))buttonParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		else buttonParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		closeButton.setLayoutParams(buttonParameters);
	}
	
	@Override
	public void setResizeProperties(int offsetX, int offsetY, int width, int height, String customClosePosition){
		WindowManager.LayoutParams windowLayout = this.getWindow().getAttributes();
		windowLayout.x = offsetX;
		windowLayout.y = offsetY;
		windowLayout.width = width;
		windowLayout.height = height;
		this.getWindow().setAttributes(windowLayout);
		
		setCloseButtonPosition(customClosePosition);
	}

	private View.OnClickListener closeHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeDialog();
		}
	};

	/**
	 * Shared cleanup for every close path; it does not dismiss the dialog.
	 */
	private void innerclose(){	
		if (isFullscreen) {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		orientationHelper.restoreOrientation();
	}
	
	private void closeDialog() {
		innerclose();
		this.dismiss();
	}
	
	@Override
	public void setOrientationProperties(boolean allowOrientationChange,
			String forceOrientation) {
		this.orientationHelper.setOrientationProperties(allowOrientationChange, forceOrientation);
	}

	@Override
	public void close() {
		innerclose();
		this.dismiss();
	}

	@Override
	public void setCustomClose(boolean customClosePosition) {
	}

}
