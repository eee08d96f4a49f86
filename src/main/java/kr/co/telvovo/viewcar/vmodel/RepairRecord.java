package kr.co.telvovo.viewcar.vmodel;

/**
 * One repair record of a vehicle as the server lists it: when, what kind of repair, and the total
 * paid. payTot is decimal-integer text.
 */
public class RepairRecord {
    private String regDate;
    private String category;
    private String payTot;

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPayTot() {
        return payTot;
    }

    public void setPayTot(String payTot) {
        this.payTot = payTot;
    }
}
