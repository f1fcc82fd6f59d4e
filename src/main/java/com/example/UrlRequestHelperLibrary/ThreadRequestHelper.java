/*
 * Performs the same form-encoded POST as the AsyncTask helper, but on a plain Thread, and hands
 * the outcome to a Handler. The message has what = 1, and its obj is the body string for status
 * 200 or null for any other status or failure. Delivery happens on the thread that owns the
 * handler's looper.
 */
package com.example.UrlRequestHelperLibrary;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ThreadRequestHelper extends Thread {
    String url;
    HttpClient httpClient;
    HttpPost httpPost;
    HttpResponse httpResponse;
    HttpEntity httpEntity;
    StatusLine statusLine;
    List<NameValuePair> nameValuePairs;
    Handler handler;

    /**
     * The handler must be non-null, because run() always posts to it, even after a failure.
     */
    public ThreadRequestHelper(String url, List<NameValuePair> nameValuePairs,Handler handler ) {
        this.url = url;
        this.nameValuePairs = nameValuePairs;
        this.handler = handler;
    }

    @Override
    public void run() {
        httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(url);
        String temp = null;
        try {
            if (nameValuePairs != null)
             httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            httpResponse = httpClient.execute(httpPost);
            statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                httpEntity = httpResponse.getEntity();
                temp = EntityUtils.toString(httpEntity);
            } else {
                temp = null;
            }
        }
        catch (Exception e){
            temp = null;
        }
        finally {
            // The shutdown runs before the message is posted, so the receiver only ever gets an
            // already-read string.
            httpClient.getConnectionManager().shutdown();
        }
        // A null obj covers both a non-200 status and an exception, so receivers cannot tell the
        // two apart.
        Message message = handler.obtainMessage(1,temp);
        handler.sendMessage(message);
    }

}
