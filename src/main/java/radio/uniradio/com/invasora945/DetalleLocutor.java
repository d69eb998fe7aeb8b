/*
 * Shows one announcer's name, photo and HTML description, read from the station's locutores JSON
 * array at the index passed as "position" in the intent. The photo is loaded asynchronously by
 * LoadImage. If reading the JSON fails, the remaining views are left unfilled, and the up arrow is
 * still enabled afterwards.
 */
package radio.uniradio.com.invasora945;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;

public class DetalleLocutor extends AppCompatActivity {
    private Session session;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_locutor);
        session = Session.getInstance(getApplicationContext());
        mTracker = ((Invasora945) this.getApplication()).getDefaultTracker();

        Bundle extras = getIntent().getExtras();
        // Indexes session.getEstacion().getLocutores(); an index with no entry makes getJSONObject
        // throw a JSONException, which is caught below.
        int position = extras.getInt("position");

        try {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.appbar);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle("Locutor");

            TextView tvName = (TextView) findViewById(R.id.lname);
            tvName.setText(session.getEstacion().getLocutores().getJSONObject(position).get("sectionInfo_nm").toString());

            ImageView imgView = (ImageView) findViewById(R.id.imgLocutor);
            new LoadImage(imgView).execute(session.getEstacion().getLocutores().getJSONObject(position).get("img").toString());

            TextView tvContent = (TextView) findViewById(R.id.content);
            // The description is stored as HTML and rendered with Html.fromHtml.
            tvContent.setText(Html.fromHtml(session.getEstacion().getLocutores().getJSONObject(position).get("sectionInfo_tx").toString()));
        } catch (JSONException e) {
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the "Locutores~Detalle" screen each time the activity comes to the foreground.
        session.sendScreenImageName(mTracker, "Locutores~Detalle");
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
