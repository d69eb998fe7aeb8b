/*
 * Drives MainActivity through what a user does: the tabs and schedule, the player header and ad
 * banner, play and stop with the replay flag, volume, dialing with its permission,
 * pull-to-refresh, play broadcasts after rotation, the stream service and its notification, and
 * the announcer tab. Each test starts from main(), which launches the app from its MAIN intent,
 * and waits with StartApp.loopUntil for StationServer's replies.
 */
package radio.uniradio.com.invasora945;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import station.StartApp;

public class MainActivityTest extends AppTest {

    /**
     * The resource the fab's drawable was created from tells the play icon apart from the stop
     * icon.
     */
    static int icon(MainActivity main) {
        return shadowOf(((FloatingActionButton) main.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsFourTabsAndOpensTheSchedule() throws Exception {
        MainActivity main = main();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Four tabs, which is also the bound MainActivity compares a deeplink index against.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Locutores", tabs.getTabAt(3).getText());

        shadowOf(main).clickMenuItem(R.id.action_programacion);
        Programacion schedule = StartApp.next(Programacion.class);
        assertEquals("http://api.radiostream.example/img/programacion.png", imageUrl(schedule, R.id.imgProg));
    }

    @Test
    public void playerShowsTheStationAndItsBanner() throws Exception {
        MainActivity main = main();
        assertEquals("La Mañanera con Ana", text(main, R.id.player_title));
        assertEquals("La que manda en la frontera", text(main, R.id.player_subtitle));
        ImageView ad = (ImageView) main.findViewById(R.id.ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The banner image arrives asynchronously, so the test waits until a bitmap has been set.
        StartApp.loopUntil(() -> ad.getDrawable() instanceof BitmapDrawable);

        ad.performClick();
        Browser browser = StartApp.next(Browser.class);
        assertEquals("Regresar a Radio Ejemplo 99.9", browser.getSupportActionBar().getTitle());
        assertEquals("http://www.radioejemplo.example/anunciantes", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(browser).clickMenuItem(android.R.id.home);
        // Up goes through onBackPressed, which finishes Browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void playStopsAndResumesAfterACall() throws Exception {
        MainActivity main = main();
        FloatingActionButton fab = (FloatingActionButton) main.findViewById(R.id.fab);
        fab.performClick();
        // The first tap starts BackgroundAudio and switches to the stop icon; the second tap stops
        // it and restores the play icon.
        assertEquals(BackgroundAudio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_stop_black_24dp, icon(main));
        fab.performClick();
        assertEquals(BackgroundAudio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(main));

        // Setting replay and then building a fresh MainActivity runs onResume's restart path;
        // afterwards the flag must read false, so the restart will not fire again.
        Session.getInstance(app).setReplay(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        StartApp.loopUntil(() -> Session.getInstance(app).isPlaying());
        assertFalse(Session.getInstance(app).getReplay());
    }

    @Test
    public void volumeStaysWithinItsRange() throws Exception {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one step below the maximum, two presses up must stop at the maximum. The loop
        // then makes max+1 presses down, which must stop at 0. For example, with max 15 the volume
        // goes 14 to 15 and stays at 15, then goes down to 0 and stays there.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        MainActivity main = main();
        View up = main.findViewById(R.id.fabright);
        View down = main.findViewById(R.id.fableft);
        up.performClick();
        up.performClick();
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        for (int i = 0; i <= max; i++) {
            down.performClick();
        }
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void dialAsksForThePermissionThenCallsTheStation() throws Exception {
        // Telephony must be reported as present. The first tap only asks for CALL_PHONE; after the
        // grant, the second tap places an ACTION_CALL.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity main = main();
        View dial = main.findViewById(R.id.dial);
        dial.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        dial.performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:6640000945"), call.getData());

        main.findViewById(R.id.imgContact).performClick();
        // The contact button opens Contact with promo_id "0", the same value PromoTest uses for a
        // message not tied to any promo.
        assertEquals("0", StartApp.next(Contact.class).getIntent().getStringExtra("promo_id"));
    }

    @Test
    public void pullToRefreshReloadsTheOnAirHost() throws Exception {
        MainActivity main = main();
        // The data is edited before the pull because each refresh asks the server again; the new
        // alaire replaces the header title.
        station(data -> {
            try {
                data.put("alaire", new JSONObject().put("event_nm", "Deportes con Luis").put("img", "http://api.radiostream.example/img/locutor2.png"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        pull(main, R.id.swipeContainer);
        StartApp.loopUntil(() -> text(main, R.id.player_title).equals("Deportes con Luis"));

        // The screen goes before the reply comes.
        JSONObject shown = Session.getInstance(app).getEstacion().getAlaire();
        pull(main, R.id.swipeContainer);
        // Recreating right after the pull destroys the screen while the request is in flight, and
        // the reply must still reach Session.
        main.recreate();
        StartApp.loopUntil(() -> Session.getInstance(app).getEstacion().getAlaire() != shown);
    }

    @Test
    public void playBroadcastTogglesOnceAfterTabsAndRotation() throws Exception {
        MainActivity main = main();
        Session session = Session.getInstance(app);
        // After leaving tab 0 and coming back, one play call must turn playback on exactly once.
        tab(main, 3);
        tab(main, 0);
        session.play(app);
        // idle runs the queued broadcast delivery before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.isPlaying());

        // After a recreate, the next play call must turn playback off, so each call still toggles
        // once.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        session.play(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.isPlaying());
    }

    @Test
    public void streamPlaysUntilItsNotificationStopsIt() throws Exception {
        String stream = "http://api.radiostream.example/stream/station945";
        // Registers the stream with ShadowMediaPlayer with a 60000 ms duration and no preparation
        // delay, so prepareAsync completes and onPrepared starts playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = main();
        main.findViewById(R.id.fab).performClick();
        // Robolectric only records the start, so the test builds the service from that intent and
        // delivers one start command itself.
        ServiceController<BackgroundAudio> service = Robolectric.buildService(BackgroundAudio.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        StartApp.loopUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(stream), shadowOf(player).getDataSource());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        // Sends the notification's first action, the stop button, as a tap would; Session then
        // stops the service and the fab goes back to the play icon.
        shadowOf(nm).getNotification(BackgroundAudio.NOTIFICATION_ID).actions[0].actionIntent.send();
        StartApp.loopUntil(() -> !Session.getInstance(app).isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(main));
        assertNotNull(shadowOf(app).getNextStoppedService());

        // Destroying the service must leave the player in the END state after release and must
        // cancel the notification.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(null, shadowOf(nm).getNotification(BackgroundAudio.NOTIFICATION_ID));
    }

    @Test
    public void otherTabsShowTheCalendarAndTheAnnouncers() throws Exception {
        MainActivity main = main();
        // Tab 3 holds a WebView showing a calendar page and the list of announcers.
        tab(main, 3);
        StartApp.loopUntil(() -> main.findViewById(R.id.RecView2) != null);
        assertEquals("http://api.radiostream.example/streaming/calendario/ligamx",
                shadowOf((WebView) main.findViewById(R.id.fragmentWebView)).getLastLoadedUrl());

        RecyclerView announcers = (RecyclerView) main.findViewById(R.id.RecView2);
        StartApp.loopUntil(() -> announcers.getChildCount() == 2);
        assertEquals("Luis", ((TextView) announcers.getChildAt(1).findViewById(R.id.lname)).getText().toString());
        // Tapping the second announcer starts no activity, while tapping the first opens
        // DetalleLocutor.
        announcers.getChildAt(1).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        announcers.getChildAt(0).performClick();

        DetalleLocutor detail = StartApp.next(DetalleLocutor.class);
        assertEquals("Ana", text(detail, R.id.lname));
        assertEquals("Conduce La Mañanera de lunes a viernes.", text(detail, R.id.content).trim());
        ImageView photo = (ImageView) detail.findViewById(R.id.imgLocutor);
        // The photo is downloaded off the main thread, so the test waits for a bitmap.
        StartApp.loopUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
    }
}
