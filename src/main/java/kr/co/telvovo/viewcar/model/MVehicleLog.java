package kr.co.telvovo.viewcar.model;

/**
 * What the server needs to mail a vehicle log: the company term (yyyyMMdd), the company, the
 * user and the address to mail it to. addAddr "1" asks for the departure and arrival addresses
 * of each trip in the log; the sender that never sets it sends "0".
 */
public class MVehicleLog {
    private String companyStartDate;
    private String companyEndDate;
    private String companyName;
    private String companyNumber;
    private String userName;
    private String teamName;
    private String teamPosition;
    private String email;
    private String addAddr = "0";

    public String getCompanyStartDate() {
        return companyStartDate;
    }

    public void setCompanyStartDate(String companyStartDate) {
        this.companyStartDate = companyStartDate;
    }

    public String getCompanyEndDate() {
        return companyEndDate;
    }

    public void setCompanyEndDate(String companyEndDate) {
        this.companyEndDate = companyEndDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyNumber() {
        return companyNumber;
    }

    public void setCompanyNumber(String companyNumber) {
        this.companyNumber = companyNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamPosition() {
        return teamPosition;
    }

    public void setTeamPosition(String teamPosition) {
        this.teamPosition = teamPosition;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddAddr() {
        return addAddr;
    }

    public void setAddAddr(String addAddr) {
        this.addAddr = addAddr;
    }
}
