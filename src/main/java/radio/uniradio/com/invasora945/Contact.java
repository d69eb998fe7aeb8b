/*
 * Shows a form that either registers the user for a promotion or sends a general contact message,
 * depending on session.getPromo(), and posts it as a form-encoded Volley request. onCreate sets up
 * the spinners, the birth-date picker and the send button. The send handler checks four required
 * fields, stores motivo and ciudad through their setters, and queues a POST whose getParams reads
 * those fields back along with the date converted by getFechaRaw. A "200" result may record the
 * returned registration id in promosRegistradas and opens PromoRegistered. myCalendar is shared by
 * the picker, its listener and updateLabel.
 */
package radio.uniradio.com.invasora945;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Contact extends AppCompatActivity {
    /**
     * titulo and promo_id are taken from the launching intent's extras; ciudad is set again on
     * every send tap.
     */
    private String titulo, promo_id, ciudad;
    private Session session;
    private Tracker mTracker;
    private SQLiteDatabase db;
    /**
     * Sent as the "dept" parameter; onCreate overwrites it in promo mode, and every send tap
     * overwrites it again.
     */
    private String motivo = "Promoción";
    private TextView comments;
    /**
     * Counts taps on the version label and goes back to zero on the fifth tap.
     */
    private int versionTaps = 0;
    /**
     * Holds the chosen birth date; it starts at the current date, so the picker opens on today
     * until the user picks a date.
     */
    Calendar myCalendar  = Calendar.getInstance();

    /**
     * Opens the picker on the date held in myCalendar; the picked date comes back through the date
     * listener.
     */
    private void mostrarPopupFecha() {
        new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Writes myCalendar into the field as day/month/two-digit year, e.g. 7 March 1995 becomes
     * "07/03/95". getFechaRaw parses this same pattern.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        EditText editText = (EditText)findViewById(R.id.etFechaNacimiento);
        editText.setText(sdf.format(myCalendar .getTime()));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Updates myCalendar before updateLabel reads it; monthOfYear is zero-based like
            // Calendar.MONTH, so it is stored unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_contact);

        // The department list is used in contact mode and the city list in promo mode.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.depts_array, R.layout.spinner_item);
        ArrayAdapter <CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.ciudades_array, R.layout.spinner_item);

        Spinner spinner = (Spinner)findViewById(R.id.txtDept);
        Spinner spinner2 = (Spinner)findViewById(R.id.spnCiudad);
        TextView v = (TextView)findViewById(R.id.textView);
        TextView textViewFechaNacimiento = (TextView)findViewById(R.id.textViewFechaNacimiento);
        TextView textViewCiudad = (TextView)findViewById(R.id.textViewCiudad);
        TextInputLayout colony = (TextInputLayout)findViewById(R.id.txtColonyLayout);
        EditText etFechaNacimiento = (EditText)findViewById(R.id.etFechaNacimiento);
        // Disabled so the date can only be entered with the calendar button, which keeps the text
        // in the pattern getFechaRaw expects.
        etFechaNacimiento.setEnabled(false);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        comments = (TextView) findViewById(R.id.txtComments);
        spinner.setAdapter(adapter);
        spinner2.setAdapter(adapter2);

        // sets the custom toolbar as the app bar for the activity
        Toolbar mToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session=Session.getInstance(getApplicationContext());
        mTracker = ((Invasora945) this.getApplication()).getDefaultTracker();

        // Both values go out with every request; promo_id also decides whether a successful
        // registration is stored locally.
        Bundle extras = getIntent().getExtras();
        titulo = extras.getString("titulo");
        promo_id = extras.getString("promo_id");
        db = session.getDatabaseInstance();
        final ImageButton ibCalendar = (ImageButton) findViewById(R.id.ibCalendar);

        ibCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarPopupFecha();
            }
        });

        // Promo mode hides the department picker and pre-fills the comments with the promo title,
        // so the required-comments check passes without typing. Contact mode hides the city,
        // colony and birth-date inputs and leaves comments empty.
        if(session.getPromo()){
            v.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            setMotivo("Promoción");
            setTitle("Registro");
            comments.setText("Quiero participar en la promo: " + titulo);
        } else {
            colony.setVisibility(View.GONE);
            spinner2.setVisibility(View.GONE);
            textViewCiudad.setVisibility(View.GONE);
            textViewFechaNacimiento.setVisibility(View.GONE);
            etFechaNacimiento.setVisibility(View.GONE);
            ibCalendar.setVisibility(View.GONE);
            setTitle("Contacto");
            comments.setText("");
        }

        FloatingActionButton fabSend = (FloatingActionButton) findViewById(R.id.fabSend);
        fabSend.setEnabled(true);
        fabSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Starts true and is cleared by any empty field; all four checks run every time,
                // so each empty field shows its error together.
                Boolean btnSend = true;
                final TextView name = (TextView) findViewById(R.id.txtName);
                final TextView email = (TextView) findViewById(R.id.txtEmail);
                final TextView phone = (TextView) findViewById(R.id.txtPhone);
                final TextView colony = (TextView) findViewById(R.id.txtColony);
                final TextView etFechaNacimiento = (TextView)findViewById(R.id.etFechaNacimiento);
                Spinner spinner = (Spinner)findViewById(R.id.txtDept);
                Spinner spinner2 = (Spinner)findViewById(R.id.spnCiudad);

                // The mode is read again on each tap: contact mode sends the chosen department and
                // an empty city, promo mode sends a fixed "Promoción" and the chosen city.
                if(!session.getPromo()){
                    setMotivo(spinner.getSelectedItem().toString());
                    setCiudad("");
                } else {
                    setMotivo("Promoción");
                    setCiudad(spinner2.getSelectedItem().toString());
                }

                // Errors are switched on first so setError can display; a field that passes clears
                // its error and switches it off again.
                TextInputLayout nameL = (TextInputLayout)findViewById(R.id.txtNameLayout);
                nameL.setErrorEnabled(true);
                TextInputLayout emailL = (TextInputLayout)findViewById(R.id.txtEmailLayout);
                emailL.setErrorEnabled(true);
                TextInputLayout phoneL = (TextInputLayout)findViewById(R.id.txtPhoneLayout);
                phoneL.setErrorEnabled(true);
                TextInputLayout comentL = (TextInputLayout)findViewById(R.id.txtCommentsLayout);
                comentL.setErrorEnabled(true);

                if(name.getText().toString().isEmpty()){
                    nameL.setError("Nombre requerido");
                    btnSend = false;
                } else {
                    nameL.setError(null);
                    nameL.setErrorEnabled(false);
                }

                if(email.getText().toString().isEmpty()){
                    emailL.setError("Email requerido");
                    btnSend = false;
                } else {
                    emailL.setError(null);
                    emailL.setErrorEnabled(false);
                }

                if(phone.getText().toString().isEmpty()){
                    phoneL.setError("Teléfono requerido");
                    btnSend = false;
                } else {
                    phoneL.setError(null);
                    phoneL.setErrorEnabled(false);
                }

                if (comments.getText().toString().isEmpty()){
                    comentL.setError("Comentarios requeridos");
                    btnSend = false;
                } else {
                    comentL.setError(null);
                    comentL.setErrorEnabled(false);
                }

                if(btnSend)
                {
                    // Disables the button before queuing so a double tap cannot post twice; it is
                    // enabled again when the send fails.
                    view.setEnabled(false);
                    RequestQueue queue = MyVolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
                    // Request a string response from the provided URL.
                    Log.d("Mensaje", "URL: https://api.radio-portal.example/contact");
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.radio-portal.example/contact",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The reply must be JSON with a string "result"; a
                                        // non-JSON body or a missing key falls into the catch
                                        // below, which re-enables the button.
                                        JSONObject jsonObject = new JSONObject(response);
                                        String strResultado = jsonObject.getString("result");

                                        // Only the exact string "200" counts as success.
                                        if(strResultado.equals("200")){
                                            String msg = jsonObject.getString("msg");
                                            // A promo_id of "0" means a plain contact message; any
                                            // other value stores params.registro as a row in
                                            // promosRegistradas.
                                            if(!promo_id.equals("0")){
                                                ContentValues data = new ContentValues();
                                                JSONObject params = jsonObject.getJSONObject("params");
                                                data.put("id", params.getString("registro"));
                                                db.insert("promosRegistradas", null, data);
                                            }

                                            Intent i = new Intent(Contact.this, PromoRegistered.class);
                                            Bundle bMsg = new Bundle();
                                            bMsg.putString("msg", msg);
                                            i.putExtras(bMsg);
                                            // Finishing before starting the next screen removes
                                            // the filled form from the back stack, so going back
                                            // from PromoRegistered does not return to it.
                                            finish();
                                            startActivity(i);
                                        } else {
                                            // On a non-success result the server's error text is
                                            // shown, and the screen closes once the snackbar is
                                            // dismissed by Ok, timeout or swipe; the button is not
                                            // re-enabled on this path.
                                            String strError = jsonObject.getString("error");

                                                Snackbar.make(findViewById(R.id.clMain), strError, Snackbar.LENGTH_LONG)
                                                        .setActionTextColor(Color.RED)
                                                        .setAction("Ok", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                            }
                                                        }).setCallback(new Snackbar.Callback() {

                                                    @Override
                                                    public void onDismissed(Snackbar snackbar, int event) {
                                                        super.onDismissed(snackbar, event);
                                                        finish();
                                                    }

                                                }).show();
                                        }
                                    } catch (Exception ex){
                                        // Re-enabled so the user can send again after an
                                        // unreadable reply.
                                        view.setEnabled(true);
                                        Snackbar.make(findViewById(R.id.clMain), "Error al procesar la respuesta del servidor", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failure: the button is re-enabled for a retry.
                            view.setEnabled(true);
                            Snackbar.make(findViewById(R.id.clMain), "No se pudo conectar al servidor.", Snackbar.LENGTH_LONG).show();
                        }
                    })
                    {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("name", name.getText().toString());
                            params.put("email", email.getText().toString());
                            params.put("phone", phone.getText().toString());
                            params.put("comments", comments.getText().toString());
                            params.put("titulo_promo", titulo);
                            params.put("app_name", getResources().getString(R.string.app_name));
                            params.put("portal", "lainvasora945");
                            params.put("dept", getMotivo());
                            params.put("ciudad", getCiudad());
                            params.put("fecha_nacimiento", getFechaRaw(etFechaNacimiento.getText().toString()));
                            params.put("colonia", colony.getText().toString());
                            params.put("registro", promo_id);
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String,String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/x-www-form-urlencoded");
                            return headers;
                        }
                    };

                    // Add the request to the RequestQueue.
                    queue.add(stringRequest);
                }


            }
        });

        // Any failure while reading the package version is ignored, and the label keeps its layout
        // text.
        try{
            TextView txtVersion = (TextView)findViewById(R.id.txtVersion);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            String version = pInfo.versionName;
            txtVersion.setText("Versión " + version);

            txtVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the fifth tap the session token is placed in the comments field and a
                    // credits snackbar is shown, then the count starts over.
                    versionTaps++;
                    if(versionTaps == 5){
                        comments.setText(session.getToken_id());
                        Snackbar.make(v, "Developed By Ana, Luis & Marta", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        versionTaps = 0;
                    }

                }
            });
        } catch (Exception ex){

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the "Contacto" screen each time the activity returns to the foreground.
        session.sendScreenImageName(mTracker, "Contacto");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * motivo and ciudad are held here between the send tap and getParams, which reads them when
     * the request body is built.
     */
    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setCiudad(String ciudad){
        this.ciudad = ciudad;
    }

    public String getCiudad(){
        return ciudad;
    }

    /**
     * Converts "dd/MM/yy" to "yyyy-MM-dd", e.g. "07/03/95" becomes "1995-03-07". The two-digit
     * year is placed in the 100-year window that SimpleDateFormat uses around the present. Text
     * that does not parse, including an empty string, gives "1990-01-01".
     */
    public String getFechaRaw(String strDate){
        try{
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            Date d = df.parse(strDate);

            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return df2.format(d);
        } catch (ParseException ex){
            return "1990-01-01";
        }
    }

}
