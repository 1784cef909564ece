/*
 * Package-private holder of six strings: rno, rtype, rdate, rtime, rsno and rstatus, each with a
 * getter and setter. The accessors have no modifier, so only code in the in.ixdaro package can
 * call them.
 */
package in.ixdaro;

public class RoomHistory {
    String rno,rtype,rdate,rtime,rsno,rstatus;

    String getRno() {
        return rno;
    }

    void setRno(String rno) {
        this.rno = rno;
    }

    String getRtype() {
        return rtype;
    }

    void setRtype(String rtype) {
        this.rtype = rtype;
    }

    String getRdate() {
        return rdate;
    }

    void setRdate(String rdate) {
        this.rdate = rdate;
    }

    String getRtime() {
        return rtime;
    }

    void setRtime(String rtime) {
        this.rtime = rtime;
    }

    String getRsno() {
        return rsno;
    }

    void setRsno(String rsno) {
        this.rsno = rsno;
    }

    String getRstatus() {
        return rstatus;
    }

    void setRstatus(String rstatus) {
        this.rstatus = rstatus;
    }
}
