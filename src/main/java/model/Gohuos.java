/*
 * Plain record for one customer with contact details, price level and default shipper. Getters and
 * setters store values unchanged with no checks.
 */
package model;

public class Gohuos {
    String cCNo;// 客户编号
    String cCName;// 客户简称
    String cCFullName;// 客户全称
    String cCTel;// 客户电话
    /**
     * Any int is accepted; an unset record reads 0, which the field note maps to retail.
     */
    int cPriceLevel;// 级别（0零售 1批发）
    String cLinkMan;// 联系人
    String cLinkTel;// 联系人手机
    /**
     * Stored as a number only; no shipper name is kept alongside it.
     */
    String cShipingNo;// 默认发货员

    public int getcPriceLevel() {
        return cPriceLevel;
    }

    public void setcPriceLevel(int cPriceLevel) {
        this.cPriceLevel = cPriceLevel;
    }

    public String getcCNo() {
        return cCNo;
    }

    public void setcCNo(String cCNo) {
        this.cCNo = cCNo;
    }

    public String getcCName() {
        return cCName;
    }

    public void setcCName(String cCName) {
        this.cCName = cCName;
    }

    public String getcCFullName() {
        return cCFullName;
    }

    public void setcCFullName(String cCFullName) {
        this.cCFullName = cCFullName;
    }

    public String getcCTel() {
        return cCTel;
    }

    public void setcCTel(String cCTel) {
        this.cCTel = cCTel;
    }

    public String getcLinkMan() {
        return cLinkMan;
    }

    public void setcLinkMan(String cLinkMan) {
        this.cLinkMan = cLinkMan;
    }

    public String getcLinkTel() {
        return cLinkTel;
    }

    public void setcLinkTel(String cLinkTel) {
        this.cLinkTel = cLinkTel;
    }

    public String getcShipingNo() {
        return cShipingNo;
    }

    public void setcShipingNo(String cShipingNo) {
        this.cShipingNo = cShipingNo;
    }

}
