/*
 * Holds the station's settings as plain fields. The scalars (stream URL, phone, slogan and others)
 * are strings. promociones and locutores are kept as raw JSON arrays, and alaire, appBottom and
 * appSplash as raw JSON objects. Nothing is parsed or checked here, and any field that has not
 * been set stays null.
 */
package radio.uniradio.com.invasora945;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The station's data as SplashScreen reads it from the server and keeps it in Session.
 */
public class Estacion {
    private String stream, programacion, phone, urlshare, version, whatsapp, slogan;
    private JSONArray promociones, locutores;
    private JSONObject alaire, appBottom, appSplash;

    /**
     * BackgroundAudio hands this URL straight to MediaPlayer.setDataSource.
     */
    public String getStream() { return stream; }
    public void setStream(String stream) { this.stream = stream; }

    public JSONArray getPromociones() { return promociones; }
    public void setPromociones(JSONArray promociones) { this.promociones = promociones; }

    public JSONArray getLocutores() { return locutores; }
    public void setLocutores(JSONArray locutores) { this.locutores = locutores; }

    /**
     * A refresh replaces the whole object; MainActivityTest compares it by identity to tell that a
     * new reply was stored.
     */
    public JSONObject getAlaire() { return alaire; }
    public void setAlaire(JSONObject alaire) { this.alaire = alaire; }

    public String getProgramacion() { return programacion; }
    public void setProgramacion(String programacion) { this.programacion = programacion; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getSlogan() { return slogan; }
    public void setSlogan(String slogan) { this.slogan = slogan; }

    public JSONObject getAppBottom() { return appBottom; }
    public void setAppBottom(JSONObject appBottom) { this.appBottom = appBottom; }

    public void setAppSplash(JSONObject appSplash) { this.appSplash = appSplash; }
    public void setUrlshare(String urlshare) { this.urlshare = urlshare; }
    public void setVersion(String version) { this.version = version; }
    public void setWhatsapp(String whatsapp) { this.whatsapp = whatsapp; }
}
