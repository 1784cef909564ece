/*
 * Holds a branch's id, name and detail text as package-private strings with plain getters and
 * setters.
 */
package in.ixdaro;

public class Branch
{
    String bdetail,bid,bname;
    String getBid() {return bid;}
    void setBid(String bid) {this.bid = bid;}
    String getBname() {return bname;}
    void setBname(String bname) {
        this.bname = bname;
    }
    String getBdetail() {return bdetail;}
    void setBdetail(String bdetail) {this.bdetail = bdetail;}
}
