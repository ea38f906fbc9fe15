/*
 * Enumerates the media upload targets. Each constant binds a media kind, an upload URL and an
 * optional response parser, and overrides two methods that supply the extra request properties
 * (headers) and message parameters that host needs. Callers pick a constant, read its URL and
 * parser, and add both parameter lists to the upload request. The XAuth helpers put a
 * verify-credentials URL into one header and a signature that the session builds for that same URL
 * into another. File name and Flurry prefix come from the constant's ServiceType.
 */
package com.handmark.services.fileHosting;

import com.handmark.tweetcaster.sessions.Session;

import java.util.ArrayList;

public enum Service {
	/**
	 * Video upload whose consumerKey argument is sent as a Bearer token; it has no response
	 * parser, so getResponseParser returns null.
	 */
	YOUTUBE(ServiceType.VIDEO, "https://www.googleapis.com/upload/youtube/v3/videos?part=snippet,status", null){

		@Override
		public ArrayList<Parameter> getAdditionalRequestProperties(Session session, String consumerKey) {
			ArrayList<Parameter> params = new ArrayList<Parameter>();
			params.add(new Parameter("Authorization", "Bearer "+consumerKey));
			return params;
		}

		@Override
		public ArrayList<Parameter> getAdditionalMessageParameters(String consumerKey, String text) {
			ArrayList<Parameter> params = new ArrayList<Parameter>();
			// The single "part" parameter carries JSON metadata with its own content type, fixing
			// the title and a public privacy status for every upload.
			params.add(new Parameter("part", "{ \"snippet\": { \"title\": \"Video from Tweetcaster\" }, \"status\": { \"privacyStatus\": \"public\" } }", "application/json; charset=UTF-8"));
			return params;
		}

	},
	/**
	 * Authenticates through the XML verify-credentials URL and sends the consumer key as the "key"
	 * parameter.
	 */
	YFROG(ServiceType.PHOTO, "http://yfrog.com/api/xauth_upload", new DefaultResponseParser(ResponseParserTagNames.DEFAULT)){
		@Override
		public ArrayList<Parameter> getAdditionalRequestProperties(Session session, String consumerKey) {
			return getXAuthRequestProperties(VERIFY_CREDENTIALS_URL_XML, session);
		}

		@Override
		public  ArrayList<Parameter> getAdditionalMessageParameters(String consumerKey, String text){
			ArrayList<Parameter> result = new ArrayList<Parameter>();
			result.add(new Parameter("key", consumerKey));
			return result;
		}
	},MOBYPICTURE(ServiceType.PHOTO, "https://api.mobypicture.com/2.0/upload.xml", new MobyPictureResponseParser(ResponseParserTagNames.DEFAULT)) {
		@Override
		public ArrayList<Parameter> getAdditionalRequestProperties(Session session, String consumerKey) {
			return getXAuthRequestProperties(VERIFY_CREDENTIALS_URL_JSON, session);
		}

		@Override
		public ArrayList<Parameter> getAdditionalMessageParameters(String consumerKey, String text) {
			ArrayList<Parameter> result = new ArrayList<Parameter>();
			result.add(new Parameter("key", consumerKey));
			// The message is added only for non-null, non-empty text, so an empty caption sends
			// just the key.
			if((text != null)&&(text.length()>0)){
				result.add(new Parameter("message", text));
			}
			return result;
		}
	},IMGUR(ServiceType.PHOTO, "https://api.imgur.com/3/upload.xml", new ImgurResponseParser()) {
			@Override
			public ArrayList<Parameter> getAdditionalRequestProperties(Session session, String consumerKey) {
				ArrayList<Parameter> result = new ArrayList<Parameter>();
				// With a null key the list stays empty and no Authorization header is sent;
				// otherwise the key is used verbatim as the header value.
				if (consumerKey != null){
					result.add(new Parameter("Authorization", consumerKey));
				}
				return result;
			}

			@Override
			public ArrayList<Parameter> getAdditionalMessageParameters(String consumerKey,String text) {
				ArrayList<Parameter> result = new ArrayList<Parameter>();
				return result;
			}

	},TWITRPIX(ServiceType.PHOTO, "http://api.twitrpix.com/2/upload.xml", new MobyPictureResponseParser(ResponseParserTagNames.TWITPIC)) {

			@Override
			public ArrayList<Parameter> getAdditionalRequestProperties(Session session, String consumerKey) {
				return getXAuthRequestPropertiesForTWITRPIX(VERIFY_CREDENTIALS_URL_JSON,session);
			}

			@Override
			public ArrayList<Parameter> getAdditionalMessageParameters(String consumerKey, String text) {
				ArrayList<Parameter> result = new ArrayList<Parameter>();
				result.add(new Parameter("api_key", consumerKey));
				if((text != null)&&(text.length()>0)){
					result.add(new Parameter("message", text));
				}
				return result;
			}
		
	},TWITTER(ServiceType.PHOTO, null, null) {
			@Override
			public ArrayList<Parameter> getAdditionalRequestProperties(Session session, String consumerKey) {
				return new ArrayList<Parameter>();
			}

			@Override
			public ArrayList<Parameter> getAdditionalMessageParameters(String consumerKey, String text) {
				return new ArrayList<Parameter>();
			}
	};

