/*
 * Base for the Robolectric tests. Before each test it clears the static Session,
 * LocalBroadcastManager and Volley instances and starts StationServer. After each test it drops
 * the station.data property, so the next test is served the default data. The helpers launch the
 * app, wait on the looper through StartApp.loopUntil, and read private view fields by reflection
 * where no getter exists.
 */
package radio.uniradio.com.invasora945;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import station.StartApp;
import station.StationServer;

/** The app as its users run it, against the station's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;

    @Before
    public void startFresh() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive Robolectric's application between tests.
        ReflectionHelpers.setStaticField(Session.class, "singleton", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The old queue is stopped before being dropped, so its threads cannot deliver late
        // replies into the next test.
        MyVolleySingleton volley = ReflectionHelpers.getStaticField(MyVolleySingleton.class, "mInstance");
        if (volley != null) {
            volley.getRequestQueue().stop();
            ReflectionHelpers.setStaticField(MyVolleySingleton.class, "mInstance", null);
        }
        StationServer.start();
    }

    @After
    public void defaultStation() {
        System.clearProperty("station.data");
    }

    /** Serves the station's data file as the edit leaves it. */
    static void station(Consumer<JSONObject> edit) throws Exception {
        // Every call starts again from stubs/station.json, so edits from an earlier call do not
        // add up.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/station.json").toPath()), "UTF-8"));
        edit.accept(data);
        File file = File.createTempFile("station", ".json");
        // The temp file is removed when the JVM exits, not when the test ends, so it stays
        // readable for the whole test.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("station.data", file.getPath());
    }

    MainActivity main() throws Exception {
        return StartApp.launch(new Intent(Intent.ACTION_MAIN), MainActivity.class);
    }

    /** The next activity intent that the app starts, once it has started one. */
    Intent started() throws Exception {
        // A one-slot array lets the lambda hand back the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        StartApp.loopUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the screen's SwipeRefreshLayout down, as a finger would. */
    static void pull(Activity activity, int swipeRefreshLayout) {
        // Invokes the private mListener directly instead of a gesture; the layout's refreshing
        // indicator is not set by this.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.findViewById(swipeRefreshLayout), "mListener").onRefresh();
    }

    static void tab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
    }

    static String imageUrl(Activity activity, int networkImageView) {
        // Reads the URL the view was given, so a test can check which image was asked for without
        // waiting for the download.
        return ReflectionHelpers.getField(activity.findViewById(networkImageView), "mUrl");
    }

    static String dialogMessage() throws Exception {
        // This waits for any dialog at all, so call ShadowDialog.reset first if an earlier dialog
        // could satisfy the wait.
        StartApp.loopUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The snackbar's text, once it has come and gone: one queued behind it is held only weakly. */
    static String snackbar(Activity activity) throws Exception {
        StartApp.loopUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        String text = text(activity, R.id.snackbar_text);
        // Waiting for the snackbar to disappear means the next call to this helper sees the
        // following snackbar, not this one.
        StartApp.loopUntil(() -> activity.findViewById(R.id.snackbar_text) == null);
        return text;
    }
}
