/*
 * Screen that shows the station's programming schedule as one image. The image URL comes from the
 * session's station and is loaded into a NetworkImageView through the Volley singleton's shared
 * ImageLoader. The toolbar's up arrow acts as back, and onResume reports the "Programacion" screen
 * to analytics.
 */
package radio.uniradio.com.invasora945;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.Tracker;

public class Programacion extends AppCompatActivity {
    private Session session;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programacion);

        // sets the custom toolbar as the app bar for the activity
        Toolbar mToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session=Session.getInstance(getApplicationContext());
        mTracker = ((Invasora945) this.getApplication()).getDefaultTracker();

        NetworkImageView nv = (NetworkImageView)findViewById(R.id.imgProg);
        ImageLoader imageLoader = MyVolleySingleton.getInstance(this).getImageLoader();
        // NetworkImageView requests the URL through the loader, which can serve a copy it has
        // already cached.
        nv.setImageUrl(session.getEstacion().getProgramacion(), imageLoader);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen each time the activity comes back to the foreground, not only when it
        // is first created.
        session.sendScreenImageName(mTracker, "Programacion");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
