/*
 * Receives GCM push messages and turns the data bundle into a notification. The title, body and
 * summary are shown in big-text style, and an image is fetched over HTTP for the large icon when
 * one is given. The "action" value chooses what a tap opens. Each branch posts the notification
 * with id 0, so each new push replaces the one before it instead of stacking.
 */
package radio.uniradio.com.invasora945;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds one notification per push; action "1" opens a promo through the splash screen, "2" opens
 * a promo (a section here) directly, anything else the main activity.
 */
public class GcmMessageHandler extends GcmListenerService {
    /**
     * Every notification uses this group key and is also marked as the group summary.
     */
    static final String GROUP_KEY_MESSAGES = "group_key_messages";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String sectionID = data.getString("sectionID");
        String section = data.getString("section");
        String summary = data.getString("summary");
        String action = data.getString("action");
        String title = data.getString("title");
        String message = data.getString("body");
        String img = data.getString("img");
        String idPromo = data.getString("id");
        Context context = getBaseContext();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_i_noti)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setGroup(GROUP_KEY_MESSAGES)
                .setGroupSummary(true)
                .setAutoCancel(true);

        // An empty img string skips the download; otherwise the fetch blocks until the image is
        // downloaded or fails, before the notification is posted.
        if(img.length() > 0)
            mBuilder.setLargeIcon(getBitmapFromURL(img));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        bigTextStyle.setSummaryText(summary);
        mBuilder.setStyle(bigTextStyle);
        // Vibration pattern: wait 1000 ms, vibrate for 500 ms, then stay off for 1000 ms.
        mBuilder.setVibrate(new long[]{1000, 500, 1000});
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if("1".equals(action)){
            try{

                // Action "1" builds a back stack of PromoDetalle's declared parents, then the
                // splash screen, then the detail screen, so pressing back from the detail screen
                // goes through the splash screen.
                Intent intentMain = new Intent(context, SplashScreen.class);
                Intent intentPD = new Intent(context, PromoDetalle.class);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(PromoDetalle.class);
                stackBuilder.addNextIntent(intentMain);
                stackBuilder.addNextIntent(intentPD);

                // The extra is set before getPendingIntent, which is the point where the stacked
                // intents are captured.
                intentPD.putExtra("promo_id", idPromo);

                // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing
                // matching PendingIntent, so a tap carries the promo id from the latest push.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT );
                mBuilder.setContentIntent(pendingIntent);
                NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(0, mBuilder.build());
            }catch (Exception ex){

            }

        } else if("2".equals(action)) {
            // Action "2" opens the detail screen alone, with sectionID as the promo id and section
            // as its name.
            Intent intent = new Intent(context, PromoDetalle.class);
            intent.putExtra("promo_id", sectionID );
            intent.putExtra("seccion_name", section);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);
            NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            // Flags 0 reuse an existing matching PendingIntent as it is.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            mBuilder.setContentIntent(pendingIntent);
            NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        }

    }

    /**
     * Downloads and decodes the image. An IOException returns null, and an undecodable stream also
     * gives null from decodeStream; either way the notification is posted without a large icon.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
