/*
 * Sends a single GET whose reply is parsed as a JSON object. It queues the request on the shared
 * Volley queue, and the two listeners receive the parsed reply or the error.
 */
package radio.uniradio.com.invasora945;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A GET for one JSON object through the app's Volley queue.
 */
public class ApiRequest {
    private Context context;
    private String url;

    public ApiRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void execute(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Each call queues a new request, so calling execute twice sends two GETs; the null body
        // means nothing is posted.
        MyVolleySingleton.getInstance(context).getRequestQueue()
                .add(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }
}
