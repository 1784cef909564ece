/*
 * Plain holder for one notification's display text (nname) and id, both strings, filled by
 * NotificationList.
 */
package in.ixdaro;

public class Notification {
    String nname;
    String nid;

    String getNid(){
        return nid;
    }

    void setNid(String nid){
        this.nid=nid;
    }
    String getNname(){
        return nname;
    }

    void setNname(String nname){
        this.nname=nname;
    }

}
