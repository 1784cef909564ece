/*
 * Plain holder for one offer as Offers parses it: id, name, course, price, new price, image and a
 * veg/non-veg value. All of them are kept as strings exactly as the server sent them, with no
 * parsing or checks.
 */
package in.ixdaro;

public class Offer {
    String iname;
    String icourse;
    String iprice;
    String iid;
    String iimage;
    String ivegnaonveg;

    String getIid(){
        return iid;
    }
    void setIid(String iid){
        this.iid=iid;
    }
    String getIname(){
        return iname;
    }
    void setIname(String iname){
        this.iname=iname;
    }
    String getIcourse(){
        return icourse;
    }
    void setIcourse(String icourse){
        this.icourse=icourse;
    }
    String getIprice(){
        return iprice;
    }
    void setIprice(String iprice){
        this.iprice=iprice;
    }
    String getIimage(){
        return iimage;
    }
    void setIimage(String iimage){
        this.iimage=iimage;
    }
    String getIvegnaonveg(){
        return ivegnaonveg;
    }
    void setIvegnaonveg(String ivegnaonveg){
        this.ivegnaonveg=ivegnaonveg;
    }
    String getInewprice(){
        return inewprice;
    }
    void setInewprice(String inewprice){
        this.inewprice=inewprice;
    }
    /**
     * Declared after its accessors; field order has no effect in Java.
     */
    String inewprice;
}
