/*
 * Plain data record for one transfer document between two depots, with package-private fields and
 * getter/setter pairs. It does no validation, conversion or derived calculation: every setter
 * stores its value unchanged. Ids, names and dates are all kept as Strings, while status and the
 * two counts are ints that default to 0 when never set.
 */
package model;

public class Dbxq {
    /**
     * Document number kept as a String, so leading zeros or letters are preserved.
     */
    String cNo;// 单号编号
    /**
     * Dates here and in cVerifyDt are never parsed, so they keep whatever format the setter
     * receives.
     */
    String cOrderDt;// 申请日期
    /**
     * Each depot and each person is held as a separate number and name; setting one never updates
     * the other, so callers must keep both in step.
     */
    String cOutDepotNo;// 调出仓库编号
    String cOutDepotName;// 调出仓库名称
    String cInDepotNo;// 调入仓库编号
    String cInDepotName;// 调入仓库名称
    String cMkUserNo;// 申请人编号
    String cMkUserName;// 申请人名称
    String cVerifyNo;// 审核人编号
    String cVerifyName;// 审核人名称
    String cVerifyDt;// 审核日期
    String cDeliveryNo;// 提货员编号
    String cDeliveryName;// 提货员名称
    String cInspectionNo;// 验收人编号
    String cInspectionName;// 验收人名称
    /**
     * Stored as a String id; nothing here checks it against known types.
     */
    String cApplyId;// 申请类型id
    /**
     * Plain int with no range check; an unset record reads as status 0.
     */
    int cOrderStatus;// 单据状态
    /**
     * cCallNum and cTotalNum are independent values; neither is computed from the other.
     */
    int cCallNum;// 调货款数
    int cTotalNum;// 总数量

    public int getcCallNum() {
        return cCallNum;
    }

    public void setcCallNum(int cCallNum) {
        this.cCallNum = cCallNum;
    }

    public String getcNo() {
        return cNo;
    }

    public void setcNo(String cNo) {
        this.cNo = cNo;
    }

    public String getcOrderDt() {
        return cOrderDt;
    }

    public void setcOrderDt(String cOrderDt) {
        this.cOrderDt = cOrderDt;
    }

    public String getcOutDepotNo() {
        return cOutDepotNo;
    }

    public void setcOutDepotNo(String cOutDepotNo) {
        this.cOutDepotNo = cOutDepotNo;
    }

    public String getcOutDepotName() {
        return cOutDepotName;
    }

    public void setcOutDepotName(String cOutDepotName) {
        this.cOutDepotName = cOutDepotName;
    }

    public String getcInDepotNo() {
        return cInDepotNo;
    }

    public void setcInDepotNo(String cInDepotNo) {
        this.cInDepotNo = cInDepotNo;
    }

    public String getcInDepotName() {
        return cInDepotName;
    }

    public void setcInDepotName(String cInDepotName) {
        this.cInDepotName = cInDepotName;
    }

    public String getcMkUserNo() {
        return cMkUserNo;
    }

    public void setcMkUserNo(String cMkUserNo) {
        this.cMkUserNo = cMkUserNo;
    }

    public String getcMkUserName() {
        return cMkUserName;
    }

    public void setcMkUserName(String cMkUserName) {
        this.cMkUserName = cMkUserName;
    }

    public String getcVerifyNo() {
        return cVerifyNo;
    }

    public void setcVerifyNo(String cVerifyNo) {
        this.cVerifyNo = cVerifyNo;
    }

    public String getcVerifyName() {
        return cVerifyName;
    }

    public void setcVerifyName(String cVerifyName) {
        this.cVerifyName = cVerifyName;
    }

    public String getcVerifyDt() {
        return cVerifyDt;
    }

    public void setcVerifyDt(String cVerifyDt) {
        this.cVerifyDt = cVerifyDt;
    }

    public String getcDeliveryNo() {
        return cDeliveryNo;
    }

    public void setcDeliveryNo(String cDeliveryNo) {
        this.cDeliveryNo = cDeliveryNo;
    }

    public String getcDeliveryName() {
        return cDeliveryName;
    }

    public void setcDeliveryName(String cDeliveryName) {
        this.cDeliveryName = cDeliveryName;
    }

    public String getcInspectionNo() {
        return cInspectionNo;
    }

    public void setcInspectionNo(String cInspectionNo) {
        this.cInspectionNo = cInspectionNo;
    }

    public String getcInspectionName() {
        return cInspectionName;
    }

    public void setcInspectionName(String cInspectionName) {
        this.cInspectionName = cInspectionName;
    }

    public String getcApplyId() {
        return cApplyId;
    }

    public void setcApplyId(String cApplyId) {
        this.cApplyId = cApplyId;
    }

    public int getcOrderStatus() {
        return cOrderStatus;
    }

    public void setcOrderStatus(int cOrderStatus) {
        this.cOrderStatus = cOrderStatus;
    }

    public int getcTotalNum() {
        return cTotalNum;
    }

    public void setcTotalNum(int cTotalNum) {
        this.cTotalNum = cTotalNum;
    }

}
