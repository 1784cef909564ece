/*
 * Holds a category's id, name and image file name as strings, with package-private getters and
 * setters.
 */
package in.ixdaro;

public class Category
{
    String cid,cname,cimage;
    String getCid() {return cid;}
    void setCid(String cid) {this.cid = cid;}
    String getCname() {return cname;}
    void setCname(String cname) {this.cname = cname;}
    String getCimage() {return cimage;}
    void setCimage(String cimage) {this.cimage = cimage;}
}
