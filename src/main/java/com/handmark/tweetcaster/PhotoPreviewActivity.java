/*
 * Shows a full-screen, swipeable viewer for tweet media, with a tweet panel and, optionally, a
 * strip of thumbnails at the bottom. On an ACTION_VIEW intent, create fills the shared images list
 * from one of two places: all media of the static tweet, or a single media item built from the
 * intent URI. If dataList is set and the static-datalist extra is true, the list is instead
 * rebuilt from the static dataList. SamplePagerAdapter turns that list into pages, and displayUrl
 * loads full images into photoCache, which savePhoto reads back. Selecting a page rebinds the
 * tweet panel through bindCurrentTwitToView, and the scrubber follows once a swipe settles. The
 * static tweet and dataList fields must be set by the caller before launch.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.media.MediaDisplayer;
import com.handmark.media.MediaLoader;
import com.handmark.media.MediaLoader.MediaLoaderCallback;
import com.handmark.tweetcaster.data.DBCacheManager;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataListActions;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.ImageTwit;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.MediaHelper.ContentMedia;
import com.handmark.utils.MediaHelper.ContentMediaAdditionalRequest;
import com.handmark.utils.MediaHelper.ContentMediaOauth;
import com.handmark.utils.MediaHelper.LoadedMediaInfo;
import com.handmark.utils.MediaHelper.MediaType;
import com.handmark.utils.MediaHelper.OnMediaTypeResolved;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TestHorizontalScrollView;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;
import com.handmark.utils.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseActivity {

	/**
	 * Handoff from the launching screen; create reads it only when EXTRA_NAME_USE_STATIC_TWEET is
	 * true.
	 */
	public static TwitStatus tweet;
	/**
	 * Shared tweet list; create sets it to null whenever the intent carries a data URI, so the
	 * scrubber and change listener only start for launches without one.
	 */
	public static BaseDataList dataList;

	public static String EXTRA_NAME_POSITION = "position";
	public static String EXTRA_NAME_USE_STATIC_TWEET = "use_static_tweet";
	public static String EXTRA_NAME_USE_STATIC_DATALIST = "use_static_datalist";

	/**
	 * Thumbnail side and margin in pixels; both the scrubber layout and its scroll offsets are
	 * computed from them.
	 */
	private static final int THUMB_SIZE = DensityHelper.dipsToPixels(50);
	private static final int THUMB_MARGIN = DensityHelper.dipsToPixels(5);

	private View twitView;
	private ViewPager viewPager;
	private com.handmark.tweetcaster.PhotoPreviewActivity.SamplePagerAdapter adapter;

	private final ArrayList<ImageTwit> images = new ArrayList<ImageTwit>();
	/**
	 * LruCache counts entries here, so at most 5 full images are kept; keys are the media source
	 * plus the " !!!FULL_IMAGE!!!" suffix, and savePhoto rebuilds the same key.
	 */
	private final LruCache<String, Bitmap> photoCache = new LruCache<String, Bitmap>(5);

	private TestHorizontalScrollView scrollView;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the thumbnail's index in images, set in displayPhotosInScrubber, so it
			// equals the pager position.
			int pos = (Integer) v.getTag();
			viewPager.setCurrentItem(pos, false);
		}
	};
	
	private BaseDataList.EventsListener listener = new BaseDataList.EventsListener() {
		
		@Override
		public void onChange(boolean streaming) {
			// The change may be reported from another thread, so the rebuild is posted to the UI
			// thread and skipped once the activity is finishing.
			if(!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override public void run() { displayPhotosInScrubber();}
				});
			}
		}
	};
	
	private TestHorizontalScrollView.ScrollListener scrollListener = new TestHorizontalScrollView.ScrollListener() {

		@Override
		public void onScrollChanged(int pos) {
			// Asks for more tweets once the scroll offset is within ten thumbnails of the end;
			// with 50 and 5 pixel constants and 30 images the threshold is 55 * 20 = 1100 px.
			if (pos >= (THUMB_SIZE + THUMB_MARGIN) * (images.size() - 10)) {
				if (dataList instanceof DataListActions)
					((DataListActions)dataList).loadMore(PhotoPreviewActivity.this, null, false);				
			}
		}
	};
	
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}

		@Override
		public void onPageSelected(int i) {
			// Keeps the avatar, text, name and reply/retweet buttons in step with the visible
			// page.
			bindCurrentTwitToView();
		}

		@Override
		public void onPageScrollStateChanged(int i) {
			// Scrolling the scrubber only when the pager goes idle avoids moving it on every frame
			// of a drag.
			if (i == ViewPager.SCROLL_STATE_IDLE) {
				int position = viewPager.getCurrentItem();
				scrollScrubberToPosition(position);
			}
		}
	};

	@Override
	protected void create1(Bundle savedInstanceState) {
		// Inflates the layout whose views create and the bind helpers look up by id.
		setContentView(R.layout.image_activity);
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		twitView = findViewById(R.id.twit_view);

		Intent intent = getIntent();

		String action = intent.getAction();

		// All wiring of pager, scrubber and buttons happens only for ACTION_VIEW intents.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();

			int pos = 0;

			if (uri != null) {
				dataList = null;
				// Wraps the tweet with NORMAL status so getCount and the scrubber treat its images
				// as showable.
				TweetData td = new TweetData();
				td.status = ItemStatus.NORMAL;
				td.twit = tweet;
				try {
					String uriString = uri.toString();
					// Expands every media item of the static tweet and picks the one whose source
					// equals the URI; for a tweet with three photos where the second matches, pos
					// becomes 1.
					if (tweet != null && getIntent().getBooleanExtra(EXTRA_NAME_USE_STATIC_TWEET, false)) {

						images.addAll(ImageTwit.convertTweetDataToImageTwitList(td));
						// find photo position
						for (ImageTwit i : images) {
							if (i.getMedia().getSource().equals(uriString))
								pos = images.indexOf(i);
						}
					} else {
						// Without a static tweet the URI alone becomes a single page; td.twit
						// still holds whatever the static field contains.
						ContentMedia media = (ContentMedia) MediaHelper.Factory.getContent(
								uriString, uriString, null);
						ImageTwit i = new ImageTwit(media, td);
						images.add(i);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					Helper.reportError(e, uri.toString());
				}
			}

			// The position extra is used only when the URI search left pos at 0.
			if (pos == 0)
				pos = getIntent().getIntExtra(EXTRA_NAME_POSITION, 0);

			viewPager = (ViewPager) findViewById(R.id.viewPager);
			adapter = new SamplePagerAdapter();
			viewPager.setAdapter(adapter);

			final int i = pos;
			// Runs 100 ms later on the UI thread, after this setup pass, then binds the tweet
			// panel for the chosen page.
			viewPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					viewPager.setCurrentItem(i, false);
					bindCurrentTwitToView();
				}
			}, 100);

			// need to scroll viewer to current position

			viewPager.setOnPageChangeListener(pageChangeListener);

			scrollView = (TestHorizontalScrollView) findViewById(R.id.scrollView);

			// The scrubber is filled only when a shared list survived and the caller asked for it.
			if (dataList != null && getIntent().getBooleanExtra(EXTRA_NAME_USE_STATIC_DATALIST, false)) {

				scrollView.setScrollListener(scrollListener);

				// show scroller at bottom of the screen
				displayPhotosInScrubber();
				scrollScrubberToPosition(pos);


				// Removed again in onDestroy.
				dataList.addEventsListener(listener);
			}

			initButtons();
		}
	}

	private void scrollScrubberToPosition(final int pos) {
		// Position 0 is scrolled to as well, so the scrubber returns to its left edge.
		if(pos >= 0) {
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each thumbnail occupies its width plus left and right margins, so with 50
					// and 5 pixels position 4 scrolls to 4 * 60 = 240 px.
					scrollView.scrollTo(pos * (THUMB_SIZE + THUMB_MARGIN * 2), 0);
				}
			}, 150);
		}
	}
	
	/**
	 * Rebuilds both images and the thumbnail strip from dataList, then notifies the pager so its
	 * page count follows the new list.
	 */
	private void displayPhotosInScrubber() {
		if (dataList != null) {
			LinearLayout gallery = (LinearLayout) findViewById(R.id.gallery);
			gallery.removeAllViews();

			images.clear();
			images.addAll(ImageTwit.convertTweetsToPhotos(dataList));
			adapter.notifyDataSetChanged();

			int pos = 0;
			for (ImageTwit i : images) {
				// Only shown tweets get a thumbnail; other statuses get a spinner, but pos still
				// advances so tags stay aligned with pager positions.
				if (i.getTweetData().status == ItemStatus.NORMAL || i.getTweetData().status == ItemStatus.MY_TWEET) {
					View tmiv = getLayoutInflater().inflate(R.layout.item_media, gallery, false);

					ImageView mediaView = (ImageView) tmiv.findViewById(R.id.media_image);
					mediaView.setImageResource(R.drawable.empty_twit_icon);
					mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					tmiv.setTag(pos);
					tmiv.setOnClickListener(clickListener);

					String auth = null;
					// Only OAuth media need a signed header, and it is signed for the thumbnail
					// link being fetched.
					if (i.getMedia() instanceof ContentMediaOauth)
						auth = ((ContentMediaOauth) i.getMedia()).createOauthHeader(i.getMedia().getThumbLink());
					MediaDisplayer.displayThumbnailSmall(i.getMedia(), auth, mediaView);

					LayoutParams params = new LayoutParams(THUMB_SIZE, THUMB_SIZE);
					params.setMargins(THUMB_MARGIN, THUMB_MARGIN, THUMB_MARGIN, 0);
					tmiv.setLayoutParams(params);
					gallery.addView(tmiv);
				} else {
					// The spinner size is in raw pixels, not dips.
					LayoutParams params = new LayoutParams(50, 50);
					params.gravity = Gravity.CENTER_VERTICAL;
					ProgressBar view = new ProgressBar(this);
					gallery.addView(view, params);
				}
				pos++;
			}

		}
	}

	private void displayUrl(final ContentMedia media, final View itemView) {
		// The suffix keeps full-image entries apart from other cache keys for the same source;
		// savePhoto depends on this exact string.
		String url = media.getSource() + " !!!FULL_IMAGE!!!";

		Bitmap bitmap = photoCache.get(url);
		// a rotated photo's cached bitmap is recycled, so it has to be loaded again
		if (bitmap != null && !bitmap.isRecycled()) {
			asyncShowImage(bitmap, itemView, media);
			return;
		}

		// The spinner stays visible until asyncShowImage hides it after the type is resolved.
		itemView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

		MediaLoader.loadFullPhoto(url, new MediaLoaderCallback() {

			@Override
			public void onResolved(String url, Bitmap photo) {
				if (photo != null) {
					// Cached under the URL handed back by the loader, which is the key passed in
					// above.
					photoCache.put(url, photo);

					asyncShowImage(photo, itemView, media);
				}
			}

			@Override
			public String getDownloadUrl(String path) {
				// Media needing an extra request first try the database cache; on a miss the info
				// is fetched, stored and applied before a link is chosen.
				if (media instanceof ContentMediaAdditionalRequest) {
					if (!getMediaInfoFromCache(media)) {
						LoadedMediaInfo mInfo = ((ContentMediaAdditionalRequest) media).requestMediaInfo();
						if (mInfo != null) {
							DBCacheManager.putMediaInfo(media.getSource(), mInfo);
							media.setData(mInfo);
						}
					}
				}

				// Images load their view link, while videos and GIFs load only their large preview
				// frame.
				return media.getType() == MediaType.IMAGE ? media.getViewLink() : media.getLargePreviewLink();
			}

			@Override
			public String getAuthHeader(String loadingUrl) {
				// Every download is signed with the current session's credential signature for
				// that URL.
				String oauth = Sessions.getCurrent().getVerifyCredentialsSignature(loadingUrl);
				return oauth;
			}

		});

	}

	/**
	 * Returns true and fills media only when the cached info has a non-empty thumbLink; otherwise
	 * the caller requests fresh info.
	 */
	private boolean getMediaInfoFromCache(final ContentMedia media) {
		LoadedMediaInfo mInfo = DBCacheManager.getMediaInfo(media.getSource());

		if (mInfo != null && mInfo.thumbLink != null && mInfo.thumbLink.length() > 0) {
			media.setData(mInfo);
			return true;
		} else {
			return false;
		}
	}

	private void initButtons() {
		// One listener serves every button and dispatches on the view id.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.save:
					savePhoto();
					break;

				case R.id.share:
					sharePhoto();
					break;

				case R.id.rotate_right:
					rotate();
					break;

				case R.id.menu:
					animateShowHideTwit();
					break;

				case R.id.reply:
					TwitStatus toReply = getCurrentTwit();
					if (toReply != null) {
						TwitActionsHelper.reply(PhotoPreviewActivity.this, toReply.getDisplayedTweet().user.screen_name, toReply);
					}
					break;

				case R.id.retweet:
					final TwitStatus toRt = getCurrentTwit();
					if (toRt != null) {
						TimelineClickHelper.Callback cb = new TimelineClickHelper.Callback() {

							@Override
							public void onFavoriteChanged() {
								// The flag is set only in the callback, and the rebind then hides
								// the retweet button through showOptions.
								toRt.retweeted = true;
								bindCurrentTwitToView();
								// Notifying the shared list lets other screens redraw and also
								// rebuilds this scrubber through the events listener.
								if (dataList != null)
									dataList.fireOnChange();
							}

						};
						TwitActionsHelper.retweetNew(PhotoPreviewActivity.this, toRt, cb);
					}
					break;

				case R.id.favorite:
					TwitStatus twit = getCurrentTwit();
					if (twit != null) {
						// The local flag flips right after the request is started, without waiting
						// for its outcome.
						if (twit.favorited) {
							TwitActionsHelper.unfavorite(PhotoPreviewActivity.this, twit.id);
							twit.favorited = false;
							if (dataList != null)
								dataList.fireOnChange();

							Toast.makeText(getApplicationContext(), R.string.toast_unfavorited, Toast.LENGTH_LONG).show();
						} else {
							TwitActionsHelper.favorite(PhotoPreviewActivity.this, twit.id);
							twit.favorited = true;
							if (dataList != null)
								dataList.fireOnChange();

							Toast.makeText(getApplicationContext(), R.string.toast_favorited, Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
			}

		};

		findViewById(R.id.save).setOnClickListener(clickListener);
		findViewById(R.id.share).setOnClickListener(clickListener);
		findViewById(R.id.rotate_right).setOnClickListener(clickListener);
		findViewById(R.id.retweet).setOnClickListener(clickListener);
		findViewById(R.id.reply).setOnClickListener(clickListener);
		findViewById(R.id.favorite).setOnClickListener(clickListener);
		findViewById(R.id.menu).setOnClickListener(clickListener);

		// The tweet panel toggle appears only when the images came with tweet data from a static
		// source.
		ViewHelper.setVisibility(findViewById(R.id.menu), getIntent().getBooleanExtra(EXTRA_NAME_USE_STATIC_DATALIST, false)
				|| getIntent().getBooleanExtra(EXTRA_NAME_USE_STATIC_TWEET, false));

	}

	private TwitStatus getCurrentTwit() {
		int pos = viewPager.getCurrentItem();
		// Returns null when the pager is empty or its index falls outside images, and the bind
		// helpers accept that.
		return pos >= 0 && pos < images.size() ? images.get(pos).getTweetData().twit : null;
	}

	private void asyncShowImage(final Bitmap bitmap, final View itemView, final ContentMedia media) {
		// Posts to the UI thread, then resolves the media type before choosing between the
		// zoomable view and the plain image.
		if (!isFinishing())
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MediaHelper.resolveType(media, PhotoPreviewActivity.this, new OnMediaTypeResolved() {
						@Override
						public void onTypeResolved(MediaType type) {
							final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photo_view);
							ImageView imageView = (ImageView) itemView.findViewById(R.id.media_image);
							ImageView mediaIndicator = (ImageView) itemView.findViewById(R.id.media_indicator);

							// Photos go into the zoomable PhotoView, and a tap on the photo closes
							// the viewer.
							if (type == MediaType.IMAGE) {
								imageView.setVisibility(View.GONE);
								mediaIndicator.setVisibility(View.GONE);

								photoView.setVisibility(View.VISIBLE);
								photoView.setImageBitmap(bitmap);
								photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
									@Override
									public void onPhotoTap(View view, float x, float y) {
										finish();
									}
								});
								
							} else if (type == MediaType.VIDEO || type == MediaType.GIF) {
								// Videos and GIFs show the loaded frame with an indicator that
								// opens the media; any other type leaves both views untouched but
								// still hides the spinner.
								imageView.setVisibility(View.VISIBLE);
								mediaIndicator.setVisibility(View.VISIBLE);
								mediaIndicator.setImageResource(R.drawable.media_indicator_video);
								photoView.setVisibility(View.GONE);

								imageView.setImageBitmap(bitmap);
								
								mediaIndicator.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										media.openMedia(PhotoPreviewActivity.this, null);
									}
								});
							}
							itemView.findViewById(R.id.progress).setVisibility(View.GONE);
						}
					});
				}
			});
	}

	private void savePhoto() {
		// Only images with a live cached full bitmap are saved; a bitmap recycled by rotate makes
		// this return without saving.
		ContentMedia current = images.get(viewPager.getCurrentItem()).getMedia();

		if (current == null || current.getType() != MediaType.IMAGE)
			return;

		Bitmap bitmap = photoCache.get(current.getSource() + " !!!FULL_IMAGE!!!");

		if (bitmap == null || bitmap.isRecycled())
			return;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File destination_dir = new File(Environment.getExternalStorageDirectory(), "TweetCaster");

			if (!destination_dir.exists()) {
				destination_dir.mkdirs();
			}

			// The file name is the current time in whole seconds with a .png extension.
			String destination_filename = System.currentTimeMillis() / 1000 + ".png";
			File destination_file = new File(destination_dir, destination_filename);
			OutputStream output = null;

			try {
				output = new FileOutputStream(destination_file);
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				String s = getText(R.string.photo_saved) + "\n" + destination_file.getAbsolutePath();
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				// Registers the new file with the media scanner so gallery apps can list it.
				new MyMediaScannerClient(this, destination_file.getAbsolutePath());
			} catch (IOException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			} finally {
				Helper.closeStream(output);
			}
		} else {
			Toast.makeText(this, R.string.no_sd, Toast.LENGTH_LONG).show();
		}
	}

	 /**
	  * Connects as soon as it is built, scans the single path once connected, and disconnects when
	  * the scan reports completion.
	  */
	 private static final class MyMediaScannerClient implements MediaScannerConnectionClient {
         private MediaScannerConnection mConnection;
         private String mPath;

         public MyMediaScannerClient(Context context, String path) {
                 mPath = path;
                 mConnection = new MediaScannerConnection(context, this);
                 
                 mConnection.connect();
         }

         public void onMediaScannerConnected() {
                 mConnection.scanFile(mPath, null);
         }

         public void onScanCompleted(String path, Uri uri) {
        	 mConnection.disconnect();
         }
 }
	 
	private void sharePhoto() {
		ImageTwit twit = images.get(viewPager.getCurrentItem());
		// Starts from the raw media URL and swaps in the tweet's matching display_url when one
		// exists.
		String source = twit.getMedia().getSource();

		TwitStatus twitStatus = twit.getTweetData().twit;
		
		if (twitStatus != null && twitStatus.entities != null && twitStatus.entities.media != null) {
			for(TwitStatus.TwitMedia m : twitStatus.entities.media) {
				if (m.media_url.equals(source)) {
					source = m.display_url;
					if(source.contains("://") == false) {
						// display_url may lack a scheme, so one is added to make the shared text a
						// usable link.
						source = "http://" + source;
					}
					
					break;
				}
			}
		}

		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, source); 
		startActivity(Intent.createChooser(intent, getText(R.string.label_share)));
	}

	/**
	 * Rotates the visible photo 90 degrees clockwise in place; only images are rotated.
	 */
	private void rotate() {
		int pos = viewPager.getCurrentItem();
		ContentMedia current = images.get(pos).getMedia();

		if (current.getType() != MediaType.IMAGE)
			return;

		// The tag is the one set in instantiateItem; pages the pager has already destroyed return
		// null and are skipped.
		View itemView = viewPager.findViewWithTag("pager" + pos);
		if (itemView != null) {
			final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photo_view);

			if (photoView.getDrawable() instanceof BitmapDrawable) {
				try {
					Bitmap bmp = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
				
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	
					photoView.setImageBitmap(rotated);
					// The old bitmap is the one held in photoCache, so recycling it forces
					// displayUrl to reload the image and makes savePhoto skip it.
					bmp.recycle();
				} catch(OutOfMemoryError ex) {
					ex.printStackTrace();
					Helper.reportError(ex, null);
				}
			}
		}
	}

	private void animateShowHideTwit() {
		if (twitView.getVisibility() == View.VISIBLE) {
			twitView.setVisibility(View.GONE);
		} else {
			twitView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null handling differs by part: the name is cleared, the text and avatar keep their old
	 * content, and the buttons are left as they were.
	 */
	private void bindTwitToView(TwitStatus twit) {
		showAvatar(twit);

		showText(twit);

		showUserName(twit);

		showOptions(twit);
	}

	private void bindCurrentTwitToView() {
		TwitStatus toBind = getCurrentTwit();
		bindTwitToView(toBind);
	}

	private void showUserName(TwitStatus twit) {
		TextView userView = (TextView) findViewById(R.id.user_name);

		if (twit != null) {
			SpannableString user_name = NamesDisplayHelper.getName(twit.getDisplayedTweet().user);
			userView.setText(user_name, TextView.BufferType.SPANNABLE);
		} else {
			userView.setText("");
		}
	}

	private void showText(TwitStatus twit) {
		if (twit != null)
			showTwitText(twit);
	}

	private void showTwitText(TwitStatus twit) {
		TextView textView = (TextView) findViewById(R.id.twit_text);
		SpannableStringBuilder spannable = TweetHelper.getSpannableText(twit);
		textView.setText(spannable, TextView.BufferType.SPANNABLE);
	}

	private void showAvatar(TwitStatus twit) {
		View avatarsContainer = findViewById(R.id.avatars_container);

		if (AppPreferences.isHideAvatars()) {
			avatarsContainer.setVisibility(View.GONE);
		} else {
			avatarsContainer.setVisibility(View.VISIBLE);

			if (twit != null)
				showTwitAvatar(twit);
		}
	}

	private void showTwitAvatar(TwitStatus twit) {
		ImageView avatar = (ImageView) findViewById(R.id.twit_image);
		ImageView reavatar = (ImageView) findViewById(R.id.retwit_image);

		String photo = null;
		String retweeter_photo = null;
		// For a retweet the main avatar shows the original author and the small one shows the
		// retweeter.
		photo = UserHelper.getDensitiesAvatarUrl(twit.user);

		if (twit.retweeted_status != null) {
			photo = UserHelper.getDensitiesAvatarUrl(twit.retweeted_status.user);
			retweeter_photo = UserHelper.getDensitiesAvatarUrl(twit.user);
		}

		MediaDisplayer.displayUserImage(photo, avatar);
		if (retweeter_photo != null) {
			reavatar.setVisibility(View.VISIBLE);
			MediaDisplayer.displayUserImage(retweeter_photo, reavatar);
		} else {
			reavatar.setVisibility(View.GONE);
		}
	}

	private void showOptions(TwitStatus twit) {
		if (twit != null) {
			View retweetView = findViewById(R.id.retweet);
			View replyView = findViewById(R.id.reply);

			View retweetViewSpacer = findViewById(R.id.retweet_spacer);
			View replyViewSpacer = findViewById(R.id.reply_spacer);

			// Own tweets hide both reply and retweet; for others, reply is shown and retweet is
			// shown only until the tweet is retweeted.
			if (!TweetHelper.isMyTweet(twit)) {
				if (twit.retweeted) {
					retweetView.setVisibility(View.GONE);
					retweetViewSpacer.setVisibility(View.GONE);
				} else {
					retweetView.setVisibility(View.VISIBLE);
					retweetViewSpacer.setVisibility(View.VISIBLE);
				}
				replyView.setVisibility(View.VISIBLE);
				replyViewSpacer.setVisibility(View.VISIBLE);
			} else {
				retweetView.setVisibility(View.GONE);
				replyView.setVisibility(View.GONE);
				retweetViewSpacer.setVisibility(View.GONE);
				replyViewSpacer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the shared list stops calling back into a destroyed activity.
		if (dataList != null)
			dataList.removeEventsListener(listener);
		super.onDestroy();
	}

	private final class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int size = 0;

			if (images.size() == 0) {
				size = 0;
			} else {
				ImageTwit last = images.get(images.size() - 1);
				// A trailing entry that is not a shown tweet, such as a loading placeholder, is
				// left out; with 10 images and such a last entry the pager shows 9 pages.
				if (last.getTweetData().status == ItemStatus.NORMAL || last.getTweetData().status == ItemStatus.MY_TWEET) {
					size = images.size();
				} else {
					size = images.size() - 1;
				}
			}

			return size;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.photo_preview_activity_item, container, false);

			// Lets rotate find the live page view through findViewWithTag.
			view.setTag("pager" + position);

			final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
			final ImageView imageView = (ImageView) view.findViewById(R.id.media_image);
			ImageView mediaIndicator = (ImageView) view.findViewById(R.id.media_indicator);
			photoView.setImageResource(R.drawable.transparent_drawable);
			imageView.setImageResource(R.drawable.transparent_drawable);
			mediaIndicator.setVisibility(View.GONE);

			// Items without media show a placeholder icon, and tapping it closes the viewer.
			if (images.get(position).getMedia() == null) {

				photoView.setVisibility(View.GONE);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_twit_icon));
				mediaIndicator.setVisibility(View.GONE);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			} else {
				// Starts loading; displayUrl fills this page's views once the bitmap is ready.
				displayUrl(images.get(position).getMedia(), view);
			}

			container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// for loading more from datalist
			if (dataList != null && dataList instanceof DataListActions && position == images.size() - 1)
				(((DataListActions)dataList)).loadMore(PhotoPreviewActivity.this, null, false);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object o) {
			// Pages are keyed by the view itself, as returned from instantiateItem.
			return o == view;
		}

	}
}
