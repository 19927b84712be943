/*
 * Sends fire-and-forget HTTP GET requests and provides stream helpers. sendGetRequestToURL encodes
 * the URL and runs the request on a new thread with the Apache HttpClient. It reads the whole
 * response body through readDataFromInputStream only to log it, then shuts the client down.
 * closeStream closes an input or output stream and ignores other objects.
 */
package com.veldatro.plugins.pushnotification.utils;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Network Utility Class to provide Network related common methods
 */
public class NetworkUtil {

    /**
     * HTTP POST method
     */
    public static final String POST = "POST";

    /**
     * HTTP GET method
     */
    public static final String GET = "GET";

    /**
     * Permitted characters in uri
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * Send Network Request to the provided URL
     */
    public static void sendGetRequestToURL(final String urlWithData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Uri.encode percent-encodes every character other than letters, digits and
                    // the listed ones, so a space becomes %20 while ? & = / : stay unchanged.
                    // Because '%' is kept, an already-encoded URL is not encoded twice.
                    String encodedURL = Uri.encode(urlWithData, ALLOWED_URI_CHARS);
                    Util.showLog("URL to Send: " + encodedURL);
                    HttpGet httpGet = new HttpGet(encodedURL);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    String data = readDataFromInputStream(httpResponse.getEntity().getContent());
                    Util.showLog("Response From Server: " + data);
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or no network, is only logged; the
                    // caller gets no result.
                    Util.showErrorLog(e.getMessage());
                } finally {
                    // Runs even after a failure, so the client's connections are released in every
                    // case.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * Read the data from HTTP Response
     *
     * @param httpInputStream InputStream associated with the HTTP Response
     * @return {@link String} Content of the HTTP Response
     */
    public static String readDataFromInputStream(InputStream httpInputStream) {
        // Bytes are decoded with the platform's default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpInputStream));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so a two-line body comes back joined into one line.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // After a read error, whatever was read up to that point is still returned.
            e.printStackTrace();
        } finally {
            // The response stream is closed even when reading failed.
            closeStream(httpInputStream);
            closeStream(bufferedReader);
        }
        return stringBuilder.toString();
    }

    /**
     * Closes the provided {@link Object}
     *
     * @param stream {@link Object} which needs to be close
     */
    public static void closeStream(Object stream) {
        // Null is ignored, and objects that are neither an InputStream nor an OutputStream pass
        // through untouched.
        if (stream == null) {
            return;
        }
        if (stream instanceof InputStream) {
            InputStream inputStream = (InputStream) stream;
            try {
                inputStream.close();
            } catch (IOException e) {
                Util.showErrorLog(e.getMessage());
            }
        } else if (stream instanceof OutputStream) {
            OutputStream outputStream = (OutputStream) stream;
            try {
                // Flushes first so buffered bytes are written before the stream closes.
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Util.showErrorLog(e.getMessage());
            }
        }
    }
}
