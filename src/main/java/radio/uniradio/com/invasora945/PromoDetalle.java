/*
 * Shows the detail of one promotion: a header image sized to the screen, its name as the
 * collapsing-toolbar title, and a web view with the promotion's detail page. The promotion JSON
 * comes from one of two places. If promo_id is "0" it is taken from the session station's list at
 * the given position. Otherwise it is fetched by id and read in the response callback. Both paths
 * end in set_webview, which needs promo, photo, ctlLayout and myWebView to be set first. Links
 * tapped in the page are sent to mail, social sharing, the contact form or the in-app Browser
 * instead of loading in place.
 */
package radio.uniradio.com.invasora945;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetalle extends AppCompatActivity {

    private SQLiteDatabase db;
    private Session session;
    private ImageLoader imageLoader ;
    private NetworkImageView photo;
    private WebView myWebView;
    private Tracker mTracker;
    private CollapsingToolbarLayout ctlLayout;
    private AppBarLayout abl;
    String sectionInfo_nm;
    String sectionInfo_id;
    String img;
    String promo_api_url = "";
    private Estacion e;
    /**
     * Set either during onCreate or later in the network callback. Until then the share button and
     * the web client read a null object.
     */
    private JSONObject promo;
    /**
     * Comes from the launching intent. The value "0" marks a promo chosen by position, and it is
     * replaced with that item's sectionInfo_id so that the contact flow and isRegistrado get a
     * real id.
     */
    private String promo_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = Session.getInstance(getApplicationContext());
        db = session.getDatabaseInstance();

        mTracker = ((Invasora945) getApplication()).getDefaultTracker();
        setContentView(R.layout.activity_promo_detalle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Read only on the "0" path, as the index into the session's promotion list.
        int position = extras.getInt("position");
        promo_id = extras.getString("promo_id");

        try {
            photo = (NetworkImageView)findViewById(R.id.aImg);

            // The header keeps a 615:345 proportion scaled by screen density. With density 2 that
            // gives 1230 x 690 px, so ratio ≈ 1.783.
            float height = 345 * session.getDensity();
            float width = 615 * session.getDensity();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int hs = metrics.heightPixels;
            int ws = metrics.widthPixels;

            float ratio = width / height;

            // Portrait fits the image to the screen width. For a 1080 x 1920 screen: width 1080,
            // height 1080 / 1.783 ≈ 605. In landscape the height is capped at half the screen
            // height. For 1920 x 1080, 690 > 540, so height becomes 540 and width 540 × 1.783 ≈
            // 962. hs/2 is integer division.
            if (hs > ws) {
                height = ws / ratio;
                width = ws;
            } else if (height > hs/2 ) {
                height = hs/2;
                width = height * ratio;
            }

            // The casts truncate toward zero. requestLayout applies the new size.
            photo.getLayoutParams().width = (int)width;
            photo.getLayoutParams().height = (int)height;
            photo.requestLayout();

            imageLoader = MyVolleySingleton.getInstance(getBaseContext()).getImageLoader();

            myWebView = (WebView) findViewById(R.id.wvBody);
            ctlLayout = (CollapsingToolbarLayout) findViewById(R.id.ctlLayout);
            ctlLayout.setExpandedTitleTextAppearance(android.R.style.TextAppearance_Small);
            abl = (AppBarLayout) findViewById(R.id.appbarLayout);
            abl.setExpanded(true);
            // For a promo taken by position, the list is already in memory, so the page is set up
            // at once. A bad index throws JSONException, which is caught at the end of this try.
            // promo is then left unset and no page loads.
            if (promo_id.equals("0")) {
                promo = session.getEstacion().getPromociones().getJSONObject(position);
                promo_id = promo.get("sectionInfo_id").toString();
                set_webview();
            }
            else {
                // The network path: set_webview runs only when the response arrives, after
                // onCreate has returned. An error or a malformed response leaves the screen
                // without content.
                String endPoint = "http://api.uniradioserver.com/streaming/promociones/promocion/lainvasora945/"+promo_id+"/ui";
                ApiRequest request = new ApiRequest(getApplicationContext(), endPoint);
                e = new Estacion();
                e.setPromociones(null);
                request.execute(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            e.setPromociones(response.getJSONArray("promociones"));
                            // Only the first element of the returned "promociones" array is shown.
                            promo = e.getPromociones().getJSONObject(0);
                            set_webview();
                        }
                        catch (Exception e){}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
        }catch (JSONException e) {}

        FloatingActionButton fabShare = (FloatingActionButton) findViewById(R.id.fabShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares plain text in the form "name : url". If either key is missing, the
                // JSONException leaves EXTRA_TEXT unset, but the chooser still opens.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_domain));
                try {
                    share.putExtra(Intent.EXTRA_TEXT, promo.get("sectionInfo_nm").toString() + " : " + promo.get("sectionInfo_url").toString());
                }catch (JSONException e) {}
                startActivity(Intent.createChooser(share, "Compartir"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends an analytics screen hit on every resume, including returns from the Browser or
        // share targets.
        session.sendScreenImageName(mTracker, "Locutores~Detalle");
    }

    private void set_webview() {
        // If reading the promo fails, url stays empty and that empty string is still passed to
        // loadUrl.
        String url = "";
        // Offline, nothing is loaded. The web view is hidden and a dialog is shown whose only
        // button closes the activity.
        if (session.isConnected()) {

            try {
                img = promo.get("img").toString();
                sectionInfo_nm = promo.get("sectionInfo_nm").toString();
                sectionInfo_id= promo.get("sectionInfo_id").toString();
                // The detail page URL is built from the promo's own sectionInfo_id, not from the
                // incoming promo_id extra.
                url = "http://api.uniradioserver.com/streaming/promociones/detalle/lainvasora945/"+sectionInfo_id+"/ui";
                // Volley's ImageLoader fetches the image asynchronously into the view sized
                // earlier.
                photo.setImageUrl(img, imageLoader);
                ctlLayout.setTitle(sectionInfo_nm);

            } catch (JSONException e) {
            }
            WebViewClient mWebViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // The same "name : url" text as the share button, reused by the mail, Facebook
                    // and WhatsApp branches.
                    String mensaje = "";
                    try {
                        mensaje = promo.get("sectionInfo_nm").toString() + " : " + promo.get("sectionInfo_url").toString();
                    }catch (JSONException e) {}

                    // Matching is by substring and runs in this order, so the first pattern found
                    // anywhere in the URL decides the branch.
                    if (url.contains("mailto:")) {
                        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(PromoDetalle.this);
                        // The message/rfc822 type limits the chooser to apps that handle email.
                        // The subject is the app name.
                        builder.setType("message/rfc822");
                        builder.setSubject(getResources().getString(R.string.app_name));
                        try {
                            builder.setChooserTitle(promo.get("sectionInfo_nm").toString());
                            builder.setText(mensaje);
                        }catch (JSONException e) {}
                        builder.startChooser();
                    } else if (url.contains("twitter.com/intent") || url.contains("pinterest.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else if (url.contains("facebook.com/sharer")) {
                        // getPackageInfo serves only as an installed check. If the app is missing,
                        // the sharer URL is opened with ACTION_VIEW instead.
                        PackageManager pm = getPackageManager();
                        try {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");

                            // throws NameNotFoundException when the app is not installed
                            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                            shareIntent.setPackage("com.facebook.katana");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                            startActivity(shareIntent);
                        } catch (PackageManager.NameNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }

                    } else if (url.contains("whatsapp:")) {

                        // Same installed check as the Facebook branch. Here there is no fallback:
                        // a missing app only shows a Snackbar.
                        PackageManager pm = getPackageManager();
                        try {

                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                            shareIntent.setType("text/plain");

                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            shareIntent.setPackage("com.whatsapp");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                            startActivity(Intent.createChooser(shareIntent, "Compartir con"));

                        } catch (PackageManager.NameNotFoundException e) {

                            Snackbar.make(findViewById(R.id.clMain), "Whatsapp no disponible", Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.RED)
                                    .setAction("Ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {}
                                    }).show();
                        }
                    }
                    else if (url.contains("ui://contact")){
                        // The session flag is set before the registration check, so it stays true
                        // whichever branch follows.
                        session.setPromo(true);

                        Bundle b = new Bundle();
                        b.putString("titulo", sectionInfo_nm);
                        b.putString("promo_id", promo_id);
                        Intent i = new Intent(PromoDetalle.this, Contact.class);
                        i.putExtras(b);

                        // An unregistered promo replaces this screen with Contact, carrying the
                        // title and id. A registered one shows a notice and closes this screen
                        // once the Snackbar is dismissed.
                        if(!isRegistrado(promo_id)) {
                            finish();
                            startActivity(i);
                        }
                        else {

                            Snackbar.make(findViewById(R.id.clMain), "Tus datos ya han sido registrados", Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.RED)
                                    .setAction("Ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {}
                                    }).setCallback(new Snackbar.Callback(){

                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    finish();
                                }
                            }).show();

                        }

                    }
                    else
                    {
                        // Any other link opens in the in-app Browser. The back label points the
                        // user to this promotion.
                        Bundle b = new Bundle();
                        b.putString("url", url);
                        b.putString("title", "Regresar a la promoción");
                        Intent intent = new Intent(PromoDetalle.this, Browser.class);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                    // Every branch ends here, so the web view never navigates away from the detail
                    // page by itself.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }
            };
            myWebView.loadUrl(url);
            myWebView.setWebViewClient(mWebViewClient);
            myWebView.getSettings().setJavaScriptEnabled(true);
        }
        else {
            myWebView.setVisibility(View.GONE);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(PromoDetalle.this);
            builder1.setTitle(getResources().getString(R.string.app_domain))
                    .setMessage("No hay conexión a internet.")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alert = builder1.create();
            alert.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when promosRegistradas has at least one row with this id; moveToFirst is false
     * on an empty result. SQLite applies the column's INTEGER affinity to the bound string, so
     * "12" matches a stored 12.
     */
    private boolean isRegistrado(String promo_id) {

        String sql = "SELECT * from promosRegistradas where id = ?";

        Cursor c = db.rawQuery(sql, new String[]{promo_id});

        return c.moveToFirst();
    }
}
