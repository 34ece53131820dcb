/*
 * Serializable bean for one outbound order document: number, date, customer, warehouse, creator,
 * status, quantity and money totals with their R-prefixed counterparts, and a call count. It has
 * the same accessors as SaleListQuery plus cCallNum, and each accessor only reads or writes one
 * private field.
 */
package model;

import java.io.Serializable;

/**
 * 出库单单据信息
 */
public class OutSalelistInfo implements Serializable {
	/**
	 * Stream version id; keep it fixed so stored or transferred instances still deserialize.
	 */
	private static final long serialVersionUID = -7060210544600464491L;

	private String cNo;
	private String cOrderDt;
	private String cCustNo;
	private String cCustName;
	private String cDepNo;
	private String cMkUserNo;
	private String cMkUserName;
	/**
	 * Status is a plain int with no range check, so an unset object reports 0.
	 */
	private int cOrderStatus;
	/**
	 * Totals are floats; none of the four is derived from another here, so each must be set on its
	 * own.
	 */
	private float cTotalNum;
	private float cTotalMoney;
	private float cRTotalNum;
	private float cRTotalMoney;
	/**
	 * Defaults to 0 until setcCallNum is called.
	 */
	private int cCallNum;

	public String getcNo() {
		return cNo;
	}

	/**
	 * Setters here return void, so unlike SettlementInfo they cannot be chained.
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

	public int getcCallNum() {
		return cCallNum;
	}

	public void setcCallNum(int cCallNum) {
		this.cCallNum = cCallNum;
	}

}
