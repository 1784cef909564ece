/*
 * Plain holder of eleven String values, each with a package-private getter and setter; no accessor
 * checks or converts its value, and fields that were never set stay null.
 */
package in.ixdaro;

public class History {

    /**
     * Declared without an access modifier, so other code in the same package can read and write
     * these fields directly, bypassing the setters.
     */
    String oid, osno, odate, oqty, oamt, omode, ostatus, dcharge, dtime, dbname, dbnumber;

    String getOid() {
        return oid;
    }

    void setOid(String oid) {
        this.oid = oid;
    }

    String getOsno() {
        return osno;
    }

    void setOsno(String osno) {
        this.osno = osno;
    }

    String getOdate() {
        return odate;
    }

    void setOdate(String odate) {
        this.odate = odate;
    }

    String getOqty() {
        return oqty;
    }

    void setOqty(String oqty) {
        this.oqty = oqty;
    }

    String getOamt() {
        return oamt;
    }

    void setOamt(String oamt) {
        this.oamt = oamt;
    }

    String getOmode() {
        return omode;
    }

    void setOmode(String omode) {
        this.omode = omode;
    }

    String getOstatus() {
        return ostatus;
    }

    void setOstatus(String ostatus) {
        this.ostatus = ostatus;
    }

    String getDcharge() {
        return dcharge;
    }

    void setDcharge(String dcharge) {
        this.dcharge = dcharge;
    }

    String getDtime() {
        return dtime;
    }

    void setDtime(String dtime) {
        this.dtime = dtime;
    }

    String getDbname() {
        return dbname;
    }

    void setDbname(String dbname) {
        this.dbname = dbname;
    }

    String getDbnumber() {
        return dbnumber;
    }

    void setDbnumber(String dbnumber) {
        this.dbnumber = dbnumber;
    }


}
