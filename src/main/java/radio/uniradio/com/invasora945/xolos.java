/*
 * Shows a fixed calendar page from the streaming API in a WebView found through the host activity,
 * with pinch zoom on and the on-screen zoom buttons hidden.
 */
package radio.uniradio.com.invasora945;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class xolos extends Fragment {

    static Session session;

    private locutoresAdapter adapter;
    private RecyclerView recView;
    private String items;

    /**
     * Stores s in the shared static field; nothing goes into the arguments.
     */
    public static xolos newInstance(Session s) {
        xolos f = new xolos();
        session = s;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xolos, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        WebView w=(WebView)getActivity().findViewById(R.id.fragmentWebView);
        w.loadUrl("http://api.radiostream.example/streaming/calendario/ligamx");
        w.getSettings().setBuiltInZoomControls(true);
        w.getSettings().setDisplayZoomControls(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        w.setWebViewClient(new WebViewClient());
        w.getSettings().setJavaScriptEnabled(true);

    }


}
