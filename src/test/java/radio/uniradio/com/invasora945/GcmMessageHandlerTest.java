/*
 * Checks how push messages become notifications and where tapping them leads. push builds a data
 * bundle with fixed id, title and body, delivers it to a newly set-up handler service and returns
 * the notification posted under id 0. opens lists the intents that the notification's content
 * PendingIntent would launch. The action code chooses the target screen.
 */
package radio.uniradio.com.invasora945;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GcmMessageHandlerTest extends AppTest {

    Notification push(String action, String img, String sectionID) {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("id", "123");
        data.putString("sectionID", sectionID);
        data.putString("title", "Nueva promo");
        data.putString("body", "Participa ya");
        data.putString("img", img);
        // setupService creates a new handler for each push; every push is read back at
        // notification id 0.
        Robolectric.setupService(GcmMessageHandler.class).onMessageReceived("station", data);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    static Intent[] opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntents();
    }

    @Test
    public void promoPushOpensThroughTheSplashWithItsImage() {
        // Action "1" with an image gives a large icon and a two-intent stack. SplashScreen comes
        // first, and the promo comes second, keyed by the message's id rather than its sectionID.
        Notification promo = push("1", "http://api.radiostream.example/img/promo1.png", "124");
        assertEquals("Nueva promo", shadowOf(promo).getContentTitle());
        assertNotNull(promo.getLargeIcon());
        Intent[] stack = opens(promo);
        assertEquals(SplashScreen.class.getName(), stack[0].getComponent().getClassName());
        assertEquals("123", stack[1].getStringExtra("promo_id"));
    }

    @Test
    public void sectionPushOpensThePromoAndOthersTheMainScreen() {
        // Action "2" opens PromoDetalle directly with sectionID as the promo_id, checked with both
        // 124 and 125; an empty img leaves no large icon.
        Notification section = push("2", "", "124");
        assertNull(section.getLargeIcon());
        assertEquals(PromoDetalle.class.getName(), opens(section)[0].getComponent().getClassName());
        assertEquals("124", opens(section)[0].getStringExtra("promo_id"));
        assertEquals("125", opens(push("2", "", "125"))[0].getStringExtra("promo_id"));

        // Action "3" opens MainActivity instead.
        assertEquals(MainActivity.class.getName(), opens(push("3", "", "124"))[0].getComponent().getClassName());
    }
}
