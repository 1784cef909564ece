/*
 * Plain holder for one booking history entry: six String fields (bno, btype, bdate, btime, bsno
 * and bstatus), each with an unchecked package-private getter and setter and null until set.
 */
package in.ixdaro;

public class BHistory {

    String bno,btype,bdate,btime,bsno,bstatus;

    String getBno(){
        return bno;
    }
    void setBno(String bno){
        this.bno=bno;
    }

    String getBtype(){
        return btype;
    }
    void setBtype(String btype){
        this.btype=btype;
    }

    String getBdate(){
        return bdate;
    }
    void setBdate(String bdate){
        this.bdate=bdate;
    }

    String getBtime(){
        return btime;
    }
    void setBtime(String btime){
        this.btime=btime;
    }

    String getBsno(){
        return bsno;
    }
    void setBsno(String bsno){
        this.bsno=bsno;
    }

    String getBstatus(){
        return bstatus;
    }
    void setBstatus(String bstatus){
        this.bstatus=bstatus;
    }

}
