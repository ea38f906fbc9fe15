/*
 * Phone version of the compose view: it passes its widgets up to ComposeTwitView and animates the
 * phone attachments view each time an attachment is added.
 */
package com.handmark.tweetcaster.composeTwit;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.tweetcaster.composeTwit.attachments.AttachmentsViewPhone;

public class ComposeTwitViewPhone extends ComposeTwitView {
    public ComposeTwitViewPhone(Activity acitivity, EditText edit,
                                TextView lenght, AttachmentsViewPhone attachments) {
        super(acitivity, edit, lenght, attachments);
    }

    @Override
    protected void isAttachmentAdded() {
        // The base handling runs first. The attachments view is then cast back to the phone type
        // that the constructor received.
        super.isAttachmentAdded();
        ((AttachmentsViewPhone) getAttachmentsView()).animate();
    }
}
