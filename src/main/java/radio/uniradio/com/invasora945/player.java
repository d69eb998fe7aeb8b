/*
 * Drives the radio player screen: once the host activity is created it fills the title, slogan,
 * host photo and optional bottom banner from the shared Session's station data, then wires the
 * play/stop button, the volume buttons, the call and contact icons and pull-to-refresh. Playback
 * state lives in the static Session, and the play button flips that flag while starting or
 * stopping the BackgroundAudio service. A local broadcast receiver lets other components press the
 * play button or report that playback stopped, and refresh_locutor refetches who is on air.
 * newInstance must run before the views are set up, because the handlers read the session it
 * stores.
 */
package radio.uniradio.com.invasora945;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class player extends Fragment {

    Intent serv;
    /**
     * Shared by every player instance; newInstance overwrites it, so all instances use the Session
     * passed most recently.
     */
    static Session session;
    SwipeRefreshLayout swipeContainer;
    Context context;
    /**
     * Request code passed to requestPermissions for CALL_PHONE and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PHONE_CALL_PERMISSIONS_REQUEST = 1;

    NotificationManager mNotificationManager;
    FloatingActionButton fab;
    TextView player_title;
    TextView player_subtitle;
    AudioManager am;
    ImageView ad;
    LinearLayout adbanner;
    LinearLayout controls;

    /**
     * Static, so the banner click handler reads whatever URL the last banner load stored, at click
     * time.
     */
    static String ad_url;

    /**
     * Image loaders: li refreshes the on-air photo after a pull-to-refresh, ad_img fills the
     * bottom banner.
     */
    LoadImage li;
    LoadImage ad_img;
    ButtonReceiver buttonReceiver;


    /**
     * Returns a fresh fragment but stores s in the static field, not in the fragment's arguments.
     */
    public static player newInstance(Session s) {
        player f = new player();
        session = s;
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * LocalBroadcastManager.getInstance resolves to the application-wide manager, so this removes
     * the receiver registered through Session's context in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(buttonReceiver);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the views are looked up later through the activity in
        // onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the whole activity rather than rootView, so these IDs must be
        // unique among the screens the activity hosts.
        ad=(ImageView)getActivity().findViewById(R.id.ad);
        adbanner=(LinearLayout)getActivity().findViewById(R.id.adbanner);
        controls=(LinearLayout)getActivity().findViewById(R.id.controls);

        swipeContainer=(SwipeRefreshLayout)getActivity().findViewById(R.id.swipeContainer);

        serv = new Intent(getActivity(), BackgroundAudio.class);

        // This context serves the notification manager, the telephony check and the receiver
        // registration below.
        context = Session.getContext();
        mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        // If any lookup in this block throws, the rest of the block is skipped and setup continues
        // with the buttons below.
        try {
            player_title = (TextView) getActivity().findViewById(R.id.player_title);
            player_title.setText(session.getEstacion().getAlaire().get("event_nm").toString());

            player_subtitle = (TextView) getActivity().findViewById(R.id.player_subtitle);
            player_subtitle.setText(session.getEstacion().getSlogan());

            ImageView c=(ImageView)getActivity().findViewById(R.id.imgProfile);
            Picasso.with(getActivity().getApplicationContext()).load(session.getEstacion().getAlaire().get("img").toString()).into(c);

            // The banner and the control-bar resize happen only when the station has an app-bottom
            // entry; otherwise ad and adbanner keep their layout visibility.
            if(session.getEstacion().getAppBottom()!=null) {

                // The swipe container's layout tag picks the control-bar height, scaled by
                // Session's density factor: 125 for big_screen, 100 otherwise, so at a factor of
                // 2.0 that is 250 or 200 pixels.
                if(swipeContainer.getTag().equals("big_screen")){
                    ViewGroup.LayoutParams params = controls.getLayoutParams();
                    params.height = (int)(125*session.getDensity());
                    controls.setLayoutParams(params);
                }else{
                    ViewGroup.LayoutParams params = controls.getLayoutParams();
                    params.height = (int)(100*session.getDensity());
                    controls.setLayoutParams(params);
                }

                ad.setVisibility(View.VISIBLE);
                adbanner.setVisibility(View.VISIBLE);

                ad_img = new LoadImage(ad);
                ad_img.execute(session.getEstacion().getAppBottom().get("src").toString());

                // Opened through Session.browser with a back label built from the app name.
                ad_url=session.getEstacion().getAppBottom().get("url").toString();

                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        session.browser(getContext(),ad_url,"Regresar a "+getContext().getResources().getString(R.string.app_name));
                    }
                });

            }

        } catch (Exception e) {
        }

        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        // fabright raises the volume and fableft lowers it.
        FloatingActionButton fab1 = (FloatingActionButton) getActivity().findViewById(R.id.fabright);
        FloatingActionButton fab2 = (FloatingActionButton) getActivity().findViewById(R.id.fableft);

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A pull also starts playback when it is stopped, by pressing the play button in code, and
        // then refetches the on-air host.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (!session.isPlaying()) {
                    fab.callOnClick();
                }
                refresh_locutor();
            }
        });

        // Restores the stop icon when the view is rebuilt while audio is already playing;
        // otherwise the layout's default icon stays.
        if(session.isPlaying()){
            fab.setImageResource(R.drawable.ic_stop_black_24dp);
        }

        // Toggles the Session flag, the icon and the BackgroundAudio service together; stopping
        // also cancels the service's notification by its ID. Clearing the spinner here ends the
        // refresh animation when the press came from a pull.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!session.isPlaying()) {
                    session.setPlaying(true);
                    fab.setImageResource(R.drawable.ic_stop_black_24dp);
                    Intent intent = new Intent(getActivity(), BackgroundAudio.class);
                    getActivity().startService(intent);
                } else {
                    session.setPlaying(false);
                    fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    mNotificationManager.cancel(BackgroundAudio.NOTIFICATION_ID);
                    Intent intent = new Intent(getActivity(), BackgroundAudio.class);
                    getActivity().stopService(intent);
                }
                swipeContainer.setRefreshing(false);
            }
        });

        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Seeds the stored volume from the current music stream level; the volume buttons then
        // step from this stored value rather than rereading the stream.
        session.setVol(am.getStreamVolume(AudioManager.STREAM_MUSIC));

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises by one step up to the stream maximum: a stored 14 with a maximum of 15
                // becomes 15, and a further press does nothing. Flag 0 shows no system volume UI.
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = session.getVol();
                if (volume < maxVolume) {
                    volume++;
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    session.setVol(volume);
                }
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowers by one step and stops at 0, so a stored 1 becomes 0 and later presses are
                // ignored.
                int volume = session.getVol();
                if (volume > 0) {
                    volume--;
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    session.setVol(volume);
                }
            }
        });

        ImageView dial = (ImageView) getActivity().findViewById(R.id.dial);
        // The call icon gets a listener only on devices with telephony; elsewhere tapping it does
        // nothing.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            dial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without CALL_PHONE a tap only asks for the permission, with an explanatory
                    // toast when Android says a rationale is due; the call is placed on a later
                    // tap once it is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                            Toast.makeText(getActivity().getApplicationContext(), "Necesitas activar este permiso, para que el botón de marcar a cabina funcione correctamente.", Toast.LENGTH_LONG).show();

                        }
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSIONS_REQUEST);
                    } else {
                        // Stops playback before dialing and sets Session's replay flag.
                        if (session.isPlaying()) {
                            session.stop(context);
                            session.setReplay(true);
                        }
                        // ACTION_CALL dials the station's number directly instead of opening the
                        // dialer, which is why CALL_PHONE is checked first.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + session.getEstacion().getPhone()));
                        startActivity(intent);
                    }
                }
            });
        }

        ImageView cont = (ImageView) getActivity().findViewById(R.id.imgContact);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Contact as a general message: empty title, promo id "0", and Session's
                // promo flag cleared.
                Bundle bundle = new Bundle();
                bundle.putString("titulo", "");
                bundle.putString("promo_id", "0");
                session.setPromo(false);
                Intent intent = new Intent(getActivity(), Contact.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The action strings must match exactly what the senders broadcast.
        IntentFilter filter = new IntentFilter("radio.uniradio.com.invasora945.action.RUN_INTENT_SERVICE");
        filter.addAction("radio.uniradio.com.invasora945.action.PLAYER_STOP");
        filter.addAction("radio.uniradio.com.invasora945.action.PLAYER_ERROR");

        // This runs again each time the pager brings the tab's view back, so the fragment
        // registers one receiver only, and unregisters it in onDestroy.
        if (buttonReceiver == null) {
            buttonReceiver = new ButtonReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(buttonReceiver, filter);
        }
    }

    /**
     * Handles the local broadcasts: a run request presses the play button as if tapped, and a stop
     * report sets the screen back to stopped.
     */
    private class ButtonReceiver extends BroadcastReceiver {
        private Handler myHandler;
        private Runnable runnable;

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "radio.uniradio.com.invasora945.action.RUN_INTENT_SERVICE":
                    fab.callOnClick();
                    break;
                // Playback ended elsewhere, so the icon, subtitle and flag are reset without
                // toggling; the service is stopped and its notification cancelled only while music
                // is still reported active.
                case "radio.uniradio.com.invasora945.action.PLAYER_STOP":
                    fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    player_subtitle.setText(session.getEstacion().getSlogan());
                    session.setPlaying(false);
                    AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if(am.isMusicActive()){
                        Intent serv = new Intent(context, BackgroundAudio.class);
                        context.stopService(serv);
                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(BackgroundAudio.NOTIFICATION_ID);
                    }
                    break;
            }
        }
    }

    /**
     * Only reports the call permission's outcome; the user taps the call icon again to dial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PHONE_CALL_PERMISSIONS_REQUEST) {
            // A single granted entry counts as success; an empty result, as when the request is
            // cancelled, gets the refusal toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity().getApplicationContext(), "Permiso Activado.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Necesitas activar este permiso, para que el botón de marcar a cabina funcione correctamente.", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fetches the current on-air host as JSON, stores it in the station and updates the title and
     * photo; both the success and the error path clear the refresh spinner.
     */
    private void refresh_locutor(){
        MyVolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().add(new JsonObjectRequest(Request.Method.GET,
                "http://api.radiostream.example/streaming/locutores/al_aire/station945",
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Replaces the station's on-air object, so later reads of event_nm and img see
                    // the new host.
                    session.getEstacion().setAlaire(response.getJSONObject("alaire"));
                    player_title.setText(session.getEstacion().getAlaire().get("event_nm").toString());

                    // The screen may have gone before the reply came.
                    if (getActivity() != null) {
                        li = new LoadImage((ImageView) getActivity().findViewById(R.id.imgProfile));
                        li.execute(session.getEstacion().getAlaire().get("img").toString());
                    }
                } catch (JSONException e) {

                }
                // Reached after a good reply and after a JSON parse failure alike, so the spinner
                // stops either way.
                swipeContainer.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeContainer.setRefreshing(false);
            }
        }));
    }

}
