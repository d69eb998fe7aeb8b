/*
 * Broadcast receiver that stops playback through the shared session when it receives the
 * PLAYER_STOP action; any other action does nothing.
 */
package radio.uniradio.com.invasora945;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerReceiver extends BroadcastReceiver {
    private Session session;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch(action){
            case "radio.uniradio.com.invasora945.action.PLAYER_STOP":
                // The session is looked up on each broadcast from the context that was passed in.
                session=Session.getInstance(context);
                session.stop(context);
                break;
        }

    }
}
