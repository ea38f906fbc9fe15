/*
 * Keeps a row of thumbnail ImageViews inside a container in step with the attachment list of the
 * current ComposeTwit, and updates an optional counter with how many there are. setComposeTwit
 * binds the list and calls notifyDataChanged, which removes views for attachments no longer in the
 * list, inflates views for new ones and redraws every preview. Tapping a thumbnail opens a popup
 * menu that deletes the attachment, hands it to the edit listener, or sets its image quality. The
 * view tag on each thumbnail carries its Attachment, which links the click handler back to the
 * list.
 */
package com.handmark.tweetcaster.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.handmark.tweetcaster.R;
import com.handmark.utils.AviaryIntegrator;
import com.handmark.utils.DensityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttachmentsView {
    /**
     * Values for viewType; they choose the item layout and the preview size and cropping.
     */
    public static final int PHONE = 100;
    public static final int TABLET = 200;

    private final int viewType;
    private final Context context;
    private final ViewGroup container;
    private final Animation addAttachmentAnimation;
    private final OnEditAttachmentListener editAttachmentListener;
    /**
     * Maps each shown attachment to its thumbnail; it is used to find which views to remove or add
     * on each refresh.
     */
    private final HashMap<Attachment, ImageView> attachmentsViews = new HashMap<Attachment, ImageView>();
    private final CounterView counterView;
    /**
     * Shared by all thumbnails; it reads the attachment from the tapped view's tag and uses
     * composeTwit, so it relies on setComposeTwit having been called first.
     */
    private final View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard first so it doesn't cover the popup menu.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            final Attachment attachment = (Attachment) v.getTag();

            PopupMenu pMenu = new PopupMenu(context, v);
            pMenu.inflate(R.menu.compose_tweet_attachment);

            // Editing is shown only for images and only when Aviary reports support; quality
            // options are shown only for images.
            pMenu.getMenu().findItem(R.id.menu_edit).setVisible(attachment.getType() == Attachment.IMAGE && AviaryIntegrator.isAviarySupported());
            pMenu.getMenu().findItem(R.id.menu_quality).setVisible(attachment.getType() == Attachment.IMAGE);

            // Each quality item is visible only if the constructor listed it as available, and the
            // item matching the current quality is checked, so a 1000 px image never offers
            // VERY_HIGH or MAXIMUM.
            if (attachment.getType() == Attachment.IMAGE) {
                MenuItem item = pMenu.getMenu().findItem(R.id.menu_quality_low);
                item.setVisible(attachment.getAvailableQualities().contains(Attachment.LOW));
                if (attachment.getQuality() == Attachment.LOW) {
                    item.setChecked(true);
                }
                item = pMenu.getMenu().findItem(R.id.menu_quality_medium);
                item.setVisible(attachment.getAvailableQualities().contains(Attachment.MEDIUM));
                if (attachment.getQuality() == Attachment.MEDIUM) {
                    item.setChecked(true);
                }
                item = pMenu.getMenu().findItem(R.id.menu_quality_high);
                item.setVisible(attachment.getAvailableQualities().contains(Attachment.HIGH));
                if (attachment.getQuality() == Attachment.HIGH) {
                    item.setChecked(true);
                }
                item = pMenu.getMenu().findItem(R.id.menu_quality_very_high);
                item.setVisible(attachment.getAvailableQualities().contains(Attachment.VERY_HIGH));
                if (attachment.getQuality() == Attachment.VERY_HIGH) {
                    item.setChecked(true);
                }
                item = pMenu.getMenu().findItem(R.id.menu_quality_maximum);
                item.setVisible(attachment.getAvailableQualities().contains(Attachment.MAXIMUM));
                if (attachment.getQuality() == Attachment.MAXIMUM) {
                    item.setChecked(true);
                }
                item = pMenu.getMenu().findItem(R.id.menu_quality_original);
                item.setVisible(attachment.getAvailableQualities().contains(Attachment.ORIGINAL));
                if (attachment.getQuality() == Attachment.ORIGINAL) {
                    item.setChecked(true);
                }
            }

            pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_delete:
                            // Removes from the tweet's own list, tells the ComposeTwit, then
                            // re-syncs the thumbnails, which drops this view because the
                            // attachment is no longer in the list.
                            composeTwit.getAttachments().remove(attachment);
                            composeTwit.notifyOnAttachmentsChanged();
                            notifyDataChanged();
                            break;
                        case R.id.menu_edit:
                            if (editAttachmentListener != null) {
                                editAttachmentListener.onEditAttachment(attachment);
                            }
                            break;
                        case R.id.menu_quality_low:
                            // Quality choices only change the attachment; the preview is not
                            // redrawn, since it is always decoded at full size.
                            attachment.setQuality(Attachment.LOW);
                            break;
                        case R.id.menu_quality_medium:
                            attachment.setQuality(Attachment.MEDIUM);
                            break;
                        case R.id.menu_quality_high:
                            attachment.setQuality(Attachment.HIGH);
                            break;
                        case R.id.menu_quality_very_high:
                            attachment.setQuality(Attachment.VERY_HIGH);
                            break;
                        case R.id.menu_quality_maximum:
                            attachment.setQuality(Attachment.MAXIMUM);
                            break;
                        case R.id.menu_quality_original:
                            attachment.setQuality(Attachment.ORIGINAL);
                            break;
                    }
                    return true;
                }
            });
            pMenu.show();
        }
    };

    /**
     * Not final and possibly null until setComposeTwit; notifyDataChanged then only sets the
     * counter to 0.
     */
    private ComposeTwit composeTwit;

    public AttachmentsView(Context context, ViewGroup container, CounterView counterView, int viewType, OnEditAttachmentListener editAttachmentListener) {
        this.context = context;
        this.container = container;
        this.counterView = counterView;
        this.viewType = viewType;
        this.editAttachmentListener = editAttachmentListener;
        // Loaded once and replayed on the counter each time animate is called.
        this.addAttachmentAnimation = AnimationUtils.loadAnimation(context, R.anim.attachment_add);
    }

    public void setComposeTwit(ComposeTwit composeTwit) {
        this.composeTwit = composeTwit;
        notifyDataChanged();
    }

    /**
     * Safe to call repeatedly: it diffs against attachmentsViews instead of rebuilding the whole
     * container.
     */
    public void notifyDataChanged() {
        if (counterView != null) {
            counterView.setCount(composeTwit != null ? composeTwit.getAttachments().size() : 0);
        }

        if (composeTwit != null && container != null) {
            // Removal is collected first and applied after the loop so the map isn't changed while
            // its key set is being walked.
            ArrayList<Attachment> forDelete = new ArrayList<Attachment>();
            for(Attachment attachment : attachmentsViews.keySet()){
                boolean contains = false;
                for(Attachment twitAtt : composeTwit.getAttachments()){
                    // Matches by reference, not equals, so a different Attachment object with the
                    // same file path still counts as removed.
                    if(twitAtt == attachment){
                        contains = true;
                    }
                }

                if(!contains){
                    forDelete.add(attachment);
                }
            }

            for(Attachment attachment : forDelete){
                container.removeView(attachmentsViews.get(attachment));
                attachmentsViews.remove(attachment);
            }

            for (Attachment attachment : composeTwit.getAttachments()) {
                // New views are appended to the end of the container in the order the list gives.
                if (!attachmentsViews.containsKey(attachment)) {
                    ImageView attachmentView = (ImageView) LayoutInflater.from(context).inflate(
                            viewType == PHONE ? R.layout.phone_attachment_item : R.layout.tablet_attachment_item, container, false);
                    container.addView(attachmentView);

                    attachmentsViews.put(attachment, attachmentView);
                    attachmentView.setTag(attachment);
                    attachmentView.setOnClickListener(attachmentClickListener);
                }
            }

            // Every preview is decoded again on each call, including old ones: 150 dp cropped
            // squares on phones, 400 dp uncropped on tablets, with a placeholder icon when no
            // bitmap is returned.
            for (Map.Entry<Attachment, ImageView> entry : attachmentsViews.entrySet()) {
                Bitmap bitmap = entry.getKey().getPreview(DensityHelper.dipsToPixels(context,
                        viewType == PHONE ? 150 : 400), viewType == PHONE);
                if (bitmap != null) {
                    entry.getValue().setImageBitmap(bitmap);
                } else {
                    entry.getValue().setImageResource(R.drawable.empty_twit_icon);
                }
            }
        }
    }

    /**
     * Plays the add animation on the counter only; it does not touch the thumbnails.
     */
    public void animate() {
        if (counterView != null) {
            counterView.animate(addAttachmentAnimation);
        }
    }

    /**
     * Receives the attachment chosen with the menu's edit item; a null listener makes that item do
     * nothing.
     */
    public interface OnEditAttachmentListener {
        void onEditAttachment(Attachment attachment);
    }
}
