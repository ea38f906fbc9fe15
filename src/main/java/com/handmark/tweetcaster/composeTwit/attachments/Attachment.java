/*
 * Base type for a media item in a composed tweet, holding its content Uri and the ContentResolver
 * used to read it. Subclasses supply the bitmap that a preview thumbnail is drawn from.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileNotFoundException;

public abstract class Attachment {
  private ContentResolver resolver;
  private Uri uri;

  public Attachment(Uri uri, ContentResolver resolver) {
    this.uri = uri;
    this.resolver = resolver;
  }

  public Uri getUri(){
    return uri;
  }

  public void setUrl(Uri url){
    this.uri = url;
  }

  protected ContentResolver getContentResolver() {
    return resolver;
  }

  /**
   * Two attachments are equal when their Uris are equal. A non-Attachment argument raises a
   * ClassCastException, which is printed and turned into false.
   */
  @Override
  public boolean equals(Object obj) {
    try {
      Attachment att = (Attachment) obj;
      return att.uri.equals(this.uri);
    } catch (ClassCastException ex) {
      ex.printStackTrace();
      return false;
    }
  }

  protected abstract Bitmap getPreviewSourceBitmap(Context context) throws FileNotFoundException;

}
