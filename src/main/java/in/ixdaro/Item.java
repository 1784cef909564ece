/*
 * Holder of eight String values with package-private getters and setters; ItemList's fetch builds
 * one for each accepted JSON entry and sets seven of them, leaving iremarks null.
 */
package in.ixdaro;

public class Item {

    /**
     * Package-private, so code in the same package can reach these fields without the accessors.
     */
    String iid, iname, iprice, iimage, ivegnaonveg, iremarks, icourse,idesc;

    String getIid() {
        return iid;
    }

    void setIid(String iid) {
        this.iid = iid;
    }

    String getIname() {
        return iname;
    }

    void setIname(String iname) {
        this.iname = iname;
    }

    String getIcourse() {
        return icourse;
    }

    void setIcourse(String icourse) {
        this.icourse = icourse;
    }

    String getIprice() {
        return iprice;
    }

    void setIprice(String iprice) {
        this.iprice = iprice;
    }

    String getIimage() {
        return iimage;
    }

    void setIimage(String iimage) {
        this.iimage = iimage;
    }

    String getIvegnaonveg() {
        return ivegnaonveg;
    }

    void setIvegnaonveg(String ivegnaonveg) {
        this.ivegnaonveg = ivegnaonveg;
    }

    String getIremarks() {
        return iremarks;
    }

    void setIremarks(String iremarks) {
        this.iremarks = iremarks;
    }
    String getIdesc() {
        return idesc;
    }

    void setIdesc(String idesc) {
        this.idesc = idesc;
    }

}
