/*
 * Models a tweet being composed: its text, held in TwitText, plus an ordered list of attachments.
 * Every mutation notifies the registered OnChangeListeners, and each notification path ends with
 * onLengthChanged, so the remaining-character counter follows both text and attachments. Length
 * counts each attachment as one shortened link. The constructor applies the intent data in order,
 * so a later non-empty value (retweet text, then shared text) replaces text set by an earlier one.
 */
package com.handmark.tweetcaster.composeTwit;

import android.content.Context;
import android.net.Uri;

import com.handmark.services.fileHosting.Service;
import com.handmark.services.shortenUrl.TCOService;
import com.handmark.tweetcaster.composeTwit.attachments.Attachment;
import com.handmark.tweetcaster.composeTwit.attachments.PhotoAttachment;
import com.handmark.tweetcaster.composeTwit.attachments.VideoAttachment;
import com.handmark.tweetcaster.composeTwit.drafts.Draft;
import com.handmark.utils.Helper;

import java.io.File;
import java.util.ArrayList;

public class ComposeTwit {
	/**
	 * Character counted between attachment links and between the text and the first link.
	 */
	private static final int ATTACHMENTS_LINKS_SEPARATOR_LENGHT = 1;
	
	public static final int MAX_TWIT_LENGTH = 140;
	
	private final ArrayList<Attachment> attachments = new ArrayList<Attachment>(); 
	
	public interface OnChangeListener {
		void onTextChanged(int newPosition);
		void onAttachmentsChanged(boolean add);
		void onLengthChanged();
	}
	private final ArrayList<OnChangeListener> onChangeListeners = new ArrayList<OnChangeListener>();
	
	private final TwitText twitText;
	/**
	 * Set only when the intent carried retweet text; the view uses it to open with the cursor at
	 * the start.
	 */
	private boolean isRetweet = false;
	private final Context context;
	
	public ComposeTwit(Context context, ComposeIntentData data) {
		this.context = context;
		twitText = new TwitText(ServicesHelper.getCurrentShortenUrlService(context));
		setDataFromIntentData(data);
	}

	private void setDataFromIntentData(ComposeIntentData data) {
		if (data.type.equals(ComposeIntentData.TYPE_REPLY) && data.to.length() != 0) {
			// The trailing space lets typing continue right after the mention.
			setText("@" + data.to + " ");
		}
		
		if (data.retweet.length() != 0) {
			setText(data.retweet);
			isRetweet = true;
		}
		
		if (data.sharedText.length() != 0){
			setText(data.sharedText);
		}
		// Reference comparison with the shared Uri.EMPTY constant, which ComposeIntentData uses
		// when there is no stream.
		if (data.sharedUri != Uri.EMPTY){
			// Any shared stream is attached as a photo.
			addAttachment(new PhotoAttachment(data.sharedUri,context.getContentResolver()));
		}
	}
	
	/**
	 * Tells whether this message is Retweeted message form composer
	 * @return
	 */
	public boolean isRetweet () {
		return isRetweet;
	}
	
	public String getText() {
		return twitText.getText();
	}
	