	/**
	 * The URL passed to the XAuth helpers is both advertised in a header and signed, so the header
	 * and the signature always name the same URL.
	 */
	private static String VERIFY_CREDENTIALS_URL_XML = "https://api.twitter.com/1.1/account/verify_credentials.xml";
	private static String VERIFY_CREDENTIALS_URL_JSON = "https://api.twitter.com/1.1/account/verify_credentials.json";

	private final ServiceType serviceType;
	private final String uploadUrl;
	private final ResponseParser responseParser;

	Service(ServiceType serviceType, String uploadUrl, ResponseParser responseParser) {
		this.serviceType = serviceType;
		this.uploadUrl = uploadUrl;
		this.responseParser = responseParser;
	}
	
	public String getFlurryPrefix() {
		return serviceType.getFlurryPrefix();
	}

	public String getMediaFileName() {
		return serviceType.getMediaFileName();
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public ResponseParser getResponseParser() {
		return responseParser;
	}

	protected ArrayList<Parameter> getXAuthRequestProperties(String veryfyCredentialsUrl, Session session) {
		ArrayList<Parameter> result = new ArrayList<Parameter>();
		result.add(new Parameter("X-Auth-Service-Provider", veryfyCredentialsUrl));
		// The signature is produced by the session for exactly the URL put in the provider header
		// above.
		String signature = session.getVerifyCredentialsSignature(veryfyCredentialsUrl);
		result.add(new Parameter("X-Verify-Credentials-Authorization", signature));
		return result;
	}
	
	protected ArrayList<Parameter> getXAuthRequestPropertiesForTWITRPIX(String veryfyCredentialsUrl, Session session) {
		ArrayList<Parameter> result = new ArrayList<Parameter>();
		result.add(new Parameter("X-Auth-Service-Provider", veryfyCredentialsUrl));
		String signature = session.getVerifyCredentialsSignature(veryfyCredentialsUrl);
		// insert a realm into the OAuth header
		if (signature.startsWith("OAuth")) {
			signature = signature.replace("OAuth ", "OAuth realm=\"http://api.twitter.com/\", ");
		}
		result.add(new Parameter("X-Verify-Credentials-Authorization", signature));
		return result;
	}

	/**
	 * Only YFROG, MOBYPICTURE and TWITRPIX read the session; the other constants ignore it.
	 */
	public abstract ArrayList<Parameter> getAdditionalRequestProperties(Session session, String cunsumerKey);
	public abstract ArrayList<Parameter> getAdditionalMessageParameters(String cunsumerKey,String text);
	
	

}
