/*
 * Wraps URL connection calls for one package key so network use can be refused, and permitted
 * requests reported. Each I/O method checks NetworkBridge.isNetworkEnabled first. It then takes a
 * start time and makes the real call. Finally it passes the key, start time and URL to
 * NetworkBridge.monitorRequest. The input and output methods return the stream that
 * CreativeInfoManager.a hands back, not the connection's own stream.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Gates network calls from "com.renletor.sdk". When disabled, calls return null or throw
 * IOException("Network access denied.").
 */
public class RenleTorNetworkBridge {

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager connectivityManager) {
        Logger.d("RenleTorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RenleTorNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");

        if (NetworkBridge.isNetworkEnabled("com.renletor.sdk")) {
            return connectivityManager.getActiveNetworkInfo();
        } else {
            // Null matches what getActiveNetworkInfo returns when no network is active, so a
            // closed gate looks like being offline.
            return null;
        }
    }

    public static URLConnection urlOpenConnection(URL url) throws IOException {
        Logger.d("RenleTorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RenleTorNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");

        if (NetworkBridge.isNetworkEnabled("com.renletor.sdk")) {
            // openConnection does not connect by itself. The actual connect happens in the
            // getInputStream, getOutputStream or getResponseCode wrappers below.
            return url.openConnection();
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("RenleTorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RenleTorNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.renletor.sdk")) {
            throw new IOException("Network access denied.");
        }

        // startTime is taken before any call that can trigger the connect on an unconnected
        // URLConnection.
        long startTime = System.currentTimeMillis();
        // reads the connection's "connected" flag; the value itself is not used
        ((Boolean) g.a(urlConnection, "connected")).booleanValue();
        String url = urlConnection.getURL().toString();
        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        // If getInputStream throws, for example on an HTTP error status, the exception propagates
        // and monitorRequest is not called for this request.
        InputStream inputStream = urlConnection.getInputStream();

        // The caller gets the stream produced from the key, URL, raw stream and headers, not
        // necessarily the raw stream.
        InputStream stream = CreativeInfoManager.a("com.renletor.sdk", url, inputStream, headerFields);

        NetworkBridge.monitorRequest("com.renletor.sdk", startTime, url);
        return stream;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection) throws IOException {
        Logger.d("RenleTorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RenleTorNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.renletor.sdk")) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();
        ((Boolean) g.a(urlConnection, "connected")).booleanValue();
        // Unlike the input path, the stream is obtained before the URL is read, and no header map
        // is passed along.
        OutputStream originOutputStream = urlConnection.getOutputStream();
        String url = urlConnection.getURL().toString();
        OutputStream outputStream = CreativeInfoManager.a("com.renletor.sdk", url, originOutputStream);

        NetworkBridge.monitorRequest("com.renletor.sdk", startTime, url);
        return outputStream;
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection httpUrlConnection) throws IOException {
        Logger.d("RenleTorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RenleTorNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        if (!NetworkBridge.isNetworkEnabled("com.renletor.sdk")) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();
        ((Boolean) g.a(httpUrlConnection, "connected")).booleanValue();
        // An exception here propagates before monitorRequest, so only requests that yield a code
        // are reported. A -1 for a response that is not valid HTTP is returned as is.
        int responseCode = httpUrlConnection.getResponseCode();
        String url = httpUrlConnection.getURL().toString();

        NetworkBridge.monitorRequest("com.renletor.sdk", startTime, url);
        // In this method the report to monitorRequest comes before the CreativeInfoManager.a call,
        // the reverse of the order in the two stream methods.
        CreativeInfoManager.a("com.renletor.sdk", url);

        return responseCode;
    }
}
