/*
 * Carries one notification: an int id plus nid, nmessage and ndate strings. These are filled
 * either by the four-argument constructor or by the empty one and the setters, which accept any
 * value including null.
 */
package in.ixdaro;

public class Noti {
    int id;
    String nid;
    String nmessage;
    String ndate;

    Noti(){}
    Noti(int id,String nid,String nmessage,String ndate)
    {
        this.id=id;
        this.nid=nid;
        this.nmessage=nmessage;
        this.ndate=ndate;
    }
    int getId(){
        return id;
    }
    void setId(int id){
        this.id=id;
    }
    String getNid(){
        return nid;
    }
    void setNid(String nid){
        this.nid=nid;
    }
    String getNmessage(){
        return nmessage;
    }
    void setNmessage(String nmessage){
        this.nmessage=nmessage;
    }
    String getNdate(){
        return ndate;
    }
    void setNdate(String ndate){
        this.ndate=ndate;
    }
}
