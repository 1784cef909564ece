/*
 * Adds one text field, btitle, to what BHistory holds.
 */
package in.ixdaro;

public class MenuHistory extends BHistory {

    String btitle;

    String getBtitle(){
        return btitle;
    }
    void setBtitle(String btitle){
        this.btitle=btitle;
    }

}
