package nz.quavato.plashback.Connectivity;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * Posts JSON to the backend. The client is synchronous: the handler's callbacks have run when post
 * returns, so a caller in doInBackground can read what its handler set.
 */
public class RestClient {
    private static final SyncHttpClient client = new SyncHttpClient();

    public static void post(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
        client.post(context, url, entity, "application/json", responseHandler);
    }
}
