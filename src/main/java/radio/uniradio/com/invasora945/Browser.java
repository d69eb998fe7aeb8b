/*
 * Opens any page that other screens pass in, such as the ad banner and the links in a promo body.
 * onCreate applies the two extras, and the toolbar's up arrow leaves the screen the same way the
 * back key does.
 */
package radio.uniradio.com.invasora945;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser: shows the "url" extra, keeps its links inside, and the "title" extra on the
 * toolbar.
 */
public class Browser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Bundle extras = getIntent().getExtras();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(extras.getString("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is enabled so that scripted pages work inside the embedded view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(extras.getString("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Treating up as back returns to whichever screen opened this one, not to a fixed
            // parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
