/*
 * Holds one region row (id, parent id, name and code) through plain accessors; parentId has a
 * setter and no getter in this class.
 */
package model;

/**
 * 省市区，一行 Region 表。Id -1 is the "请选择..." placeholder.
 */
public class RegionInfo {

	private int regionId;
	private int parentId;
	private String regionName;
	private String regionCode;

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
}
