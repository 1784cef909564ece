/*
 * Holds one banquet record as six string fields (id, number, description, type, half-day and
 * full-day charges), with a public getter and setter for each. Every field stays null until it is
 * set. The charges are text, so any arithmetic on them needs parsing first.
 */
package in.ixdaro;

public class Banquet {
    private String bid,bnumber,bdescription,btype,chargeshalfday,chargesfullday;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBnumber() {
        return bnumber;
    }

    public void setBnumber(String bnumber) {
        this.bnumber = bnumber;
    }

    public String getBdescription() {
        return bdescription;
    }

    public void setBdescription(String bdescription) {
        this.bdescription = bdescription;
    }

    public String getBtype() {
        return btype;
    }

    public void setBtype(String btype) {
        this.btype = btype;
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