	/**
	 * Only length listeners are told, not text listeners; the view's TextWatcher calls this
	 * method, so pushing the text back into the EditText would loop.
	 */
	public void setText(String text) {
		twitText.setText(text);
		notifyOnLengthChanged();
	}
	
	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
		notifyOnAttachmentAdded();
	}
	
	public int attachmentsCount(){
		return attachments.size();
	}
	
	public Attachment getAttachment(int position) {
		return attachments.get(position);
	}
	
	public void deleteAttachment(int position) {
		attachments.remove(position);
		notifyOnAttachmentsChanged();
	}
	
	public void changeAttachment(Attachment attachment, Attachment newAttachment) {
		// indexOf matches by equals; an attachment not in the list gives -1, and set then throws.
		attachments.set(attachments.indexOf(attachment), newAttachment);
		notifyOnAttachmentsChanged();
	}
	
	public boolean isEmpty(){
		return twitText.isEmpty() && attachments.isEmpty();
	}

	private int getAttachmentsLinksSize(){
		int internalAttCount = attachmentsCount();
		// When Twitter hosts photos, all photos share a single link. For example, three photos and
		// one video count as 2 links, not 4.
		if (ServicesHelper.getCurrentPhotoHostingServiceService(context) == Service.TWITTER){
			int photoAtt = 0;
			for (Attachment att : attachments){
				if (att instanceof PhotoAttachment){
					photoAtt++;
				}
			}
			if (photoAtt > 1){				
				internalAttCount -= photoAtt-1;
			}
		}
		// Each link costs the t.co URL length plus one separator, and the leading separator is
		// dropped when the text is empty. With a 22-character URL, two attachments count 46
		// alongside text and 45 alone.
		int result = internalAttCount*(new TCOService().getUrlLength(false)+ATTACHMENTS_LINKS_SEPARATOR_LENGHT);
		if (twitText.isEmpty() && result > 0){
			return result-ATTACHMENTS_LINKS_SEPARATOR_LENGHT;
		}else{
			return result;
		}
	}
	
	/**
	 * Returns lenght of all text message
	 * @return
	 */
	public int length(){
		return twitText.length()+getAttachmentsLinksSize();
	}
	
	/**
	 * Returns inverted length of text message for displaying on @TextView
	 * (140-length)
	 * @return
	 */
	public int invertLength(){
		// Goes negative when the text plus links exceed 140.
		return MAX_TWIT_LENGTH-length();
	}
	
	/**
	 * Whether text message contains long urls
	 * @return
	 */
	public boolean isContainsLongUrls(){
		return twitText.isContainsLongUrls();
	}
	
	/**
	 * Whether text message contains attachments
	 * @return
	 */
	public boolean isContainsAttachments(){
		return !attachments.isEmpty();
	}
	
	/**
	 * Whether text message contains video attachment
	 * @return
	 */
	public boolean isContainsVideoAttachments(){
		for (Attachment attachment : attachments){
			if (attachment instanceof VideoAttachment){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Whether text message contains photo attachment
	 * @return
	 */
	public boolean isContainsPhotoAttachments(){
		for (Attachment attachment : attachments){
			if (attachment instanceof PhotoAttachment){
				return true;
			}
		}
		return false;
	}
	
	public int getPhotoAttachmentsSize(){
		int result = 0;
		for (Attachment att : attachments){
			if (att instanceof PhotoAttachment){
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Returns array of current attachments
	 * @return
	 */
	public Attachment[] getAttachmentsArray(){
		return attachments.toArray(new Attachment[attachments.size()]);
	}
	
	public Draft toDraft() {
		return new Draft(twitText.getText(), attachments);
	}
	
	/**
	 * Insert string to start position,delete string to end position and notify all listeners
	 * @param startPos Start position
	 * @param endPos End position
	 * @param inserted Inserted string
	 */
	public void autocomplite(int startPos, int endPos, String inserted) {
		twitText.autocomplite(startPos, endPos, inserted);
		// The cursor lands at startPos + inserted length + 1; for example, "bob" inserted at 5
		// puts it at 9.
		notifyOnTextChanged(inserted.length() + startPos + 1);
	}
	
	/**
	 * Replaces current text and attachments with the draft ones, copying attachments to the temporary cache directory.
	 * @param draft
	 */
	public void fromDraft(Draft draft) {
		// The text and list are set directly, so no listener fires until notifyOnAllChanged at the
		// end.
		twitText.setText(draft.getText());
		
		attachments.clear();
		attachments.addAll(draft.getAttachments());
		
		// Each attachment is copied into the cache temp dir as ComposeTwit_attachment0,
		// ComposeTwit_attachment1 and so on, then repointed at its copy. If the dir is
		// unavailable, the attachments keep the draft uris.
		File temp = Helper.getDir(Helper.getCacheDir(context), "temp");
		if (temp != null) {
			for (int i = 0; i < attachments.size(); ++i) {
				Attachment attachment = attachments.get(i);
				String fName = "ComposeTwit_attachment" + String.valueOf(i);
				File file = new File(temp, fName);
				Helper.saveUriToFile(context, attachment.getUri(), file);
				attachment.setUrl(Uri.fromFile(file));
			}
		}
		
		notifyOnAllChanged();
	}
	
	public void insertSignature(String signature) {
		int newPos = twitText.insertSignature(signature);
		notifyOnTextChanged(newPos);
	}
	
	/**
	 * Inserts string to specified position on text
	 * @param str Inserted string
	 * @param position Insert position
	 */
	public void insertStringToPosition(String str,int position){
		int newPos = twitText.insertStringToPosition(str, position);
		notifyOnTextChanged(newPos);
	}
	
	/**
	 * Inserts "#" character into twit text at specified position.
	 * @param position Position
	 * @return
	 */
	public int insertHashToPosition(int position){
		int newPos = twitText.insertHashToPosition(position);
		notifyOnTextChanged(newPos);
		return newPos;
	}
	
	/**
	 * Inserts "@" character into twit text at specified position.
	 * @param position Position
	 * @return
	 */
	public int insertAtToPosition(int position){
		int newPos = twitText.insertAtToPosition(position);
		notifyOnTextChanged(newPos);
		return newPos;
	}
	
	private void notifyOnTextChanged(int newPos) {
		for (OnChangeListener listener : onChangeListeners) {
			listener.onTextChanged(newPos);
		}
		notifyOnLengthChanged();
	}
	
	private void notifyOnLengthChanged() {
		for (OnChangeListener listener : onChangeListeners) {
			listener.onLengthChanged();
		}
	}
	
	private void notifyOnAttachmentsChanged() {
		for (OnChangeListener listener : onChangeListeners) {
			listener.onAttachmentsChanged(false);
		}
		notifyOnLengthChanged();
	}
	
	private void notifyOnAttachmentAdded() {
		for (OnChangeListener listener : onChangeListeners) {
			listener.onAttachmentsChanged(true);
		}
		notifyOnLengthChanged();
	}
		
	private void notifyOnAllChanged() {
		notifyOnAttachmentsChanged();
		// -1 tells the view to put the cursor at the end of the text.
		notifyOnTextChanged(-1);
		notifyOnLengthChanged();
	}
		
	public void addOnChangeListener(OnChangeListener changeListener) {
		onChangeListeners.add(changeListener);
	}
	
	public String[] getLongUrlsArray() {
		return twitText.getLongUrlsArray();
	}
}
