/*
 * Per-item goods record that carries identification (numbers, barcodes, style, color, size),
 * two-unit stock and price figures, a user-entered count and price, supplier and sales statistics,
 * and stocktake difference fields. It is Serializable and Cloneable. clone gives an independent
 * copy because every field is a primitive or an immutable String. Most string fields default to
 * empty text and numeric fields to 0; locationId is the only field that starts null. Some setters
 * return the instance for chaining while others return void.
 */
package model;

import java.io.Serializable;

public class ShowGoodsInfo implements Serializable, Cloneable {
    /**
     * Stream version id; changing it stops earlier serialized ShowGoodsInfo objects from
     * deserializing.
     */
    private static final long serialVersionUID = -7060210544600464482L;
    /**
     * Empty-string defaults mean these getters return "" rather than null, so values can be
     * compared or shown without null checks.
     */
    private String goodsNo="";// 货号或条码
    private String saleNum="";// 商品编号
    private String salename="";// 货品名字
    private String barcode="";// 条码
    private String goodsColor="";//颜色
    private String styleNo="";// 款号
    private String goodsChima="";// 尺码组
    private String goodsSize="";//尺码
    /**
     * The two stock figures are stored separately, one per unit; nothing in this class converts
     * between them using two_count, so the caller must set both.
     */
    private float kucun_one;// 第一个计量单位的数量
    private float kucun_two;// 第二个计量单位的数量
    /**
     * Starts at 0 rather than 1, so a record whose ratio was never set reports 0.
     */
    private float two_count=0;// 计量单位2与里单位的比例
    private String one_danwei="";
    private String two_danwei="";
    private float one_price;
    private float two_price;
    /**
     * Sales quantity is kept twice, as this float and as the separately set Single variant; the
     * class keeps no relation between them.
     */
    private float xiaoShouCount;//销售量
    private float xiaoShouCountSingle;//销售量 整数
    private String sendType="";// 配送方式
    private String strTime="";//当前时间
    /**
     * goods_type is an int code with no range check; values outside 0 to 3 are stored as given.
     */
    private int goods_type=0;//全款0 特大1 特小2 没有 3
    /**
     * The entered count is an int while editCountSingle is a float; each is set on its own.
     */
    private int editCount;//用户输入的数量
    private float editPrice;//用户编辑的价格
    /**
     * kdno is a plain int flag, 0 until set.
     */
    private int kdno;//开单界面是否打开
    private int isPromotion=0;
    /**
     * Discount is the only double field; it starts at 0.0.
     */
    private double rebate;// 打折
    private float editCountSingle;// 整数数量
    /**
     * Has no initializer, so unlike the other string fields it is null until setLocationId is
     * called.
     */
    private String locationId;//货位编号
    private String vendorId="";//供应商id
    private String vendorName="";//供应商名称
    private String goodAbbr="";//款名简短编号
    private String bigBarcode="";//大包装条码
    private String styleBarcode="";//款条码
    /**
     * Flag fields such as isMultiStyle, isPromotion, sortType, depotType and isStaging are ints,
     * not booleans, so codes other than the listed ones are accepted.
     */
    private int isMultiStyle=0;//是否多色多码 0否 1是
    private String kcName = "";//库存名字
    private String goodsNote="";//备注
    private int newgood=0;//新货数量
    private float preCount=0;//3月份的销售量
    private float oweCount=0;//当月欠单量
    private float chaYiNum=0;//差异数
    private int sortType=0;//排序方式 0-时间排序（默认） 1-货号排序
    private int depotType=0;//仓库的类型 0-普通仓（默认） 1-帮顾
    private int isStaging=0;//是否分期
    //盘点-------start
    private float diffCount=0;//差异数量
    /**
     * diffTag is stored independently of diffCount; setting diffCount does not update the tag, so
     * callers must keep the two consistent.
     */
    private int diffTag=0;//差异标记 0：没有差异数量；  1：为正数；2：为负数
    /**
     * Holds the stocktake comparison together with diffCount; nothing here computes one from the
     * other.
     */
    private float currCount=0;//当前库存量，即数据库中最新的库存量
    //盘点-------end

    public float getChaYiNum() {
        return chaYiNum;
    }

    /**
     * Setters in this first group return void and cannot be chained.
     */
    public void setChaYiNum(float chaYiNum) {
        this.chaYiNum = chaYiNum;
    }

    public float getXiaoShouCount() {
        return xiaoShouCount;
    }

    public void setXiaoShouCount(float xiaoShouCount) {
        this.xiaoShouCount = xiaoShouCount;
    }

    public float getXiaoShouCountSingle() {
        return xiaoShouCountSingle;
    }

