/*
 * Launch screen that, when the session reports a connection, fetches the station data as JSON,
 * stores it in the session as an Estacion, and then shows a sponsored splash image, shows an
 * animated logo, or routes a deep link straight into MainActivity. One Handler and one Runnable
 * schedule quit_splash, which both "next" buttons also call. Without a connection, or when the
 * request or parsing fails, a dialog is shown whose button finishes the activity. The request is
 * only sent from onCreate, so every later step happens inside the Volley callbacks.
 */
package radio.uniradio.com.invasora945;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

// Clase encargada de presentar al usuario el Splash o la Publicidad al iniciar la app
public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds before the logo-only splash hands off to MainActivity; the ad splash
     * uses 10000 instead.
     */
    private static int SPLASH_TIME_OUT = 1000;


    ImageView logo;
    LinearLayout llNext;
    LinearLayout ls;
    NetworkImageView splash;
    private Session session;
    /**
     * Set inside onResponse when the launching intent is ACTION_VIEW with data; it suppresses both
     * splash variants and sends the user to MainActivity with a tab index.
     */
    boolean deeplink;
    Animation animacion;
    private Handler myHandler;
    private Runnable runnable;
    private Button fabNext;
    private Tracker mTracker;
    ImageLoader imageLoader;
    /**
     * Sent to MainActivity as the "deeplink" extra; it stays empty when the first meaningful path
     * segment is not secciones, inicio or locutores.
     */
    String index="";

     /**
      * Static fields filled from ads.appSplash: the image shown and the address opened when the
      * image is tapped; they are shared by all instances and overwritten on each response.
      */
     static String splash_src;
     static String splash_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mTracker = ((Invasora945)getApplication()).getDefaultTracker();
        session=Session.getInstance(getApplicationContext());

        logo=(ImageView) findViewById(R.id.image);


        splash=(NetworkImageView) findViewById(R.id.splash_ad);
        ls=(LinearLayout)findViewById(R.id.layoutSplash);
        llNext=(LinearLayout)findViewById(R.id.btnNext);
        fabNext=(Button) findViewById(R.id.fabNext);

        myHandler= new Handler();

        // A single Runnable instance is posted with every delay, so the removeCallbacks call in
        // quit_splash can cancel whichever timer is pending.
        runnable=new Runnable() {
            @Override
            public void run() {
                quit_splash();
            }
        };

        llNext.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  quit_splash();
                                              }
                                          });

        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quit_splash();
            }
        });

        // The request is only made when the session reports a connection; otherwise the logo stays
        // visible behind a dialog that closes the activity.
        if(session.isConnected()){
            get_data();

        }else{

            logo.setVisibility(View.VISIBLE);
            new AlertDialog.Builder(this)
                    .setTitle("Radio Ejemplo 99.9")
                    .setMessage("Sin conexión a Internet")
                    .setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .show();

        }

    }

    /**
     * Reached from the timer or from either button; removing the pending callback first keeps a
     * button tap and the later timer from both starting MainActivity.
     */
    private void quit_splash(){
        myHandler.removeCallbacks(runnable);
        startActivity(new Intent(SplashScreen.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();
        session.sendScreenImageName(mTracker,"SplashScreen");
    }

    @Override
    protected void onPause(){
        super.onPause();
    }


    /**
     * Builds a GET request whose response populates an Estacion and then picks the screen flow;
     * the request runs on the shared Volley queue and both listeners run after onCreate has
     * returned.
     */
    private void get_data(){
        final JSONObject requestData = new JSONObject();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "http://api.radio.example/streaming/estacion/info/radioejemplo/ui", requestData,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    Estacion estacion= new Estacion();
                    // The ad fields start as null, so they stay null when the response has no ads
                    // object or no appBottom entry.
                    estacion.setAppBottom(null);
                    estacion.setAppSplash(null);
                    estacion.setStream(response.get("url").toString());

                    // Only promociones may be JSON null; locutores, alaire and the string fields
                    // are required, and a missing one throws JSONException, which leads to the
                    // error dialog below.
                    if(response.isNull("promociones")) {
                        estacion.setPromociones(null);
                    }else {
                        estacion.setPromociones(response.getJSONArray("promociones"));
                    }

                    estacion.setLocutores(response.getJSONArray("locutores"));
                    estacion.setAlaire(response.getJSONObject("alaire"));
                    estacion.setProgramacion(response.getString("programacion"));
                    estacion.setPhone(response.getString("phone"));
                    estacion.setUrlshare(response.getString("urlshare"));
                    estacion.setVersion(response.getString("version"));
                    estacion.setWhatsapp(response.getString("whatsapp"));
                    estacion.setSlogan(response.getString("slogan"));

                    Intent intent = getIntent();
                    String action = intent.getAction();
                    String data = intent.getDataString();
                    // A deep link needs both the VIEW action and a non-null data string; a plain
                    // launch leaves deeplink false.
                    if (Intent.ACTION_VIEW.equals(action) && data != null) {
                       deeplink=true;

                    }

                    if(!response.isNull("ads")) {

                        // appBottom is stored even for deep links; only the splash ad and logo are
                        // skipped when deeplink is true.
                        if(!response.getJSONObject("ads").isNull("appBottom")){
                            estacion.setAppBottom(response.getJSONObject("ads").getJSONObject("appBottom"));
                        }

                        if(!deeplink){

                            if(!response.getJSONObject("ads").isNull("appSplash")){
                                JSONObject obj=response.getJSONObject("ads").getJSONObject("appSplash");
                                splash_src=obj.getString("src");
                                splash_url=obj.getString("url");

                                // The ad splash gets a 10-second timer, shows the ad layout and
                                // switches the window to fullscreen; tapping the image opens
                                // splash_url while the timer keeps running.
                                myHandler.postDelayed(runnable, 10000);
                                ls.setVisibility(View.VISIBLE);
                                imageLoader = MyVolleySingleton.getInstance(getBaseContext()).getImageLoader();
                                splash.setImageUrl(splash_src, imageLoader);
                                splash.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(splash_url));
                                        startActivity(browserIntent);
                                    }
                                });
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }else{
                                logo.setVisibility(View.VISIBLE);
                                myHandler.postDelayed(runnable, SPLASH_TIME_OUT);
                                animacion = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.transparentar);
                                animacion.reset();
                                logo.startAnimation(animacion);

                            }
                        }


                    }else {
                        if(!deeplink){
                            logo.setVisibility(View.VISIBLE);
                            myHandler.postDelayed(runnable, SPLASH_TIME_OUT);
                            animacion = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.transparentar);
                            animacion.reset();
                            logo.startAnimation(animacion);

                        }

                    }

                    // Stored before any deep-link navigation, so the Estacion is already in the
                    // session when MainActivity starts; the locutores fragment, for example, reads
                    // its list from here.
                    session.setEstacion(estacion);

                    if(deeplink){
                        Uri ur=Uri.parse(data);
                        // The path segment at index 1 selects the target. For a path like
                        // /a/secciones/b/item-42, the segments are [a, secciones, b, item-42];
                        // there are more than three, so segment 3 is used, and the regex removes
                        // every run of characters other than '-', '?' and digits, which gives
                        // "-42".
                        String first_param =ur.getPathSegments().get(1);
                        if(first_param.equals("secciones")){
                            if(ur.getPathSegments().size()>3){
                                String second_param =ur.getPathSegments().get(3);
                                index= second_param.replaceAll("[^-?0-9]+", "");

                            }else{
                                // A secciones link without a fourth segment opens index "1".
                                index="1";
                            }
                        }else{
                            // inicio maps to "0" and locutores to "3"; any other value leaves
                            // index unchanged.
                            if(first_param.equals("inicio"))
                                index="0";
                            else
                            if(first_param.equals("locutores"))
                                index="3";

                        }


                        Bundle bundle = new Bundle();
                        bundle.putString("deeplink", index);
                        Intent intent2 = new Intent(getBaseContext(), MainActivity.class);
                        intent2.putExtras(bundle);
                        startActivity(intent2);
                        finish();

                    }

                }catch(JSONException je){
                    // Reached when a required key is missing or has the wrong type; the Estacion
                    // is not stored in that case.
                    logo.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(SplashScreen.this)
                            .setTitle("Radio Ejemplo 99.9")
                            .setMessage("Error al procesar la respuesta del servidor")
                            .setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                            .show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the logo is shown under a dialog whose only button
                // finishes the activity.
                logo.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(SplashScreen.this)
                        .setTitle("Radio Ejemplo 99.9")
                        .setMessage("No se pudo conectar al servidor.")
                        .setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .show();
            }
        });


        // The queue comes from the application-context singleton, so this request shares its queue
        // with the image loader used for the ad.
        RequestQueue queue = MyVolleySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        queue.add(jsObjRequest);


    }

}
