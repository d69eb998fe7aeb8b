/*
 * Immutable record for one promotion: an id, a date_in value, name and description strings, an img
 * value and a URL, all strings set once in the constructor.
 */
package radio.uniradio.com.invasora945;

public class Promo {
    private String sectionInfo_id, date_in, sectionInfo_dc, img, sectionInfo_url, sectionInfo_nm;

    /**
     * The arguments go id, date_in, sectionInfo_nm, sectionInfo_dc, img, url. This puts nm before
     * dc, unlike the field declaration order, so callers that pass values by position must follow
     * this list.
     */
    public Promo(String sectionInfo_id, String date_in, String sectionInfo_nm, String sectionInfo_dc, String img,
                 String sectionInfo_url) {
        this.sectionInfo_id = sectionInfo_id;
        this.date_in       = date_in;
        this.sectionInfo_nm = sectionInfo_nm;
        this.sectionInfo_dc = sectionInfo_dc;
        this.img           = img;
        this.sectionInfo_url = sectionInfo_url;
    }

    public String getSectionInfo_id() { return sectionInfo_id; }
    public String getDate_in()  { return date_in; }
    public String getSectionInfo_dc(){ return sectionInfo_dc; }
    public String getSectionInfo_nm(){ return sectionInfo_nm; }
    public String getImg()          { return img; }
    public String getSectionInfo_url(){ return sectionInfo_url; }
}
