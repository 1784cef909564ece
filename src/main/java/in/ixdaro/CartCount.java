/*
 * Holds one cart row: an int row id plus string fields for item id, quantity, price, amount, name,
 * image and remarks, each with a getter and setter.
 */
package in.ixdaro;

public class CartCount
{
    int id;
    String iid;
    /**
     * Quantity and price are kept as text; Cart parses them with Integer.parseInt, so they must
     * hold whole numbers.
     */
    String qty;
    String price;
    String amount;
    String name;
    String image;
    String remarks;

    CartCount(){}
    /**
     * Leaves id at 0; the eight-argument form below also sets it.
     */
    CartCount(String iid,String qty,String price,String amount,String name,String image,String remarks)
    {
        this.iid=iid;
        this.qty=qty;
        this.price=price;
        this.amount=amount;
        this.name=name;
        this.image=image;
        this.remarks=remarks;
    }
    CartCount(int id,String iid,String qty,String price,String amount,String name,String image,String remarks)
    {
        this.id=id;
        this.iid=iid;
        this.qty=qty;
        this.price=price;
        this.amount=amount;
        this.name=name;
        this.image=image;
        this.remarks=remarks;
    }
    void setiid(String iid){this.iid=iid;}
    void setqty(String qty){this.qty=qty;}
    void setprice(String price){this.price=price;}
    void setamount(String amount){this.amount=amount;}
    void setid(int id){this.id=id;}
    void setname(String name) {this.name=name;}
    void setimage(String image) {this.image = image;}
    int getid() {return id;}
    String getiid(){return iid;}
    String getqty(){return qty;}
    String getprice(){return price;}
    String getamount(){return amount;}
    String getname(){return name;}
    String getimage(){return image;}
    String getRemarks() {return remarks;}
    void setRemarks(String remarks){this.remarks=remarks;}
}
