/*
 * Shows a user's large avatar, whose URL comes in the intent extra, in a full-screen image view.
 * The image loads on a background thread while the title-bar spinner runs. The result is posted to
 * the UI thread only if the activity is still open.
 */
package com.handmark.tweetcaster;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.handmark.tweetcaster.data.Kernel;

public class AvatarActivity extends BaseActivity {

	@Override
	protected void create1(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.avatar);
        
        
		final String url = getIntent().getStringExtra("com.handmark.tweetcaster.url");
		
		setProgressBarIndeterminateVisibility(true);
		
		
        new Thread() {
        	public void run() {
        		final Bitmap bitmap = Kernel.loadBigImage( url);
        		
        		
        		if (!isFinishing())
        		{
        			runOnUiThread(new Runnable()
        			{
        				public void run()
        				{
        					// The spinner stops even when loading failed; a null bitmap just
        					// leaves the image empty.
        					setProgressBarIndeterminateVisibility(false);
        					ImageView image = (ImageView)findViewById(R.id.avatar);
        					
        					if (bitmap != null) {
        						image.setImageBitmap(bitmap);
        					}
        				}
        			});        			
        		}
        	}
        }.start();
	}

}
