// The app's start. Robolectric is this app's Android host: this runs the station's server
// stand-in, opens SplashScreen as the launcher icon does, runs the main looper until MainActivity
// shows, prints what it shows and saves a screenshot of it to target/screen.png.
package station;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import radio.uniradio.com.invasora945.MainActivity;
import radio.uniradio.com.invasora945.R;
import radio.uniradio.com.invasora945.SplashScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StationServer.start();
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), MainActivity.class);
        ImageView profile = (ImageView) main.findViewById(R.id.imgProfile);
        loopUntil(() -> profile.getDrawable() instanceof BitmapDrawable);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        System.out.println("Al aire: " + ((TextView) main.findViewById(R.id.player_title)).getText());
        System.out.println("Slogan: " + ((TextView) main.findViewById(R.id.player_subtitle)).getText());

        View root = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /** Runs the main looper, its clock going on, until the condition holds; 10 s of real time at most. */
    public static void loopUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The screen did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Opens SplashScreen with the intent and returns the screen that it goes on to, shown. */
    public static <T extends Activity> T launch(Intent intent, Class<T> next) throws InterruptedException {
        Robolectric.buildActivity(SplashScreen.class, intent.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class)).setup();
        return next(next);
    }

    /** Waits for the next screen that the app starts, checks its class and shows it. */
    public static <T extends Activity> T next(Class<T> next) throws InterruptedException {
        Intent[] started = new Intent[1];
        loopUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(next.getName())) {
            throw new AssertionError("Started " + started[0] + " instead of " + next.getName());
        }
        return Robolectric.buildActivity(next, started[0]).setup().get();
    }
}
