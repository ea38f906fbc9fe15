/*
 * Shows a supplied WebView as an expanded ad in a translucent dialog that starts just below the
 * status bar, at the requested size, on a black background. expandAd creates the dialog, which
 * registers itself as the ad's container and captures orientation with OrientationHelper, and then
 * calls showAd. showAd sets the window flags, positions the window, adds the WebView and, unless
 * the ad draws its own, a close button, then shows the dialog. The close button and close()
 * restore orientation and then dismiss. A back press only restores orientation because a cancel
 * already dismisses.
 */
package psm.advertising.androidsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class PsmTwoPartExpandAdview extends Dialog 
implements IPsmInterstitialAd, DialogInterface {

	private ImageButton closeButton;
	private final OrientationHelper helper;
	private PsmSimpleAdView adView;
	
	public static PsmTwoPartExpandAdview expandAd(Context context, PsmSimpleAdView ad, 
			int width, int height, WebView webView, String customClosePosition, Boolean useCustomCloseButton){
		PsmTwoPartExpandAdview inter = new PsmTwoPartExpandAdview(context, ad);
		inter.showAd(width, height, webView, customClosePosition, useCustomCloseButton);
		return inter;
	}
	
	public PsmTwoPartExpandAdview(Context context, PsmSimpleAdView ad) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		adView = ad;
		// Registers this dialog with the ad before any layout is built.
		adView.setAdContainer(PsmTwoPartExpandAdview.this);
		
		closeButton = new ImageButton(context);
		helper = new OrientationHelper(ad.getParentActivity());
		closeButton.setOnClickListener(closeHandler);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// Unlike the resize dialog, this button always shows the close image.
		closeButton.setImageResource(R.drawable.ic_close_ad);
		
	}
	
	public void showAd(int width, int height, WebView webView, String customClosePosition, Boolean useCustomCloseButton){
		WindowManager.LayoutParams windowLayout = this.getWindow().getAttributes();
		// Touches outside the window reach the app behind it, the window may extend past the
		// screen, and nothing behind it is dimmed.
		windowLayout.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowLayout.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowLayout.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowLayout.gravity = Gravity.TOP | Gravity.LEFT;
        int offsetX = 0;
        // Uses the status bar height cached by PsmProperties.init, which throws
        // IllegalStateException if init has not run; for a 63 px status bar, y is 63.
        int offsetY = PsmProperties.getStatusBarHeight();
        setResizeProperties(offsetX, offsetY, width, height, customClosePosition);
        
        RelativeLayout layout = new RelativeLayout(this.getContext());
        // Black fills any part of the window the WebView leaves uncovered.
        layout.setBackgroundColor(Color.BLACK);
        // The WebView must have no parent yet, or addView throws.
        layout.addView(webView);
        
        // When the ad supplies its own close control, the positioned button is never attached.
        if(!useCustomCloseButton){
        	layout.addView(closeButton);
        }
        
        this.setContentView(layout);
        // Back press cancels the dialog, and cancel also dismisses it, so only the orientation is
        // restored here.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                helper.restoreOrientation();
            }
        });
        this.show();
	}
	
	private void setCloseButtonPosition(String customClosePosition) {
        //adjust location of button
		RelativeLayout.LayoutParams buttonParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// customClosePosition must be non-null, for example "bottom-left" aligns to bottom and
		// left, and anything without those prefixes or suffixes centers.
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
	 * Restores orientation before dismissing, in the same order as close().
	 */
	protected void closeDialog(){
		helper.restoreOrientation();
		this.dismiss();
	}
	
	@Override
	public void setOrientationProperties(boolean allowOrientationChange, String forceOrientation){
		helper.setOrientationProperties(allowOrientationChange, forceOrientation);
	}
	
	@Override
	public void close() {
		helper.restoreOrientation();
		this.dismiss();
	}

	@Override
	public void setCustomClose(boolean customClosePosition) {
	}


}
