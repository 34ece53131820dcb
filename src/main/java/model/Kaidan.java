/*
 * Holds one order's header as a serializable bean: sale number, type and time, customer number and
 * name, amount, save time, delivery details and a note. Each accessor only reads or writes a
 * single field. The constructor fills the five delivery and note strings with empty text, while
 * the other strings start null.
 */
package model;

import java.io.Serializable;

public class Kaidan implements Serializable {
	/**
	 * Fixed stream version id; changing it makes previously serialized Kaidan objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	private String saleno;
	private String saletype;
	private String saletime;
	private String comNo;
	private String comname;
	/**
	 * Amount is a float and reads 0 when never set.
	 */
	private float salemoney;
	private String savetime;
	private int kdno;
	private int fhtype;
	private String linkName;
	private String inputSaleNo;
	private String address;
	private String linkphone;
	private String wuliuNo;
	/**
	 * Numeric counterpart kept beside the saletype string; the two are set independently and
	 * nothing here keeps them in step.
	 */
	private int saleTypeNum;
	private String note;

	public int getSaleTypeNum() {
		return saleTypeNum;
	}

	public void setSaleTypeNum(int saleTypeNum) {
		this.saleTypeNum = saleTypeNum;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getWuliuNo() {
		return wuliuNo;
	}

	public void setWuliuNo(String wuliuNo) {
		this.wuliuNo = wuliuNo;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getInputSaleNo() {
		return inputSaleNo;
	}

	public void setInputSaleNo(String inputSaleNo) {
		this.inputSaleNo = inputSaleNo;
	}

	/**
	 * Only these five are pre-filled; saleno, saletype, saletime, comNo, comname, savetime and
	 * linkName stay null until their setters run.
	 */
	public Kaidan() {
		wuliuNo="";
		linkphone="";
		address="";
		note="";
		inputSaleNo="";
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public int getFhtype() {
		return fhtype;
	}

	public void setFhtype(int fhtype) {
		this.fhtype = fhtype;
	}

	public int getKdno() {
		return kdno;
	}

	public void setKdno(int kdno) {
		this.kdno = kdno;
	}

	public String getSavetime() {
		return savetime;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}

	public float getSalemoney() {
		return salemoney;
	}

	public void setSalemoney(float salemoney) {
		this.salemoney = salemoney;
	}

	public String getComNo() {
		return comNo;
	}

	public void setComNo(String comNo) {
		this.comNo = comNo;
	}

	public String getComname() {
		return comname;
	}

	public void setComname(String comname) {
		this.comname = comname;
	}

	public String getSaletype() {
		return saletype;
	}

	/**
	 * Unlike the other setters this one returns the instance, so it can be chained right after
	 * construction, e.g. new Kaidan().setSaletype(t).
	 */
	public Kaidan setSaletype(String saletype) {
		this.saletype = saletype;
		return this;
	}

	public String getSaletime() {
		return saletime;
	}

	public void setSaletime(String saletime) {
		this.saletime = saletime;
	}

	public String getSaleno() {
		return saleno;
	}

	public void setSaleno(String saleno) {
		this.saleno = saleno;
	}
}
