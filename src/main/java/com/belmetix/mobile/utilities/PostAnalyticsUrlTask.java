/*
 * Sends one HTTP GET to an analytics URL in the background, with optional headers, and discards
 * the response. Execute it with the URL string and then a header map, which may be null.
 */
package com.belmetix.mobile.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class PostAnalyticsUrlTask extends AsyncTask<Object, Void, Integer> {

    @Override
    protected Integer doInBackground(Object... args) {

        String url = (String)args[0];
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>)args[1];

        // Each run makes a new client, and shutting down its connection manager in finally
        // releases its connections whether execute succeeds or throws.
        HttpParams params = new BasicHttpParams();
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpGet request = new HttpGet(url);
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                request.addHeader(headerKey, headers.get(headerKey));
            }
        }
        try {
            httpClient.execute(request);
            Log.d("Belmetix SDK", "Posted analytics to " + url + " Headers are " + headers);
        } catch (ClientProtocolException e) {
            Log.e("Belmetix SDK", "Unknow offer post client protocol", e);
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Error posting selected offers", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Always 0, since failures are only logged, so callers cannot tell a failed post from a
        // sent one.
        return 0;
    }
}
