/*
 * Builds and parses query strings as a map sorted by key, so pairs are joined in sorted key order.
 */
package com.telratro.store.utils;

import java.util.Map;
import java.util.TreeMap;

public class UrlParams extends TreeMap<String, String> {
    private static final long serialVersionUID = 1L;

    public String getUrl(String url) {
        return url + "?" + join("&");
    }

    public String join(String separator) {
        String result = "";
        for (Map.Entry<String, String> entry : entrySet()) {
            // The separator goes before every pair except the first, e.g. {a=1, b=2} joins to
            // a=1&b=2.
            result += result.length() > 0 ? separator : "";
            result += entry.getKey() + "=" + entry.getValue();
        }
        return result;
    }

    public static UrlParams fromString(String str) {
        UrlParams params = new UrlParams();
        String[] array = str.split("&");
        for (String item : array) {
            String[] p = item.split("=");
            // A pair without '=' maps its key to an empty value.
            params.put(p[0], p.length > 1 ? p[1] : "");
        }
        return params;
    }
}
