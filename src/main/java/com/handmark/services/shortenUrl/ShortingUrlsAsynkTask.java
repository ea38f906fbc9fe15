/*
 * Shortens a batch of URLs in the background with one ShortenUrlService and returns original/short
 * pairs in input order.
 */
package com.handmark.services.shortenUrl;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortingUrlsAsynkTask extends AsyncTask<String, Integer, ArrayList<ShortUrl>> {


	private final ShortenUrlService shortenUrlService;
	private int urlsCount;

	public ShortingUrlsAsynkTask(ShortenUrlService service) {
		this.shortenUrlService = service;
	}

	public int getUrlsCount() {
		return urlsCount;
	}

	@Override
	protected ArrayList<ShortUrl> doInBackground(String... urls) {
		final List<String> urlsList = Arrays.asList(urls);
		urlsCount = urlsList.size();
		return shortUrls(urlsList);
	}

	private ArrayList<ShortUrl> shortUrls(List<String> urls) {
		ArrayList<ShortUrl> result = new ArrayList<ShortUrl>();
		for (String url : urls) {
			// Cancellation stops before the next URL, so the result can hold fewer entries than
			// the input.
			if (isCancelled()) {
				break;
			}else {
				// Progress is published only for batches of more than one URL, as the 1-based
				// index of the URL about to be processed; three URLs publish 1, 2 and 3.
				if (urlsCount > 1) {
					publishProgress(result.size() + 1);
				}
				result.add(shortUrl(url));
			}
		}
		return result;
	}

	private ShortUrl shortUrl(String url) {
		ShortUrl result = null;
		try {
			result = new ShortUrl(url, shortenUrlService.getShortUrl(url));
		} catch (ShortenUrlException e) {
			e.printStackTrace();
			result = new ShortUrl(url, url);
		}
		return result;
	}

}
