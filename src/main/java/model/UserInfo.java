/*
 * Plain mutable holder for one user's details: several com* and link* fields, a shipping number, a
 * depot number, a WeChat id and an address, all kept as strings. The com*, link* and shipingNo
 * setters return this, so they can be chained; setDepNo, setUserAddress and setWeChat return void
 * and end a chain.
 */
package model;

public class UserInfo {
    private String comNo;
    private String comName;
    private String comFullName;
    private String comPhone;
    private String linkName;
    /**
     * Starts as an empty string, as do weChat and userAddress; every other field stays null until
     * its setter is called.
     */
    private String linkPhone = "";
    private String shipingNo;
    private String depNo;
    private String weChat = "";

    public String getDepNo() {
        return depNo;
    }

    public void setDepNo(String depNo) {
        this.depNo = depNo;
    }

    private String userAddress = "";

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }


    public String getComNo() {
        return comNo;
    }

    /**
     * Returns this so a new object can be filled in one expression, such as new
     * UserInfo().setComNo(a).setComName(b).
     */
    public UserInfo setComNo(String comNo) {
        this.comNo = comNo;
        return this;
    }

    public String getComName() {
        return comName;
    }

    public UserInfo setComName(String comName) {
        this.comName = comName;
        return this;
    }

    public String getComFullName() {
        return comFullName;
    }

    public UserInfo setComFullName(String comFullName) {
        this.comFullName = comFullName;
        return this;
    }

    public String getComPhone() {
        return comPhone;
    }

    public UserInfo setComPhone(String comPhone) {
        this.comPhone = comPhone;
        return this;
    }

    public String getLinkName() {
        return linkName;
    }

    public UserInfo setLinkName(String linkName) {
        this.linkName = linkName;
        return this;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public UserInfo setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
        return this;
    }

    public String getShipingNo() {
        return shipingNo;
    }

    public UserInfo setShipingNo(String shipingNo) {
        this.shipingNo = shipingNo;
        return this;
    }

    public String getWeChat() {
        return weChat;
    }

    /**
     * Returns void, unlike the chaining setters, so it has to be called as a separate statement.
     */
    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }
}
