/*
 * Robolectric tests that drive SplashScreen down each of its paths against the station data that
 * StationServer serves: the sponsor ad and then MainActivity, the logo when there is no ad, an
 * error dialog for each failure, deep links that open a tab or a promotion, and screen names
 * logged for analytics. Loading is asynchronous, so each test uses StartApp.loopUntil to run the
 * main looper until a view changes, failing after 10 s of real time. StartApp.next waits for the
 * next activity started and fails if it is of another class. The server, the app, and helpers such
 * as station, started and dialogMessage are inherited.
 */
package radio.uniradio.com.invasora945;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import station.StartApp;
import station.StationServer;

public class SplashScreenTest extends AppTest {

    @Test
    public void showsTheAdThenGoesOnAndFillsTheStation() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View ad = splash.findViewById(R.id.layoutSplash);
        // The ad layout turns visible only once the station data has arrived, so asserting
        // straight after setup would race the request.
        StartApp.loopUntil(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals("http://api.radiostream.example/img/splash.png", imageUrl(splash, R.id.splash_ad));
        // The phone number shows that the station data was parsed and stored in the Session
        // singleton as well as displayed.
        assertEquals("6640000945", Session.getInstance(app).getEstacion().getPhone());

        splash.findViewById(R.id.splash_ad).performClick();
        assertEquals(Uri.parse("http://www.radioejemplo.example/patrocinador"), started().getData());
        splash.findViewById(R.id.fabNext).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The button both starts MainActivity and finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAnAdTheLogoShowsThenTheMainScreen() throws Exception {
        // Dropping the appSplash entry from the served ads is what takes the splash down its
        // logo-only path.
        station(data -> data.optJSONObject("ads").remove("appSplash"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View logo = splash.findViewById(R.id.image);
        StartApp.loopUntil(() -> logo.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.layoutSplash).getVisibility());
        // No click is made here, so the logo path has to move on to MainActivity by itself.
        StartApp.next(MainActivity.class);
    }

    @Test
    public void reportsWhyItCannotGoOn() throws Exception {
        // A null active network makes the app see the device as offline before it makes any
        // request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("Sin conexión a Internet", dialogMessage());
    }

    @Test
    public void reportsAServerThatIsDown() throws Exception {
        // With the server stopped, the station request fails to connect.
        StationServer.stop();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("No se pudo conectar al servidor.", dialogMessage());
    }

    @Test
    public void reportsStationDataThatItCannotRead() throws Exception {
        // The data still arrives, but without locutores the parse fails, which gives a different
        // message from a connection failure.
        station(data -> data.remove("locutores"));
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("Error al procesar la respuesta del servidor", dialogMessage());
    }

    @Test
    public void deepLinksSkipTheAdAndOpenTheirTab() throws Exception {
        // Each pair is a link's path segment and the tab index it must open; for example,
        // locutores must open tab 3.
        String[][] links = {{"inicio", "0"}, {"secciones", "1"}, {"locutores", "3"}};
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radioejemplo.example/x/" + link[0]));
            // launch goes straight to waiting for MainActivity without clicking anything, so a
            // deep link must skip the ad.
            MainActivity main = StartApp.launch(view, MainActivity.class);
            // The link name is the assertion message, so a failure names the link that opened the
            // wrong tab.
            assertEquals(link[0], Integer.parseInt(link[1]), ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        }
        Intent promo = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radioejemplo.example/x/secciones/y/123"));
        StartApp.launch(promo, MainActivity.class);
        // A path that goes past secciones opens PromoDetalle, with its last segment, 123, as
        // promo_id.
        assertEquals("123", StartApp.next(PromoDetalle.class).getIntent().getStringExtra("promo_id"));
    }

    @Test
    public void screensReportTheirNames() throws Exception {
        main();
        String logged = ShadowLog.getLogsForTag("Tracker").toString();
        // The stub Tracker logs each hit as its tracking id, then screenview: and the screen name;
        // the whole log is the failure message.
        assertTrue(logged, logged.contains("screenview: SplashScreen") && logged.contains("screenview: MainActivity"));
    }
}
