/*
 * Holds one bookable room as plain strings. RoomList fills each instance from the server's p2 to
 * p7 fields and puts it into both of its adapter lists. A tap in RoomList copies rid, rnumber,
 * rtype and rdescription into preferences for RoomDetails.
 */
package in.ixdaro;

public class Room {
    /**
     * rsrno is the room's 1-based position in the server array, not its rid. The two charge fields
     * stay text and are never parsed here.
     */
    private String rid,rnumber,rdescription,rtype,rsrno,chargeshalfday,chargesfullday;

    public String getRsrno() {
        return rsrno;
    }

    public void setRsrno(String rsrno) {
        this.rsrno = rsrno;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRnumber() {
        return rnumber;
    }

    public void setRnumber(String rnumber) {
        this.rnumber = rnumber;
    }

    public String getRdescription() {
        return rdescription;
    }

    public void setRdescription(String rdescription) {
        this.rdescription = rdescription;
    }

    public String getRtype() {
        return rtype;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }

    public String getChargeshalfday() {
        return chargeshalfday;
    }

    public void setChargeshalfday(String chargeshalfday) {
        this.chargeshalfday = chargeshalfday;
    }

    public String getChargesfullday() {
        return chargesfullday;
    }

    public void setChargesfullday(String chargesfullday) {
        this.chargesfullday = chargesfullday;
    }
}
