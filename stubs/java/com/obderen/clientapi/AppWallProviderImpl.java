// Stand-in for the Obderen SDK's app wall client. The app wall service is not rebuilt: no markup
// is fetched, and only the request address is built.
package com.obderen.clientapi;

class AppWallProviderImpl implements AppWallProvider {
    String getAppWallMarkup(ObderenHttpApiParameters params, String url, String userAgentHeader) {
        return null;
    }

    String getGetRequestString(ObderenHttpApiParameters params, String url) {
        return url + params.getEncodedParameters();
    }
}
