// Stand-in for the privacy SDK's query-string helper: one URL-encoded "&name=value" pair.
package com.galvilor.privacy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class Utility {
    static String addParam(String name, String value) throws UnsupportedEncodingException {
        return "&" + name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
