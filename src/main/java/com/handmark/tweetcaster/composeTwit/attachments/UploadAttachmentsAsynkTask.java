/*
 * Uploads a batch of attachments on a background thread and returns the URLs the hosting services
 * give back, in upload order. Photos go to the photo service and may first be resized into a
 * temporary file on external storage; videos go to the video service. When there is more than one
 * attachment, the 1-based position of each one is published as progress before it is uploaded. A
 * failed upload stops the loop and cancels the task. The attachment count is set when the
 * background work starts and can be read through the getter.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.handmark.services.fileHosting.FileHostingService;
import com.handmark.services.fileHosting.Service;
import com.handmark.services.fileHosting.UploadFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadAttachmentsAsynkTask extends AsyncTask< Attachment, Integer, ArrayList< String > > {
    private final FileHostingService photoService;
    private final FileHostingService videoService;
    /**
     * Written on the background thread when doInBackground starts, so it stays 0 until then.
     */
    private int attachmentsCount;

    public int getAttachmentsCount() {
        return attachmentsCount;
    }

    public UploadAttachmentsAsynkTask( FileHostingService photoService, FileHostingService videoService ) {
        this.photoService = photoService;
        this.videoService = videoService;
    }

    @Override
    protected ArrayList< String > doInBackground( Attachment... params ) {
        List< Attachment > attachmentList = Arrays.asList( params );
        ArrayList< String > uploaded_urls = new ArrayList< String >();
        attachmentsCount = attachmentList.size();
        try {
            for ( Attachment attachment : attachmentList ) {
                if ( !isCancelled() ) {
                    if ( attachmentsCount > 1 ) {
                        // indexOf returns the first matching position, so an attachment passed
                        // twice reports the same number both times.
                        publishProgress( attachmentList.indexOf( attachment ) + 1 );
                    }
                    if ( attachment instanceof PhotoAttachment ) {
                        // Photos are not uploaded at all when the photo service is Twitter, so no
                        // URL is added for them and the result can be shorter than the input.
                        if ( photoService.getService() != Service.TWITTER ) {
                            Uri uri;
                            if ( ( ( PhotoAttachment ) attachment ).getQuality() == Quality.ORIGINAL ) {
                                uri = attachment.getUri();
                            } else {
                                // Every resized photo goes to the same file; this works only
                                // because each upload finishes before the next photo overwrites
                                // it.
                                File tmpFile = new File( Environment.getExternalStorageDirectory(), "tmp.tmp" );
                                if ( ( ( PhotoAttachment ) attachment ).resizeImageToFile( tmpFile ) ) {
                                    uri = Uri.fromFile( tmpFile );
                                } else {
                                    // If resizing fails, the original image is uploaded instead of
                                    // failing the attachment.
                                    uri = attachment.getUri();
                                }
                            }
                            uploaded_urls.add( photoService.upload( uri, "" ) );
                        }
                    } else if ( attachment instanceof VideoAttachment ) {
                        uploaded_urls.add( videoService.upload( attachment.getUri() ) );
                    }
                } else {
                    // After cancellation the remaining attachments are skipped.
                    break;
                }
            }
        } catch ( UploadFileException e ) {
            e.printStackTrace();
            // The URLs collected before the failure are still returned, but because the task is
            // cancelled AsyncTask hands them to onCancelled instead of onPostExecute.
            cancel( true );
        }
        return uploaded_urls;
    }
}