    public void setXiaoShouCountSingle(float xiaoShouCountSingle) {
        this.xiaoShouCountSingle = xiaoShouCountSingle;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getIsStaging() {
        return isStaging;
    }

    public void setIsStaging(int isStaging) {
        this.isStaging = isStaging;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getDepotType() {
        return depotType;
    }

    public void setDepotType(int depotType) {
        this.depotType = depotType;
    }

    public int getIsMultiStyle() {
        return isMultiStyle;
    }

    public void setIsMultiStyle(int isMultiStyle) {
        this.isMultiStyle = isMultiStyle;
    }

    public float getCurrCount() {
        return currCount;
    }

    public void setCurrCount(float currCount) {
        this.currCount = currCount;
    }

    public int getDiffTag() {
        return diffTag;
    }

    public void setDiffTag(int diffTag) {
        this.diffTag = diffTag;
    }

    public float getDiffCount() {
        return diffCount;
    }

    public void setDiffCount(float diffCount) {
        this.diffCount = diffCount;
    }

    public int getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(int isPromotion) {
        this.isPromotion = isPromotion;
    }

    public String getBigBarcode() {
        return bigBarcode;
    }

    public void setBigBarcode(String bigBarcode) {
        this.bigBarcode = bigBarcode;
    }

    public String getStyleBarcode() {
        return styleBarcode;
    }

    public void setStyleBarcode(String styleBarcode) {
        this.styleBarcode = styleBarcode;
    }

    public String getGoodAbbr() {
        return goodAbbr;
    }

    public void setGoodAbbr(String goodAbbr) {
        this.goodAbbr = goodAbbr;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public float getPreCount() {
        return preCount;
    }

    public void setPreCount(float preCount) {
        this.preCount = preCount;
    }

    public float getOweCount() {
        return oweCount;
    }

    public void setOweCount(float oweCount) {
        this.oweCount = oweCount;
    }

    public int getNewgood() {
        return newgood;
    }

    public void setNewgood(int newgood) {
        this.newgood = newgood;
    }

    public String getGoodsNote() {
        return goodsNote;
    }

    public void setGoodsNote(String goodsNote) {
        this.goodsNote = goodsNote;
    }

    public double getRebate() {
        return rebate;
    }

    public void setRebate(double rebate) {
        this.rebate = rebate;
    }

    public float getEditCountSingle() {
        return editCountSingle;
    }

    public void setEditCountSingle(float editCountSingle) {
        this.editCountSingle = editCountSingle;
    }

    public String getGoodsChima() {
        return goodsChima;
    }

    public void setGoodsChima(String goodsChima) {
        this.goodsChima = goodsChima;
    }

    public String getStyleNo() {
        return styleNo;
    }

    /**
     * From here on, setters return this. For example, new
     * ShowGoodsInfo().setGoodsNo(n).setSalename(s).setOne_price(p) fills a record in one
     * expression.
     */
    public ShowGoodsInfo setStyleNo(String styleNo) {
        this.styleNo = styleNo;
        return this;
    }

    public String getKcName() {
        return kcName;
    }

    public ShowGoodsInfo setKcName(String kcName) {
        this.kcName = kcName;
        return this;
    }

    public int getKdno() {
        return kdno;
    }

    public ShowGoodsInfo setKdno(int kdno) {
        this.kdno = kdno;
        return this;
    }

    public String getGoodsNo() {
        return goodsNo;
    }

    public ShowGoodsInfo setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
        return this;
    }

    public String getBarcode() {
        return barcode;
    }

    public ShowGoodsInfo setBarcode(String barcode) {
        this.barcode = barcode;
        return this;
    }

    public String getGoodsColor() {
        return goodsColor;
    }

    public ShowGoodsInfo setGoodsColor(String goodsColor) {
        this.goodsColor = goodsColor;
        return this;
    }

    public String getStrTime() {
        return strTime;
    }

    public ShowGoodsInfo setStrTime(String strTime) {
        this.strTime = strTime;
        return this;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public ShowGoodsInfo setGoods_type(int goods_type) {
        this.goods_type = goods_type;
        return this;
    }

    public String getSendType() {
        return sendType;
    }

    public ShowGoodsInfo setSendType(String sendType) {
        this.sendType = sendType;
        return this;
    }

    public int getEditCount() {
        return editCount;
    }

    public ShowGoodsInfo setEditCount(int editCount) {
        this.editCount = editCount;
        return this;
    }

    public float getEditPrice() {
        return editPrice;
    }

    public ShowGoodsInfo setEditPrice(float editPrice) {
        this.editPrice = editPrice;
        return this;
    }

    public String getSaleNum() {
        return saleNum;
    }

    public ShowGoodsInfo setSaleNum(String saleNum) {
        this.saleNum = saleNum;
        return this;
    }

    public String getGoodsSize() {
        return goodsSize;
    }

    public ShowGoodsInfo setGoodsSize(String goodsSize) {
        this.goodsSize = goodsSize;
        return this;
    }

    public float getKucun_one() {
        return kucun_one;
    }

    public ShowGoodsInfo setKucun_one(float kucun_one) {
        this.kucun_one = kucun_one;
        return this;
    }

    public float getKucun_two() {
        return kucun_two;
    }

    public ShowGoodsInfo setKucun_two(float kucun_two) {
        this.kucun_two = kucun_two;
        return this;
    }

    public float getTwo_count() {
        return two_count;
    }

    public ShowGoodsInfo setTwo_count(float two_count) {
        this.two_count = two_count;
        return this;
    }

    public String getOne_danwei() {
        return one_danwei;
    }

    public ShowGoodsInfo setOne_danwei(String one_danwei) {
        this.one_danwei = one_danwei;
        return this;
    }

    public String getTwo_danwei() {
        return two_danwei;
    }

    public ShowGoodsInfo setTwo_danwei(String two_danwei) {
        this.two_danwei = two_danwei;
        return this;
    }

    public String getSalename() {
        return salename;
    }

    public ShowGoodsInfo setSalename(String salename) {
        this.salename = salename;
        return this;
    }

    public float getOne_price() {
        return one_price;
    }

    public ShowGoodsInfo setOne_price(float one_price) {
        this.one_price = one_price;
        return this;
    }

    public float getTwo_price() {
        return two_price;
    }

    public ShowGoodsInfo setTwo_price(float two_price) {
        this.two_price = two_price;
        return this;
    }

    /**
     * Field-by-field copy from Object.clone. It succeeds because the class implements Cloneable.
     * The copy shares only immutable Strings, so changing a field on either object leaves the
     * other unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ShowGoodsInfo o = null;
        // super.clone creates an object of the same runtime class, so the cast holds for
        // subclasses too.
        o = (ShowGoodsInfo) super.clone();
        return o;
    }

}
