/*
 * Sends an offer-accepted ping off the UI thread and reports progress to a delegate. Run it with
 * four arguments in this order: URL string, Offer, AdManager and a header map. doInBackground adds
 * registration data and offer ids to the URL's query and sends it through sendPost. The delegate
 * hears offerPosting first, then offerPosted or offerPostCancelled.
 */
package com.belmetix.mobile.utilities;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.AdManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class PostAcceptedOfferAsyncTask extends AsyncTask<Object, Void, Integer> {

    public interface PostAcceptedOfferDelegate {
        public void offerPosting();
        public void offerPosted(int result);
        public void offerPostCancelled();
    }

    private PostAcceptedOfferDelegate delegate;

    public PostAcceptedOfferAsyncTask(PostAcceptedOfferDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * AsyncTask calls this instead of onPostExecute when the task is cancelled, so the delegate
     * gets only one of the two end callbacks.
     */
    protected void onCancelled() {
        delegate.offerPostCancelled();
    }

    protected void onPostExecute(Integer result) {
        delegate.offerPosted(result);
    }

    protected void onPreExecute() {
        delegate.offerPosting();
    }

    @Override
    protected Integer doInBackground(Object... args) {

        // All four casts run before the offer check, so args must hold four elements even when the
        // offer is null; the header map may be null.
        String url = (String)args[0];
        Offer offer = (Offer)args[1];
        AdManager adMgr = (AdManager)args[2];
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>)args[3];

        // A null offer ends the task with no request, and the delegate still gets offerPosted(0).
        if (offer == null) {
            return 0;
        }

        Uri uri = Uri.parse(url);

        // The builder keeps the URL's own query, so new parameters follow it, for example
        // ?a=1&key=value&pontiflexdealid=5.
        Uri.Builder builder = uri.buildUpon();

        // Add all of our registration parameters to the offer accepted ping
        Iterator<String> iter = adMgr.getRegistrationKeysIterator();
        while (iter.hasNext()) {
            String key = iter.next();
            builder.appendQueryParameter(key, adMgr.getRegistrationData(key));
        }

        // Add Offer specific information to the offer accepted ping
        builder.appendQueryParameter("pontiflexdealid", Integer.toString(offer.getDealId()))
            .appendQueryParameter("pflexoid", Integer.toString(offer.getOid()))
            .appendQueryParameter("pflexcrid", Integer.toString(offer.getCreativeId()))
            .appendQueryParameter("pflexsubsrcid", adMgr.getAppInfo().getSubSourceId());

        // Send the ping
        sendPost(builder.build(), headers);

        // The result is 0 whether the request succeeded or failed; errors show only in the log.
        return 0;
    }

    /**
     * Issues an HTTP GET with the given headers and ignores the response. The connection manager
     * is shut down in finally, so connections are released after success and after failure.
     */
    private void sendPost(Uri uri, Map<String, String> headers) {
        HttpParams params = new BasicHttpParams();
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpGet get = new HttpGet(uri.toString());
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                get.addHeader(headerKey, headers.get(headerKey));
            }
        }
        try {
            httpClient.execute(get);
            Log.d("Belmetix SDK", "Posted offer to " + uri.toString() + " Headers are " + headers);
        } catch (ClientProtocolException e) {
            Log.e("Belmetix SDK", "Unknow offer post client protocol", e);
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Error posting selected offers", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads 4096-byte chunks until read returns -1, appending each as a String. It closes the
     * stream either way, and after an IOException it returns what was read so far.
     */
    private String convertStreamToString(InputStream is) {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        try {
            for (int n; (n = is.read(b, 0, 4096)) != -1; ) {
                out.append(new String(b, 0, n));
            }
        } catch (IOException e) {
            Log.e("Belmetix SDK", "IO Exception reading input stream", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("Belmetix SDK", "IO Exception closing input stream", e);
            }
        }
        return out.toString();
    }
}
