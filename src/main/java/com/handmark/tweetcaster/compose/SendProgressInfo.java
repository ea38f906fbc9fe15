/*
 * Carries one progress event from SendAsyncTask's background work to its onProgressUpdate. It
 * holds the draft, a step constant, an optional counter and an error flag. Each static factory
 * fills in the fields for one step.
 */
package com.handmark.tweetcaster.compose;

class SendProgressInfo {
	/**
	 * STEP_COMPLITE has no case of its own in onProgressUpdate. It falls into the default branch,
	 * which shows success and deletes the draft.
	 */
	public static final int STEP_COMPLITE = 1;
	public static final int STEP_START = 2;
	public static final int STEP_SHORTING_URLS = 3;
	public static final int STEP_UPLOAD_ATTACHMENTS = 4;
	public static final int STEP_SHORTING_TWIT = 5;
	public static final int STEP_POST_FACEBOOK = 6;
	public static final int STEP_POST_TWITTER = 7;
	public static final int STEP_POST_BUFFER = 8;

	public Draft draft = null;
	/**
	 * Stays 0, matching none of the constants, for objects built by error().
	 */
	public int step = 0;
	public int progress = 0;
	/**
	 * A 1-based index and a total. When maxProgress is 0, the notification text has no counter.
	 */
	public int maxProgress = 0;
	/**
	 * Set only by error(). onProgressUpdate checks this flag before it looks at the step.
	 */
	public boolean isError = false;

	public static SendProgressInfo error(Draft draft) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.isError = true;

		return progress;
	}

	public static SendProgressInfo start(Draft draft) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_START;

		return progress;
	}

	public static SendProgressInfo shortingUrls(Draft draft, int progressStep, int maxProgressStep) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_SHORTING_URLS;
		progress.progress = progressStep;
		progress.maxProgress = maxProgressStep;

		return progress;
	}

	public static SendProgressInfo uploadAttachments(Draft draft, int progressStep, int maxProgressStep) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_UPLOAD_ATTACHMENTS;
		progress.progress = progressStep;
		progress.maxProgress = maxProgressStep;

		return progress;
	}

	public static SendProgressInfo shortingTweet(Draft draft) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_SHORTING_TWIT;

		return progress;
	}

	public static SendProgressInfo buffer(Draft draft) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_POST_BUFFER;

		return progress;
	}

	public static SendProgressInfo twitter(Draft draft, int progressStep, int maxProgressStep) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_POST_TWITTER;
		progress.progress = progressStep;
		progress.maxProgress = maxProgressStep;

		return progress;
	}

	public static SendProgressInfo facebook(Draft draft) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_POST_FACEBOOK;

		return progress;
	}

	public static SendProgressInfo complite(Draft draft) {
		SendProgressInfo progress = new SendProgressInfo();
		progress.draft = draft;
		progress.step = STEP_COMPLITE;

		return progress;
	}
}
