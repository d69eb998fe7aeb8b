/*
 * Immutable record for one announcer: an img value and three sectionInfo strings, set once in the
 * constructor and only read afterwards.
 */
package radio.uniradio.com.invasora945;

public class Locutor {
    private String img, sectionInfo_dc, sectionInfo_nm, sectionInfo_tx;

    public Locutor(String img, String sectionInfo_dc, String sectionInfo_nm, String sectionInfo_tx){
        this.img = img;
        this.sectionInfo_dc = sectionInfo_dc;
        this.sectionInfo_nm = sectionInfo_nm;
        this.sectionInfo_tx = sectionInfo_tx;
    }

    public String getImg(){ return  img; }
    public String getSectionInfo_dc(){ return sectionInfo_dc; }
    public String getSectionInfo_nm() { return sectionInfo_nm; }
    public String getSectionInfo_tx(){ return sectionInfo_tx; }
}
