/*
 * Builds the main screen: a toolbar, a ViewPager filled by MyFPA with a TabLayout bound to it, and
 * a menu item that opens Programacion. onCreate also applies a numeric deeplink extra. onResume
 * reports the screen to analytics and restarts playback when Session's replay flag is set.
 */
package radio.uniradio.com.invasora945;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.Tracker;

/**
 * Main screen: the four tabs of MyFPA. A "deeplink" extra from SplashScreen selects a tab by its
 * position, or opens PromoDetalle when the number is past the tabs (a promo id).
 */
public class MainActivity extends AppCompatActivity {
    private Session session;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = Session.getInstance(getApplicationContext());
        mTracker = ((Invasora945) getApplication()).getDefaultTracker();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);

        MyFPA adapter = new MyFPA(getSupportFragmentManager(), session);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Bundle extras = getIntent().getExtras();
        // A deeplink that is missing or not a number leaves the first tab showing, because the
        // NumberFormatException is swallowed.
        if (extras != null && extras.getString("deeplink") != null) {
            String deeplink = extras.getString("deeplink");
            try {
                int index = Integer.parseInt(deeplink);
                // For example, with four tabs "2" selects the third tab, while "124" is not below
                // 4 and is passed on unchanged as the promo_id string.
                if (index < adapter.getCount()) {
                    viewPager.setCurrentItem(index);
                } else {
                    Intent intent = new Intent(this, PromoDetalle.class);
                    intent.putExtra("promo_id", deeplink);
                    startActivity(intent);
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.sendScreenImageName(mTracker, "MainActivity");
        if (session.getReplay()) {
            // The flag is cleared before play is called, so the restart happens on this one resume
            // only.
            session.setReplay(false);
            session.play(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_programacion) {
            startActivity(new Intent(this, Programacion.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
