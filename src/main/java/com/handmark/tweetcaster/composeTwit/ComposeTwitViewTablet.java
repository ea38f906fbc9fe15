/*
 * Tablet version of the compose view: it only forwards the activity, text field, length label and
 * tablet attachments view to ComposeTwitView, and adds no behaviour of its own.
 */
package com.handmark.tweetcaster.composeTwit;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.tweetcaster.composeTwit.attachments.AttachmentsViewTablet;

public class ComposeTwitViewTablet extends ComposeTwitView {

    public ComposeTwitViewTablet(Activity acitivity, EditText edit,
                                 TextView lenght, AttachmentsViewTablet attachments) {
        super(acitivity, edit, lenght, attachments);
    }
}
