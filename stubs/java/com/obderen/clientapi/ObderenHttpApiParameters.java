// Stand-in for the Obderen SDK's request parameters: name/value pairs, encoded as a URL query.
package com.obderen.clientapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ObderenHttpApiParameters {
    private final List<String[]> pairs = new ArrayList<>();

    public void addNameValuePair(String name, String value) {
        pairs.add(new String[] { name, value });
    }

    public void append(ObderenHttpApiParameters parameters) {
        pairs.addAll(parameters.pairs);
    }

    /**
     * "?name=value&..." with names and values URL-encoded, or "" when there are none.
     */
    public String getEncodedParameters() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : pairs) {
                sb.append(sb.length() == 0 ? "?" : "&").append(URLEncoder.encode(pair[0], "UTF-8"))
                        .append("=").append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
