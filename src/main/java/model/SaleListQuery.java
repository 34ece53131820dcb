/*
 * Serializable bean with the same order-header fields as OutSalelistInfo minus cCallNum, read and
 * written through plain getters and setters.
 */
package model;

import java.io.Serializable;

public class SaleListQuery implements Serializable {

	/**
	 * Stream version id; changing it stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -7060210544600464482L;
	/**
	 * Fields have package access, so any class in package model can read or write them directly
	 * without the setters below.
	 */
	String cNo;
    String cOrderDt;
    String cCustNo;
    String cCustName;
    String cDepNo;
    String cMkUserNo;
    String cMkUserName;
    /**
     * Status and totals read as 0 until set.
     */
    int cOrderStatus;
    float cTotalNum;
    float cTotalMoney;
    float cRTotalNum;
    float cRTotalMoney;

    public String getcNo() {
		return cNo;
	}
	/**
	 * Setters return void and cannot be chained.
	 */
	public void setcNo(String cNo) {
		this.cNo = cNo;
	}
	public String getcOrderDt() {
		return cOrderDt;
	}
	public void setcOrderDt(String cOrderDt) {
		this.cOrderDt = cOrderDt;
	}
	public String getcCustNo() {
		return cCustNo;
	}
	public void setcCustNo(String cCustNo) {
		this.cCustNo = cCustNo;
	}
	public String getcCustName() {
		return cCustName;
	}
	public void setcCustName(String cCustName) {
		this.cCustName = cCustName;
	}
	public String getcDepNo() {
		return cDepNo;
	}
	public void setcDepNo(String cDepNo) {
		this.cDepNo = cDepNo;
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
	public int getcOrderStatus() {
		return cOrderStatus;
	}
	public void setcOrderStatus(int cOrderStatus) {
		this.cOrderStatus = cOrderStatus;
	}
	public float getcTotalNum() {
		return cTotalNum;
	}
	public void setcTotalNum(float cTotalNum) {
		this.cTotalNum = cTotalNum;
	}
	public float getcTotalMoney() {
		return cTotalMoney;
	}
	public void setcTotalMoney(float cTotalMoney) {
		this.cTotalMoney = cTotalMoney;
	}
	public float getcRTotalNum() {
		return cRTotalNum;
	}
	public void setcRTotalNum(float cRTotalNum) {
		this.cRTotalNum = cRTotalNum;
	}
	public float getcRTotalMoney() {
		return cRTotalMoney;
	}
	public void setcRTotalMoney(float cRTotalMoney) {
		this.cRTotalMoney = cRTotalMoney;
	}
}
