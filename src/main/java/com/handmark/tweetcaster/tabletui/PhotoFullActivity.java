/*
 * Shows a photo full screen: the preview appears at once, while a background thread resolves the
 * full image through MediaInfo, downloads and decodes it, and shrinks it to at most 1500 px per
 * side. The thread then always posts back to the UI thread, which shows the image if one was
 * loaded, enables touch and hides the R.id.layout view. The image field is written by the worker
 * thread and read on the UI thread, and its bitmap is recycled in onPause once the activity is
 * finishing.
 */
package com.handmark.tweetcaster.tabletui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoFullActivity extends BaseActivity {

    private String preview;
    private String source;
    private MTImageView iImage;
    private BitmapDrawable image;

    /**
     * Sets the inherited sessionRequired flag to false before any lifecycle method runs.
     */
    public PhotoFullActivity(){
        super();
        sessionRequired = false;
    }
    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.tablet_photo_full_activity);

        preview = getIntent().getStringExtra("preview");
        source = getIntent().getStringExtra("source");
        System.out.println("preview " + preview + ", source " + source);
        iImage = (MTImageView) findViewById(R.id.image);

        // Touch stays off while only the preview is shown and is turned on after the full image is
        // set.
        iImage.setTouch(false);
        Tweetcaster.displayUserImage(preview, this, iImage, true);

        // Load the full-size image in the background, scaling it down to at most 1500px per side
        new Thread(){
            @Override
            public void run() {
                try {
                    // With no media or no URL the download is skipped and image stays null, so
                    // only the preview remains.
                    MediaInfo.ItemMedia im = MediaInfo.getMedia(source, true);
                    if (im != null && im.url != null) {
                        System.out.println("run "+im.url);
                        URL url = new URL(im.url);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        // Only a 30-second connect timeout is set; reading has no timeout.
                        con.setConnectTimeout(30000);
                        con.setUseCaches(true);
                        con.setRequestProperty("Connection", "Keep-Alive");
                        InputStream in = null;
                        Bitmap bitmap;
                        // The finally block closes the stream and disconnects even if decoding
                        // throws.
                        try {
                            in = con.getInputStream();
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                            con.disconnect();
                        }
                        Bitmap buf = null;

                        System.out.println("bitmap "+bitmap.getWidth()+" "+bitmap.getHeight());
                        // Scales the longer side to 1500 and the other side proportionally, with
                        // integer division: 3000x2000 becomes 1500x1000, and 1200x2400 becomes
                        // 750x1500. Images with neither side above 1500 are kept as decoded.
                        if(bitmap.getWidth() > 1500 || bitmap.getHeight() > 1500) {
                            if(bitmap.getWidth() > bitmap.getHeight()){
                                buf = Bitmap.createScaledBitmap(
                                        bitmap,
                                        1500,
                                        bitmap.getHeight() * 1500 / bitmap.getWidth(),
                                        true);
                            }else {
                                buf = Bitmap.createScaledBitmap(
                                        bitmap,
                                        bitmap.getWidth() * 1500 / bitmap.getHeight(),
                                        1500,
                                        true);
                            }
                            // Only the scaled copy is kept, so the full-size bitmap is recycled
                            // right away.
                            bitmap.recycle();

                        }
                        if(buf != null) {
                            System.out.println("buf "+buf.getWidth()+" "+buf.getHeight());
                            image = new BitmapDrawable(buf);
                        }else{
                            image = new BitmapDrawable(bitmap);
                        }
                    }
                }catch (Throwable t){
                    t.printStackTrace();
                }
                // The UI step is posted even after a failure, so the R.id.layout view is always
                // hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("image ready "+image);
                        if(image != null){
                            iImage.setImageDrawable(image);
                            // MATRIX scale type, together with touch being enabled on MTImageView.
                            iImage.setScaleType(ImageView.ScaleType.MATRIX);
                            iImage.setTouch(true);
                        }
                        findViewById(R.id.layout).setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * Empty; all setup happens in create1.
     */
    @Override
    protected void create(Bundle savedInstanceState) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bitmap is recycled only when the activity is finishing, so a pause that is not
        // followed by finishing keeps the image displayed.
        if(isFinishing() && image != null){
            if(image.getBitmap() != null){
                image.getBitmap().recycle();
            }
        }
    }
}
