/*
 * Tests the promo flows: the promo tab's list and its refresh, the detail screen opened from the
 * list or by id, where links in the body lead, the offline dialog, and the Contact form. The
 * Contact checks cover validation, server errors, the date and city fields, and the token
 * shortcut. The helpers open PromoDetalle and Contact directly with the extras those screens read,
 * so each can be tested without going through the list.
 */
package radio.uniradio.com.invasora945;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import station.StartApp;
import station.StationServer;

public class PromoTest extends AppTest {

    /**
     * Switches to tab 1 and waits until at least one row is laid out before returning the list.
     */
    RecyclerView promos(MainActivity main) throws Exception {
        tab(main, 1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.RecView1);
        StartApp.loopUntil(() -> list.getChildCount() > 0);
        return list;
    }

    PromoDetalle open(String promoId) throws Exception {
        Intent intent = new Intent(app, PromoDetalle.class).putExtra("promo_id", promoId);
        // setup runs the whole create-to-resume sequence, so the screen starts loading as soon as
        // it returns.
        return Robolectric.buildActivity(PromoDetalle.class, intent).setup().get();
    }

    static CharSequence title(PromoDetalle detail) {
        return ((CollapsingToolbarLayout) detail.findViewById(R.id.ctlLayout)).getTitle();
    }

    static boolean link(PromoDetalle detail, String url) {
        WebView body = (WebView) detail.findViewById(R.id.wvBody);
        // Calls the body WebView's client as a tapped link would; true means the screen handled
        // the URL itself instead of loading it.
        WebViewClient client = shadowOf(body).getWebViewClient();
        return client.shouldOverrideUrlLoading(body, url);
    }

    Contact contact(String titulo, String promoId) {
        Intent intent = new Intent(app, Contact.class).putExtra("titulo", titulo).putExtra("promo_id", promoId);
        return Robolectric.buildActivity(Contact.class, intent).setup().get();
    }

    static void type(Contact contact, int id, String text) {
        ((TextView) contact.findViewById(id)).setText(text);
    }

    @Test
    public void listsThePromosAndOpensOne() throws Exception {
        MainActivity main = main();
        RecyclerView list = promos(main);
        // The default data has two promos. After removing index 1 and pulling the promo tab's own
        // refresh layout, the adapter must shrink to one.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Una cena para dos en el restaurante del mes", ((TextView) list.getChildAt(1).findViewById(R.id.tituloPromo)).getText().toString());

        station(data -> data.optJSONArray("promociones").remove(1));
        pull(main, R.id.swipeContainerp);
        StartApp.loopUntil(() -> list.getAdapter().getItemCount() == 1);

        list.getChildAt(0).performClick();
        PromoDetalle detail = StartApp.next(PromoDetalle.class);
        assertEquals("Boletos para el concierto", title(detail));
        assertEquals("http://api.radiostream.example/img/promo1.png", imageUrl(detail, R.id.aImg));
        // The body URL is built from the promo id, here 123.
        assertEquals("http://api.uniradioserver.com/streaming/promociones/detalle/lainvasora945/123/ui",
                shadowOf((WebView) detail.findViewById(R.id.wvBody)).getLastLoadedUrl());
    }

