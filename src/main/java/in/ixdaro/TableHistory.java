/*
 * Holds one booking history row as plain strings: table type and number, booking date and time,
 * status and serial number. Each field has a package-private getter and setter with no checks, and
 * unset fields stay null.
 */
package in.ixdaro;

public class TableHistory {

    String ttype, tno, bdate, btime, tstatus, tsno;

    String getTno() {
        return tno;
    }

    void setTno(String tno) {
        this.tno = tno;
    }

    String getTtype() {
        return ttype;
    }

    void setTtype(String ttype) {
        this.ttype = ttype;
    }

    String getBdate() {
        return bdate;
    }

    void setBdate(String bdate) {
        this.bdate = bdate;
    }

    String getBtime() {
        return btime;
    }

    void setBtime(String btime) {
        this.btime = btime;
    }

    String getTsno() {
        return tsno;
    }

    void setTsno(String tsno) {
        this.tsno = tsno;
    }

    String getTstatus() {
        return tstatus;
    }

    void setTstatus(String tstatus) {
        this.tstatus = tstatus;
    }

}
