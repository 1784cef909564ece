/*
 * Holds one table row of the booking list as plain strings, filled through setters from a server
 * entry and read back through getters, with no checks; unset fields stay null.
 */
package in.ixdaro;

public class TableList {

    String tno, ttype, tid, tdesc, tsno;

    String getTid() {
        return tid;
    }

    void setTid(String tid) {
        this.tid = tid;
    }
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

    String getTdesc() {
        return tdesc;
    }

    void setTdesc(String tdesc) {
        this.tdesc = tdesc;
    }

    String getTsno() {
        return tsno;
    }

    void setTsno(String tsno) {
        this.tsno = tsno;
    }
}
