/*
 * Sends a form-encoded POST request on a background thread and produces the response body as a
 * string, optionally showing a dialog while the request runs. onPreExecute shows the dialog on the
 * UI thread before any network work starts. doInBackground then builds a fresh client for each run
 * and returns the body only for status 200, or null for any other status or any exception.
 * onPostExecute closes the dialog but does nothing with the string, so callers must override it to
 * use the result.
 */
package com.example.UrlRequestHelperLibrary;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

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

public class AsyncTaskRequestHelper extends AsyncTask<Void, Long, String> {
    Dialog progressDialog;
    Context context;
    String url;
    HttpClient httpClient;
    HttpPost httpPost;
    HttpResponse httpResponse;
    HttpEntity httpEntity;
    StatusLine statusLine;
    List<NameValuePair> nameValuePairs;
    /**
     * With this constructor context and progressDialog stay null, so the pre- and post-execute
     * steps skip all dialog handling.
     */
    public AsyncTaskRequestHelper(String url, List<NameValuePair> nameValuePairs) {
        this.url = url;
        this.nameValuePairs = nameValuePairs;
    }
    public AsyncTaskRequestHelper(Context context,Dialog progressDialog, String url, List<NameValuePair> nameValuePairs) {
        this.url = url;
        this.nameValuePairs = nameValuePairs;
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null)
         progressDialog.show();

    }

    @Override
    protected String doInBackground(Void... params) {
        // A new client is built on every run because the finally block shuts its connection
        // manager down, so it cannot be reused.
        httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(url);
        String temp = null;
        try {
            // With null pairs the POST is sent with no body at all.
            if (nameValuePairs != null)
             httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            httpResponse = httpClient.execute(httpPost);
            statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                httpEntity = httpResponse.getEntity();
                // The body is fully read into a string here, before the finally block shuts down
                // the connection manager that backs the stream.
                temp = EntityUtils.toString(httpEntity);
            } else {
                temp = null;
            }
        }
        catch (Exception e){
            temp = null;
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }
        return temp;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);


    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread once the background work has finished, whether or not it produced
        // a string.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }
}
