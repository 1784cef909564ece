/*
 * Holds one catering menu as plain strings. Each field is read and written through its own getter
 * and setter with no checks, so null or empty values pass through unchanged.
 */
package in.ixdaro;

public class Menu {
    /**
     * minprice and maxprice stay text, so any number formatting or comparison is left to the code
     * that reads them.
     */
    private String mid,mtitle,mtype,minprice,maxprice,mdescription,mpdf;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMtitle() {
        return mtitle;
    }

    public void setMtitle(String mtitle) {
        this.mtitle = mtitle;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getMinprice() {
        return minprice;
    }

    public void setMinprice(String minprice) {
        this.minprice = minprice;
    }

    public String getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(String maxprice) {
        this.maxprice = maxprice;
    }

    public String getMdescription() {
        return mdescription;
    }

    public void setMdescription(String mdescription) {
        this.mdescription = mdescription;
    }

    public String getMpdf() {
        return mpdf;
    }

    public void setMpdf(String mpdf) {
        this.mpdf = mpdf;
    }
}
