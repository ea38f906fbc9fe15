/*
 * Checked exception the attachments adapter catches to hide a row's thumbnail.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

public class ThumbnailsNotSupportedException extends Exception
{

	private static final long serialVersionUID = -2028069602824361792L;

}
