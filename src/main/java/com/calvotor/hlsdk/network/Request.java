/*
 * Posts byte payloads over HTTP or HTTPS with the Apache client and reports the outcome to a
 * Result callback. postData validates its input, builds the POST, and records the post and its
 * callback in two static pending lists. It then runs execute either on the caller's thread or on a
 * new thread. execute builds a fresh client for each request, shuts down its connection manager
 * afterwards, and calls back only if the pair is still pending. As a result, cancelRequests
 * silences in-flight callbacks by emptying the lists. Status 0 stands for a request that produced
 * no response.
 */
package com.calvotor.hlsdk.network;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class Request
{
	private static final class CustomSSLSocketFactory extends SSLSocketFactory
	{
		private SSLContext sslContext = SSLContext.getInstance("TLS");
		private Logging.DebugChannel mDebugChannel = null;

		public CustomSSLSocketFactory(KeyStore truststore, Logging.DebugChannel channelId) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
		{
			super(truststore);
			mDebugChannel = channelId;
			TrustManager tm = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { }

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { }

				@Override
				public X509Certificate[] getAcceptedIssuers() { return null; }
			};

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public final Socket createSocket() {
			Socket socket = null;
			try
			{
				socket = this.sslContext.getSocketFactory().createSocket();
			}
			catch(IOException e)
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Http.createSocket - Exception raised: %s", e.getMessage());
			}
			return socket;
		}

		@Override
		public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		{
			Socket s = null;
			try
			{
				s = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			}
			catch(IOException e)
			{
				Logging.log(mDebugChannel, Logging.Level.ERROR, "Http.createSocket - Exception raised: %s", e.getMessage());
			}
			return s;
		}
	}

	/**
	 * Lets execute run on a freshly started thread for asynchronous posts.
	 */
	private static class RunnableHttpPost implements Runnable
	{
		private final HttpPost mHttpPost;
		private final Result mResultCallback;
		private final Logging.DebugChannel mChannelId;

		RunnableHttpPost(HttpPost httpPost, Result resultCallback, Logging.DebugChannel channelId)
		{
			mHttpPost = httpPost;
			mResultCallback = resultCallback;
			mChannelId = channelId;
		}

		@Override
		public void run()
		{
			execute(mHttpPost, mResultCallback, mChannelId);
		}
	}

	/**
	 * Parallel lists of posts and their callbacks, matched with indexOf. Each list is guarded by
	 * its own monitor.
	 */
	private static List<HttpPost> sPendingPosts = new ArrayList<HttpPost>(3);
	private static List<Result> sPendingResults = new ArrayList<Result>(3);

	private static void addPendingRequest(HttpPost request, Result resultCallback)
	{
		synchronized(sPendingPosts)
		{
			sPendingPosts.add(request);
		}

		synchronized(sPendingResults)
		{
			sPendingResults.add(resultCallback);
		}
	}

	/**
	 * Does not abort network traffic. Requests already running still complete, but their callbacks
	 * are skipped because findPendingRequestAndRemove no longer finds them.
	 */
	public static void cancelRequests()
	{
		synchronized(sPendingPosts)
		{
			sPendingPosts.clear();
		}

		synchronized(sPendingResults)
		{
			sPendingResults.clear();
		}
	}

	/**
	 * The HttpPost constructor rejects a malformed URI, which is reported as INVALID_PARAMETERS; a
	 * failure while attaching the body is reported as EXCEPTION. Both cases return null, and
	 * postData turns that into a status-0 callback.
	 */
	private static HttpPost createHttpPost(byte[] data, String server, Logging.DebugChannel channelId)
	{
		HttpPost httpPost = null;
		try
		{
			httpPost = new HttpPost(server);
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.setHeader("X_REQUEST_TYPE", "HLSDK");
			httpPost.setHeader("Accept", "text/html");
		}
		catch(Exception e)
		{
			Logging.log(channelId, Logging.Level.ERROR, "Http.createHttpPost - Exception raised: %s", e.getMessage());
			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			return null;
		}

		try
		{
			httpPost.setEntity(new ByteArrayEntity(data));
		}
		catch(Exception e)
		{
			Logging.log(channelId, Logging.Level.ERROR, "Http.createHttpPost - Exception raised: %s", e.getMessage());
			Error.setLastError(Error.Type.EXCEPTION);
			return null;
		}

		return httpPost;
	}

	private static void execute(HttpPost httpPost, Result resultCallback, Logging.DebugChannel channelId)
	{
		HttpResponse response = null;
		String errMsg = "Unable to execute HTTP Request";

		DefaultHttpClient httpClient = initClient(httpPost.getURI().getScheme(), channelId);
		if(httpClient != null)
		{
			try
			{
				response = httpClient.execute(httpPost);
			}
			catch(Exception e)
			{
				Logging.log(channelId, Logging.Level.ERROR, "Http.execute - Exception raised: %s", e.getMessage());
				Error.setLastError(Error.Type.EXCEPTION);
				errMsg = e.getMessage();
			}
			finally
			{
				// Each request builds its own manager; shutting it down releases the connection and
				// the unread response body. The status line stays readable.
				httpClient.getConnectionManager().shutdown();
			}
		}

	    // The pending check comes after the network call, so a request cancelled mid-flight is
	    // dropped silently. Removing the entry also means each registration is called back at most
	    // once.
	    if(!findPendingRequestAndRemove(httpPost, resultCallback))
	    {
	    	return;
	    }

	    if(response == null)
	    {
	    	resultCallback.response(0, errMsg);
	    }
	    else
	    {
	    	// On success the message argument carries the server's reason phrase, for example "OK"
	    	// with 200, rather than null.
	    	resultCallback.response(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
	    }
	}

	/**
	 * Returns true only when both the callback and the post are found and removed. The callback
	 * list is checked first.
	 */
	private static boolean findPendingRequestAndRemove(HttpPost httpPost, Result resultCallback)
	{
		int index = -1;
		synchronized(sPendingResults)
		{
			index = sPendingResults.indexOf(resultCallback);
			if(index == -1)
			{
				// We're not actually waiting on this result now - so it must have been cancelled
				return false;
			}
			sPendingResults.remove(index);
		}

		synchronized(sPendingPosts)
		{
			index = sPendingPosts.indexOf(httpPost);
			if(index == -1)
			{
				return false;
			}
			sPendingPosts.remove(index);
		}

		return true;
	}

	/**
	 * Builds a client that supports only the request's own scheme, on its default port. Any other
	 * scheme sets INVALID_PARAMETERS and yields null. The connection is given up after 5 seconds
	 * and a read after 10. Stale checking is off because each client serves a single request.
	 * Expect-continue is off so the body is sent straight after the headers.
	 */
	private static DefaultHttpClient initClient(String protocol, Logging.DebugChannel channelId)
	{
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
	    HttpProtocolParams.setUseExpectContinue(httpParams, false);
	    HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
	    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);		// 5 seconds
	    HttpConnectionParams.setSoTimeout(httpParams, 10000);				// 10 seconds
	    HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
	    HttpProtocolParams.setUserAgent(httpParams, "hlmetrics_android");

	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    if("http".equals(protocol))
	    {
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	}
	    else if("https".equals(protocol))
	    {
	    	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    	}
	    else
	    {
	    	Error.setLastError(Error.Type.INVALID_PARAMETERS);
	    	return null;
	    }

		ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		return new DefaultHttpClient(threadSafeClientConnManager, httpParams);
	}

	/**
	 * Validation failures return null without invoking the callback, and the last error says why.
	 * Every path past validation returns Identifier.InvalidRequest, so callers learn the outcome
	 * only through the callback.
	 */
	public static Identifier postData(byte[] data, String server, int flags, Logging.DebugChannel channelId, Result resultCallback)
	{
		Error.setLastError(Error.Type.NONE);
		if(data == null || data.length == 0)
		{
			Logging.log(channelId, Logging.Level.ERROR, "Http.postData - Invalid data passed");
			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			return null;
		}

		if(server == null || server.isEmpty())
		{
			Logging.log(channelId, Logging.Level.ERROR, "Http.postData - Invalid server address passed");
			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			return null;
		}

		if(resultCallback == null)
		{
			Logging.log(channelId, Logging.Level.ERROR, "Http.postData - Invalid result callback passed");
			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			return null;
		}

		if(channelId == null)
		{
			Logging.log(channelId, Logging.Level.ERROR, "Http.postData - Invalid channel ID passed");
			Error.setLastError(Error.Type.INVALID_PARAMETERS);
			return null;
		}

		HttpPost httpPost = createHttpPost(data, server, channelId);
		if(httpPost == null)
		{
			// createHttpPost will set lastError for us
			resultCallback.response(0, "Unable to create HTTP Post");
			return Identifier.InvalidRequest;
		}

		// Registration must happen before execution, because execute calls back only for pairs it
		// can find in the pending lists.
		addPendingRequest(httpPost, resultCallback);

		// Bit 0 of the flags requests a synchronous post
		boolean synchronous = (flags & 1) != 0;
		// In synchronous mode the callback fires on the calling thread before postData returns. In
		// asynchronous mode each request gets its own new, unpooled thread.
		if(synchronous)
		{
			execute(httpPost, resultCallback, channelId);
		}
		else
		{
			new Thread(new RunnableHttpPost(httpPost, resultCallback, channelId)).start();
		}

		return Identifier.InvalidRequest;
	}
}
