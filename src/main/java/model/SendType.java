/*
 * Delivery-details bean whose setters all return the instance for chaining. The constructor
 * empties the four strings so they never start null, and sendNo starts at 0.
 */
package model;

public class SendType{

	private int sendNo;
	private String wuliuNo;
	private String linkphone;
	private String address;
	private String note;

	public SendType() {
		wuliuNo="";
		linkphone="";
		address="";
		note="";
	}


	public int getSendNo() {
		return sendNo;
	}

	/**
	 * For example, new SendType().setSendNo(1).setAddress(a) builds a filled object in one
	 * expression.
	 */
	public SendType setSendNo(int sendNo) {
		this.sendNo = sendNo;
		return this;
	}

	public String getWuliuNo() {
		return wuliuNo;
	}

	public SendType setWuliuNo(String wuliuNo) {
		this.wuliuNo = wuliuNo;
		return this;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public SendType setLinkphone(String linkphone) {
		this.linkphone = linkphone;
		return this;
	}

	public String getAddress() {
		return address;
	}

	public SendType setAddress(String address) {
		this.address = address;
		return this;
	}

	public String getNote() {
		return note;
	}

	public SendType setNote(String note) {
		this.note = note;
		return this;
	}
}
