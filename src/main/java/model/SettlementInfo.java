/*
 * Settlement record for one order, built fluently. Every setter stores its argument and returns
 * the same instance, so a record can be filled in one chain such as new
 * SettlementInfo().setListId(id).setPayMoney(m). There is no constructor, so strings start null,
 * ints at 0 and floats at 0. It does not implement Serializable, unlike Kaidan and
 * OutSalelistInfo.
 */
package model;

/**
 * 结算信息
 */
public class SettlementInfo {

    private String listId;//id
    private String listTie;//订单主键
    private String comNo;//客户或供应商
    private String depNo;//仓库id
    /**
     * Separate warehouse id for returns; it is independent of depNo and stays null unless set.
     */
    private String tuiDepNo;//退货仓库id
    private String userName;//营业员编号
    /**
     * A fresh object therefore reads as status 0; set the status explicitly when any other state
     * is meant.
     */
    private int orderStatus;//订单状态：0-保存 1-并单 2-提交 3-审核通过 4-拒绝审核
    private String verifyNo;//审核人
    private String verifyTime;//审核时间
    /**
     * billType, payType and supplyMode are plain int codes; no value table appears here, so any
     * int is accepted.
     */
    private int billType;//单据类型
    private int payType;//付款方式
    /**
     * Amounts are floats; nothing here relates payMoney to yhMoney or checks either against an
     * order total.
     */
    private float payMoney;//付款金额
    private float yhMoney;//下次付
    private String payNote;//收款备注
    private int supplyMode;//配货方式
    /**
     * These delivery strings mirror similar fields in SendType and Kaidan (there the phone is
     * linkphone rather than linkTel), but nothing here copies values between them.
     */
    private String wuliuNo;//物流编号
    private String address;//送货地址
    private String linkName;//联系人
    private String linkTel;//联系电话
    private String note;//备注

    public String getListId() {
        return listId;
    }

    /**
     * Setter pattern repeated below: assign, then return this. The SettlementInfo return type is
     * what lets a chain continue.
     */
    public SettlementInfo setListId(String listId) {
        this.listId = listId;
        return this;
    }

    public String getListTie() {
        return listTie;
    }

    public SettlementInfo setListTie(String listTie) {
        this.listTie = listTie;
        return this;
    }

    public String getComNo() {
        return comNo;
    }

    public SettlementInfo setComNo(String comNo) {
        this.comNo = comNo;
        return this;
    }

    public String getDepNo() {
        return depNo;
    }

    public SettlementInfo setDepNo(String depNo) {
        this.depNo = depNo;
        return this;
    }

    public String getTuiDepNo() {
        return tuiDepNo;
    }

    public SettlementInfo setTuiDepNo(String tuiDepNo) {
        this.tuiDepNo = tuiDepNo;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public SettlementInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public SettlementInfo setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
        return this;
    }

    public String getVerifyNo() {
        return verifyNo;
    }

    public SettlementInfo setVerifyNo(String verifyNo) {
        this.verifyNo = verifyNo;
        return this;
    }

    public String getVerifyTime() {
        return verifyTime;
    }

    public SettlementInfo setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
        return this;
    }

    public int getBillType() {
        return billType;
    }

    public SettlementInfo setBillType(int billType) {
        this.billType = billType;
        return this;
    }

    public int getPayType() {
        return payType;
    }

    public SettlementInfo setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public SettlementInfo setPayMoney(float payMoney) {
        this.payMoney = payMoney;
        return this;
    }

    public float getYhMoney() {
        return yhMoney;
    }

    public SettlementInfo setYhMoney(float yhMoney) {
        this.yhMoney = yhMoney;
        return this;
    }

    public String getPayNote() {
        return payNote;
    }

    public SettlementInfo setPayNote(String payNote) {
        this.payNote = payNote;
        return this;
    }

    public int getSupplyMode() {
        return supplyMode;
    }

    public SettlementInfo setSupplyMode(int supplyMode) {
        this.supplyMode = supplyMode;
        return this;
    }

    public String getWuliuNo() {
        return wuliuNo;
    }

    public SettlementInfo setWuliuNo(String wuliuNo) {
        this.wuliuNo = wuliuNo;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public SettlementInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getLinkName() {
        return linkName;
    }

    public SettlementInfo setLinkName(String linkName) {
        this.linkName = linkName;
        return this;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public SettlementInfo setLinkTel(String linkTel) {
        this.linkTel = linkTel;
        return this;
    }

    public String getNote() {
        return note;
    }

    public SettlementInfo setNote(String note) {
        this.note = note;
        return this;
    }
}
