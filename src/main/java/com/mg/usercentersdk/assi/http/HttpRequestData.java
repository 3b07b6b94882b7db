/*
 * Holds a base URL with ordered headers and query arguments, and turns them into a signed request
 * URL. CreateUri keeps only the arguments that are neither binary nor invalid, then appends fixed
 * version and timestamp arguments and rejects duplicate keys. It joins the arguments after a '?'
 * and, unless a sign argument is already present, appends a URL-encoded HttpSignature computed
 * over the same arguments. From makes a copy whose new lists hold the same HttpArg objects as the
 * source.
 */
package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.mix.CollectionUtil;
import com.mg.usercentersdk.util.mix.EncryptUtil;
import com.mg.usercentersdk.util.mix.StringUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HttpRequestData {

    private String _Url;
    private LinkedHashMap<String, String> _Headers;
    private ArrayList<HttpArg> _HttpArgs;
    /**
     * This filter decides which arguments reach the query string; binary or invalid ones are
     * dropped before signing.
     */
    CollectionUtil.Func<HttpArg, Boolean> createUriFunc = new CollectionUtil.Func<HttpArg, Boolean>() {

        @Override
        public Boolean apply(HttpArg a) {
            return !a.getIsBinary() && !a.getIsInvalid();
        }
    };
    private static final String secretKeyHeader = "YOUR_SECRET_KEY_HEADER";

    public String getUrl() {
        return _Url;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return _Headers;
    }

    public ArrayList<HttpArg> getHttpArgs() {
        return _HttpArgs;
    }

    public HttpRequestData(String url) {
        if (StringUtil.isNullOrEmpty(url))
            throw new RuntimeException("url must not be null or an empty string.");
        _Headers = new LinkedHashMap<String, String>();
        _HttpArgs = new ArrayList<HttpArg>();
        _Url = url;
    }

    /**
     * Compares keys with equals through a linear search, so n arguments cost about n squared
     * checks; a null list passes without error.
     */
    private void ValidateHttpArgs(ArrayList<HttpArg> httpArgs) {
        if (httpArgs == null)
            return;
        ArrayList<String> ks = new ArrayList<String>();
        for (HttpArg arg : httpArgs) {
            if (ks.contains(arg.Key))
                throw new RuntimeException("A web request can not contains same key.");
            ks.add(arg.Key);
        }
    }

    public URL CreateUri() {
        try {
            ArrayList<HttpArg> conversions = CollectionUtil.subArrayList(_HttpArgs,
                    createUriFunc);

            // These are appended after filtering, so a caller argument named version or timestamp
            // makes the duplicate check throw.
            conversions.add(new HttpArg("version", "2"));
            conversions.add(new HttpArg("timestamp", String.valueOf(System.currentTimeMillis())));

            ValidateHttpArgs(conversions);

            StringBuilder sb = new StringBuilder(_Url);
            sb.append("?").append(StringUtil.join("&", conversions.toArray()));
            if (!sb.toString().contains("&sign=")) {
                // The signing key concatenates the header constant, the platform's app key and the
                // base URL without the query, so the same arguments sign differently for each
                // endpoint.
                String secretKey = secretKeyHeader + MGSdkPlatform.getInstance().getAppInfo().getAppKey() + _Url;
                String sig = new HttpSignature(conversions, secretKey).Sign();
                sb.append("&sign=").append(EncryptUtil.encodeToUrlEncodeString(sig));
            }
            return new URL(sb.toString());
        } catch (Exception e) {
            // Every failure is rethrown unchecked, including the duplicate-key error and a
            // malformed URL.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the URL, the header entries and the argument list; the HttpArg objects themselves are
     * shared with the source.
     */
    public static HttpRequestData From(HttpRequestData data) {
        if (data == null)
            throw new RuntimeException("data must not be null.");
        HttpRequestData newData = new HttpRequestData(data._Url);
        newData._HttpArgs.addAll(data._HttpArgs);
        newData._Headers.putAll(data._Headers);
        return newData;
    }
}
