/*
 * Holder of seven String values, each with a package-private getter and setter that store or
 * return the field unchanged.
 */
package in.ixdaro;

public class HistoryDetail {

    String ihid, ihname, ihimage, ihqty, ihamt, ihprice, ihvegnaonveg;

    /**
     * Accessor names use the prefix HI while the fields begin with ih, so getHIid reads ihid.
     */
    String getHIid() {
        return ihid;
    }

    void setHIid(String ihid) {
        this.ihid = ihid;
    }

    String getHIname() {
        return ihname;
    }

    void setHIname(String ihname) {
        this.ihname = ihname;
    }

    String getHIprice() {
        return ihprice;
    }

    void setHIprice(String ihprice) {
        this.ihprice = ihprice;
    }

    String getHIimage() {
        return ihimage;
    }

    void setHIimage(String ihimage) {
        this.ihimage = ihimage;
    }

    String getHIqty() {
        return ihqty;
    }

    void setHIqty(String ihqty) {
        this.ihqty = ihqty;
    }

    String getHIamt() {
        return ihamt;
    }

    void setHIamt(String ihamt) {
        this.ihamt = ihamt;
    }

    String getHIvegnaonveg() {
        return ihvegnaonveg;
    }

    void setHIvegnaonveg(String ihvegnaonveg) {
        this.ihvegnaonveg = ihvegnaonveg;
    }


}