    @Test
    public void withoutPromosTheTabSaysSo() throws Exception {
        // With no promociones key at all, the tab shows its message view and hides the list.
        station(data -> data.remove("promociones"));
        MainActivity main = main();
        tab(main, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sectionInfo_msj).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.RecView1).getVisibility());
    }

    @Test
    public void promoOpenedByIdIsFetchedAndShared() throws Exception {
        main();
        PromoDetalle detail = open("124");
        // Opened by id alone, the screen gets its title from a fetch, so the test waits for it.
        StartApp.loopUntil(() -> "Cena para dos".equals(title(detail)));
        detail.findViewById(R.id.fabShare).performClick();
        // Share goes through a chooser; the real share intent is the chooser's EXTRA_INTENT, whose
        // text is "title : link" with the link ending in the promo id.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cena para dos : http://www.radioejemplo.example/x/secciones/y/124", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bodyLinksGoWhereTheyName() throws Exception {
        main();
        PromoDetalle detail = open("123");
        StartApp.loopUntil(() -> title(detail) != null);
        // A mailto link is handled by the screen and opens a chooser.
        assertTrue(link(detail, "mailto:promos@radioejemplo.example"));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        // The Twitter and Facebook share links open as ACTION_VIEW; other web links open in
        // Browser with a back-to-promo title.
        link(detail, "https://twitter.com/intent/tweet?text=hola");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        link(detail, "https://www.facebook.com/sharer/sharer.php?u=x");
        assertEquals("www.facebook.com", started().getData().getHost());
        link(detail, "http://www.radioejemplo.example/bases");
        Browser browser = StartApp.next(Browser.class);
        assertEquals("Regresar a la promoción", browser.getSupportActionBar().getTitle());
        // The test has no app for whatsapp: links, so the screen answers with a snackbar instead.
        link(detail, "whatsapp://send?text=hola");
        assertEquals("Whatsapp no disponible", snackbar(detail));

        link(detail, "ui://contact");
        Contact contact = StartApp.next(Contact.class);
        assertEquals("123", contact.getIntent().getStringExtra("promo_id"));
        assertTrue(detail.isFinishing());

        ContentValues registered = new ContentValues();
        registered.put("id", "124");
        // Putting the id into promosRegistradas marks promo 124 as registered, so its contact link
        // shows a snackbar instead of opening the form.
        Session.getInstance(app).getDatabaseInstance().insert("promosRegistradas", null, registered);
        PromoDetalle again = open("124");
        StartApp.loopUntil(() -> title(again) != null);
        link(again, "ui://contact");
        assertEquals("Tus datos ya han sido registrados", snackbar(again));
    }

    @Test
    public void offlinePromoSaysSo() throws Exception {
        main();
        // A null active network counts as offline; the reset clears earlier dialogs so
        // dialogMessage waits for the new one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        open("124");
        assertEquals("No hay conexión a internet.", dialogMessage());
    }

    @Test
    public void promoRegistrationIsSentAndStored() throws Exception {
        main();
        // With setPromo(true), Contact hides txtDept and prefills the comments with the promo
        // title.
        Session.getInstance(app).setPromo(true);
        Contact contact = contact("Cena para dos", "124");
        assertEquals(View.GONE, contact.findViewById(R.id.txtDept).getVisibility());
        assertEquals("Quiero participar en la promo: Cena para dos", text(contact, R.id.txtComments));

        contact.findViewById(R.id.ibCalendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March: the field shows 05/03/91, and
        // getFechaRaw turns that into 1991-03-05.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birth = (TextView) contact.findViewById(R.id.etFechaNacimiento);
        StartApp.loopUntil(() -> birth.getText().toString().equals("05/03/91"));
        assertEquals("1991-03-05", contact.getFechaRaw("05/03/91"));
        ((Spinner) contact.findViewById(R.id.spnCiudad)).setSelection(2);

        type(contact, R.id.txtName, "Marta");
        type(contact, R.id.txtEmail, "marta@example.com");
        type(contact, R.id.txtPhone, "6641234567");
        contact.findViewById(R.id.fabSend).performClick();
        // The spinner's index 2 is read back as the chosen city name.
        assertEquals("Tecate", contact.getCiudad());
        PromoRegistered done = StartApp.next(PromoRegistered.class);
        assertEquals("Gracias Marta, recibimos tus datos.", text(done, R.id.tv2));
        // Sending stores the promo id in promosRegistradas, the same table the detail screen
        // checks before opening the form again.
        assertTrue(Session.getInstance(app).getDatabaseInstance().rawQuery("SELECT * FROM promosRegistradas WHERE id = ?", new String[]{"124"}).moveToFirst());
        done.findViewById(R.id.boton).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void contactFlagsEmptyFieldsAndShowsTheServersError() throws Exception {
        main();
        Contact contact = contact("", "0");
        // With promo id "0", the city spinner is hidden.
        assertEquals(View.GONE, contact.findViewById(R.id.spnCiudad).getVisibility());
        View send = contact.findViewById(R.id.fabSend);
        type(contact, R.id.txtName, "Luis");
        // Only the empty fields get an error and nothing is sent, so the button stays enabled.
        send.performClick();
        assertEquals(null, ((TextInputLayout) contact.findViewById(R.id.txtNameLayout)).getError());
        assertEquals("Email requerido", ((TextInputLayout) contact.findViewById(R.id.txtEmailLayout)).getError());
        assertEquals("Comentarios requeridos", ((TextInputLayout) contact.findViewById(R.id.txtCommentsLayout)).getError());
        assertTrue(send.isEnabled());

        type(contact, R.id.txtEmail, "luis@example.com");
        // A phone of only spaces still lets the request go out, and the button is disabled while
        // the request is pending. The server's reply names the missing field, and the snackbar
        // shows it.
        type(contact, R.id.txtPhone, "   ");
        type(contact, R.id.txtComments, "Saludos");
        send.performClick();
        assertFalse(send.isEnabled());
        assertEquals("Faltan datos: phone", snackbar(contact));
        // With promo id "0", the reason sent is "Cabina".
        assertEquals("Cabina", contact.getMotivo());

        // With the server down, the connection error is shown and the button is enabled again so
        // the user can retry.
        StationServer.stop();
        Contact offline = contact("", "0");
        type(offline, R.id.txtName, "Luis");
        type(offline, R.id.txtEmail, "luis@example.com");
        type(offline, R.id.txtPhone, "6641234567");
        type(offline, R.id.txtComments, "Saludos");
        offline.findViewById(R.id.fabSend).performClick();
        assertEquals("No se pudo conectar al servidor.", snackbar(offline));
        assertTrue(offline.findViewById(R.id.fabSend).isEnabled());
    }

    @Test
    public void fiveTapsOnTheVersionPutTheTokenInTheComments() throws Exception {
        main();
        Session.getInstance(app).setToken_id("token-945");
        Contact contact = contact("", "0");
        View version = contact.findViewById(R.id.txtVersion);
        assertEquals("Versión 1.0", text(contact, R.id.txtVersion));
        // Five taps on the version label replace the comments with the token id held in Session.
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        assertEquals("token-945", text(contact, R.id.txtComments));
    }
}
