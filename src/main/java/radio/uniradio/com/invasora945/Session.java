/*
 * Holds app-wide state in one shared instance: screen density, the current station data, playback,
 * replay and promo flags, volume, a token, and a lazily opened database handle. It also wraps
 * small actions used across screens: a connectivity check, local broadcasts that start or stop the
 * player, analytics screen hits, and opening the in-app Browser. The Context is static, taken from
 * the first getInstance call and replaceable through setContext. isConnected and
 * getDatabaseInstance both depend on it.
 */
package radio.uniradio.com.invasora945;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class Session {

    private int vol;
    private static Context context;
    private static Session singleton;
    private String token_id;
    private Float density;
    private Estacion estacion = null;
    private SQLiteDatabase db;
    private SQLiteHelper dbh;
    static int MyDeviceAPI = android.os.Build.VERSION.SDK_INT;
    private Boolean playing = false;
    private Boolean replay = false;
    /**
     * Set to true by PromoDetalle when the contact link is tapped.
     */
    private Boolean promo = false;

    public Boolean getReplay() {
        return replay;
    }

    public void setReplay(Boolean replay) {
        this.replay = replay;
    }

    public Boolean getPromo() {
        return promo;
    }

    public void setPromo(Boolean promo) {
        this.promo = promo;
    }

    public void setPlaying(Boolean playing) {
        this.playing = playing;
        setProcessing(false);
    }

    /**
     * Density is read once here and then cached for the life of the process.
     */
    private Session(Context c) {
        context = c;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized Session getInstance(Context c) {
        if (singleton == null) {
            singleton = new Session(c);
        }
        return singleton;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context cntxt) {
        context = cntxt;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which is reported as not
     * connected.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Local broadcasts reach only receivers registered in this app's process, so the player must
     * have registered for these action strings.
     */
    public void play(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("radio.uniradio.com.invasora945.action.RUN_INTENT_SERVICE"));
    }

    public void stop(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("radio.uniradio.com.invasora945.action.PLAYER_STOP"));
    }

    public Boolean isPlaying() {
        return playing;
    }

    public void setProcessing(Boolean processing) {
    }

    public Float getDensity() {
        return density;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    public int getVol() {
        return this.vol;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

    /**
     * The screen name is kept on the tracker and applies to later hits sent through it as well.
     */
    public void sendScreenImageName(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Uses the same url and title extras that PromoDetalle passes to Browser directly.
     */
    public void browser(Context context, String data, String txt) {
        Bundle b = new Bundle();
        b.putString("url", data);
        b.putString("title", txt);
        Intent intent = new Intent(context , Browser.class);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    /**
     * The database "DBStereo100", version 1, is opened on first use. On a fresh install this
     * creates the promosRegistradas table, and later calls reuse the same handle. Unlike
     * getInstance, this is not synchronized.
     */
    public SQLiteDatabase getDatabaseInstance () {
        if (db == null)
        {
            dbh =  new  SQLiteHelper(context, "DBStereo100", null, 1);
            db = dbh.getWritableDatabase();
        }
        return db;
    }
}
