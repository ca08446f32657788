/*
 * Wraps one Apache HttpClient with its own header and cookie maps and returns response bodies as
 * UTF-8 strings. Every get, post and getRedirect goes through request. request applies all stored
 * headers. When manual cookies exist, it clears the client's cookie store and sends those cookies
 * as a single Cookie header. Otherwise, cookies the server sets stay in the client's store and can
 * be read back with getCookies.
 */
package com.telratro.store.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class WebClient {
    /**
     * There is one client per instance, so its cookie store persists across requests made through
     * this object.
     */
    private DefaultHttpClient mClient = new DefaultHttpClient();
    private HttpCookies mCookies = new HttpCookies();
    private HttpHeaders mHeaders = new HttpHeaders();

    private HttpResponse request(HttpUriRequest request) throws Exception {
        // setHeaders replaces any headers already on the request with the stored set.
        request.setHeaders(mHeaders.getHeaders());
        if (mCookies.size() != 0) {
            // Clearing the store keeps server-set cookies from being sent alongside the manual
            // Cookie header.
            mClient.getCookieStore().clear();
            request.setHeader("Cookie", mCookies.toString());
        }
        return mClient.execute(request);
    }

    private String requestString(HttpUriRequest request) throws Exception {
        HttpResponse response = request(request);
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    public String get(String url) throws Exception {
        return requestString(new HttpGet(url));
    }

    public String post(String url) throws Exception {
        return post(url, null);
    }

    public String post(String url, List<NameValuePair> params) throws Exception {
        HttpPost request = new HttpPost(url);
        if (params != null) {
            request.setEntity(new UrlEncodedFormEntity(params));
        }
        return requestString(request);
    }

    public String getRedirect(String url) throws Exception {
        HttpGet get = new HttpGet(url);
        // Turns off redirect following for this request only, so the 3xx response and its Location
        // header come back.
        HttpClientParams.setRedirecting(get.getParams(), false);
        HttpResponse response = request(get);
        Header location = response.getFirstHeader("Location");
        if (location == null) {
            // Returns null when the response has no Location header, such as a non-redirect
            // response.
            return null;
        }
        return location.getValue();
    }

    public void addCookie(String name, String value) {
        mCookies.put(name, value);
    }

    public void removeCookie(String name) {
        mCookies.remove(name);
    }

    public void clearCookies() {
        mCookies.clear();
    }

    /**
     * Reads the client's cookie store, not the manual cookies, and joins its entries as name=value
     * pairs separated by '; '.
     */
    public String getCookies() {
        CookieStore store = mClient.getCookieStore();
        String result = "";
        for (Cookie c : store.getCookies()) {
            if (result.length() > 0) {
                result += "; ";
            }
            result += c.getName() + "=" + c.getValue();
        }
        return result;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void removeHeader(String name) {
        mHeaders.remove(name);
    }

    public void clearHeaders() {
        mHeaders.clear();
    }

    public HttpHeaders getHeaders() {
        // Returns the live map, so changes made through it affect later requests.
        return mHeaders;
    }

    /**
     * Renders manual cookies in HashMap order, e.g. {a=1, b=2} becomes a=1; b=2 or b=2; a=1.
     */
    class HttpCookies extends HashMap<String, String> {
        private static final long serialVersionUID = -9052494093547388407L;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> e : entrySet()) {
                if (builder.length() > 0) {
                    builder.append("; ");
                }
                builder.append(e.getKey());
                builder.append("=");
                builder.append(e.getValue());
            }
            return builder.toString();
        }
    }

    class HttpHeaders extends HashMap<String, String> {
        private static final long serialVersionUID = 37492725053212327L;

        /**
         * Builds one BasicHeader per entry in an array sized from the map, so each header name
         * carries one value.
         */
        public Header[] getHeaders() {
            int size = size();
            int position = 0;
            Header[] result = new Header[size];
            for (String k : keySet()) {
                result[position++] = new BasicHeader(k, get(k));
            }
            return result;
        }
    }
}
