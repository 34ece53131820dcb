/*
 * Stores and reads a retail app's local records through one SQLite handle: sale orders (line rows
 * in goodsinfo, one header per kdno in salelist), outbound orders (outgoodsinfo and outsalelist),
 * a separate goodsinfosqd line table, stock counts (inventory plus a downloaded inventory_good
 * catalog), and vendor and customer staging tables. Line rows are keyed by a millisecond timestamp
 * string, and updates and deletes match on it. Every method that writes or deletes order lines
 * then recomputes that order's money total from all its remaining lines. Readers map columns by
 * position, so insert value order and reader indices must change together.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import model.Kaidan;
import model.ShowGoodsInfo;

import salelist.GoodsListMain;

/**
 * 数据库 操作类
 *
 */

public class DatabaseDao {


	/**
	 * One handle, opened in the constructor, serves both the rawQuery reads and the execSQL writes
	 * of every method.
	 */
	private SQLiteDatabase db;

	private Context context;
	private SqliteHelper dbHelper;

	/**
	 * Allocated only by the PandianTask constructor; readDownPand clears and refills this same
	 * instance on every call and returns it.
	 */
	private ArrayList<ShowGoodsInfo> pandDownList;//盘点下载商品

	/**
	 * Allocated only by the PandianTask constructor; readPand clears and refills it on each call
	 * and returns this instance.
	 */
	private ArrayList<ShowGoodsInfo> pandList;

	/**
	 * Initializes the handle and both stock-count lists only when tag equals PandianTask; with any
	 * other tag every field stays null and the instance is unusable. A null tag throws
	 * NullPointerException.
	 */
	public DatabaseDao(Context context, String tag) {
		if (tag.equals("PandianTask")) {
			this.context = context;
			dbHelper = new SqliteHelper(context);
			db = dbHelper.getReadableDatabase();
			pandDownList = new ArrayList<>();
			pandList = new ArrayList<>();
		}
	}

	/**
	 * Opens the handle but leaves pandDownList and pandList null, so readDownPand and readPand
	 * need an instance built with the PandianTask tag.
	 */
	public DatabaseDao(Context context) {
		this.context = context;
		dbHelper = new SqliteHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	public void writeDatasqd(ShowGoodsInfo showGoodsInfo) {

		long inttime = System.currentTimeMillis();

		String strTime = inttime + "";

		// Column order: savetime, user type, name, two stock counts, size, edit, one and two
		// prices, two unit names, a fixed 0, count, send type, two count, goods type, inttime,
		// goods no, kdno 0, sale num, style no, chima, single count, color, barcode, sort type,
		// multi-style flag.
		db.execSQL("insert into goodsinfosqd values(?,?,?," + showGoodsInfo.getKucun_one()
				+ "," + showGoodsInfo.getKucun_two() + ",?," + showGoodsInfo.getEditPrice() + "," + showGoodsInfo.getOne_price() + "," + showGoodsInfo.getTwo_price() + ",?,?,0,"
				+ showGoodsInfo.getEditCount() + ",?," + showGoodsInfo.getTwo_count() + "," + showGoodsInfo.getGoods_type() + "," + inttime + ",?,0,"
				+ "?,?,?,?,?,?," + showGoodsInfo.getSortType() + "," + showGoodsInfo.getIsMultiStyle() +
				")", args(strTime, GoodsListMain.userType, showGoodsInfo.getSalename(), showGoodsInfo.getGoodsSize(), showGoodsInfo.getOne_danwei(), showGoodsInfo.getTwo_danwei(),
				showGoodsInfo.getSendType(), showGoodsInfo.getGoodsNo(), showGoodsInfo.getSaleNum(), showGoodsInfo.getStyleNo(), showGoodsInfo.getGoodsChima(),
				showGoodsInfo.getEditCountSingle(), showGoodsInfo.getGoodsColor(), showGoodsInfo.getBarcode()));
	}

	/**
	 * Returns at once on an empty list; otherwise inserts each item exactly as the single-item
	 * overload does.
	 */
	public void writeDatasqd(ArrayList<ShowGoodsInfo> list) {
		if (list.size() == 0)
			return;
		for (ShowGoodsInfo showGoodsInfo : list) {
			long inttime = System.currentTimeMillis();

			String strTime = inttime + "";
			db.execSQL("insert into goodsinfosqd values(?,?,?," + showGoodsInfo.getKucun_one()
					+ "," + showGoodsInfo.getKucun_two() + ",?," + showGoodsInfo.getEditPrice() + "," + showGoodsInfo.getOne_price() + "," + showGoodsInfo.getTwo_price() + ",?,?,0,"
					+ showGoodsInfo.getEditCount() + ",?," + showGoodsInfo.getTwo_count() + "," + showGoodsInfo.getGoods_type() + "," + inttime + ",?,0,"
					+ "?,?,?,?,?,?," + showGoodsInfo.getSortType() + "," + showGoodsInfo.getIsMultiStyle() +
					")", args(strTime, GoodsListMain.userType, showGoodsInfo.getSalename(), showGoodsInfo.getGoodsSize(), showGoodsInfo.getOne_danwei(), showGoodsInfo.getTwo_danwei(),
					showGoodsInfo.getSendType(), showGoodsInfo.getGoodsNo(), showGoodsInfo.getSaleNum(), showGoodsInfo.getStyleNo(), showGoodsInfo.getGoodsChima(),
					showGoodsInfo.getEditCountSingle(), showGoodsInfo.getGoodsColor(), showGoodsInfo.getBarcode()));

			// Pauses 10 ms so the next row's System.currentTimeMillis() differs; without it two
			// items could share a savetime, and a later update or delete by savetime would hit
			// both rows.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds one line to order kaidan.getKdno() in goodsinfo, then recomputes that order's total and
	 * either creates its salelist header (first line of a new order) or rewrites only the header's
	 * money. Unlike the list overload, this one stores 0 for sortType and isMultiStyle.
	 */
	public void writeData(ShowGoodsInfo showGoodsInfo, Kaidan kaidan) {

		long inttime = System.currentTimeMillis();

		String strTime = inttime + "";

		Log.e("write", "" + kaidan.getKdno());

		// The isPromotion value lands in column 24 (isRomotion), followed by fixed zeros for
		// sortType and isMultiStyle, then barcode at 27, the positions readGoodsData expects.
		db.execSQL("insert into goodsinfo values(?,?,?," + showGoodsInfo.getKucun_one()
				+ "," + showGoodsInfo.getKucun_two() + ",?," + showGoodsInfo.getEditPrice() + "," + showGoodsInfo.getOne_price() + "," + showGoodsInfo.getTwo_price() + ",?,?,0,"
				+ showGoodsInfo.getEditCount() + ",?," + showGoodsInfo.getTwo_count() + "," + showGoodsInfo.getGoods_type() + "," + inttime + ",?," + kaidan.getKdno() + ","
				+ "?,?,?,?,?," + showGoodsInfo.getIsPromotion() + ",0,0,?" +
				")", args(strTime, GoodsListMain.userType, showGoodsInfo.getSalename(), showGoodsInfo.getGoodsSize(), showGoodsInfo.getOne_danwei(), showGoodsInfo.getTwo_danwei(),
				showGoodsInfo.getSendType(), showGoodsInfo.getGoodsNo(), showGoodsInfo.getSaleNum(), showGoodsInfo.getStyleNo(), showGoodsInfo.getGoodsChima(),
				showGoodsInfo.getEditCountSingle(), showGoodsInfo.getGoodsColor(), showGoodsInfo.getBarcode()));

		//计算销售单总金额
		float money = 0;
		// Total is the sum over lines whose isRomotion isn't 1 of editprice × (count × twocount +
		// countsingle). Example: editprice 2.5, count 3, twocount 12, countsingle 4 gives 2.5 ×
		// (36 + 4) = 100. The sum is a float, so large totals are rounded to float precision.
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from goodsinfo where kdno =" + kaidan.getKdno() + " and isRomotion != 1", null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;

			Log.i("每个商品的价钱", "m:" + cursor.getFloat(0) + " " + cursor.getFloat(1) * cursor.getFloat(2) + "  " + cursor.getFloat(3));
		}

		cursor.close();

		// An empty result means this kdno has no header yet. The insert takes money, inttime and
		// kdno inline and fhtype and saleTypeNum from kaidan; the existing-header branch updates
		// money only and leaves every other header field as stored.
		cursor = db.rawQuery("select * from salelist where kdno =" + kaidan.getKdno(), null);
		if (cursor.getCount() == 0)
			db.execSQL("insert into salelist values (?,?,?,?," + money + ",?," + inttime + ",?," + kaidan.getKdno() + ","
					+ kaidan.getFhtype() + ",0,?,?,?,?," + kaidan.getSaleTypeNum() + ")", args(kaidan.getComname(), kaidan.getSaletype(), kaidan.getSaletime(), kaidan.getSaleno(), kaidan.getComNo(), strTime,
					kaidan.getWuliuNo(), kaidan.getLinkphone(), kaidan.getAddress(), kaidan.getNote()));
		else
			db.execSQL("update salelist set money = " + money + " where kdno = " + kaidan.getKdno());


		cursor.close();

	}

	/**
	 * Inserts every item as a line of one order, then recomputes the total and writes the header
	 * once after the loop rather than per item. An empty list returns before any write, so no
	 * header is created.
	 */
	public void writeData(ArrayList<ShowGoodsInfo> list, Kaidan kaidan) {
		if (list.size() == 0)
			return;

		Log.e("write", "" + kaidan.getKdno());

		for (ShowGoodsInfo showGoodsInfo : list) {
			long inttime = System.currentTimeMillis();

			String strTime = inttime + "";

			// Same layout as the single-item insert except that columns 25 and 26 take the item's
			// own sortType and isMultiStyle.
			db.execSQL("insert into goodsinfo values(?,?,?," + showGoodsInfo.getKucun_one()
					+ "," + showGoodsInfo.getKucun_two() + ",?," + showGoodsInfo.getEditPrice() + "," + showGoodsInfo.getOne_price() + "," + showGoodsInfo.getTwo_price() + ",?,?,0,"
					+ showGoodsInfo.getEditCount() + ",?," + showGoodsInfo.getTwo_count() + "," + showGoodsInfo.getGoods_type() + "," + inttime + ",?," + kaidan.getKdno() + ","
					+ "?,?,?,?,?," + showGoodsInfo.getIsPromotion() + "," + showGoodsInfo.getSortType() + "," + showGoodsInfo.getIsMultiStyle() + ",?" +
					")", args(strTime, GoodsListMain.userType, showGoodsInfo.getSalename(), showGoodsInfo.getGoodsSize(), showGoodsInfo.getOne_danwei(), showGoodsInfo.getTwo_danwei(),
					showGoodsInfo.getSendType(), showGoodsInfo.getGoodsNo(), showGoodsInfo.getSaleNum(), showGoodsInfo.getStyleNo(), showGoodsInfo.getGoodsChima(),
					showGoodsInfo.getEditCountSingle(), showGoodsInfo.getGoodsColor(), showGoodsInfo.getBarcode()));

			// Same 10 ms spacing as in writeDatasqd, keeping each line's savetime unique.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// A fresh timestamp taken after the loop becomes the header's inttime and savetime when a
		// header is created.
		long inttime = System.currentTimeMillis();

		String strTime = inttime + "";
		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from goodsinfo where kdno =" + kaidan.getKdno() + " and isRomotion != 1", null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;

			Log.i("每个商品的价钱", "m:" + cursor.getFloat(0) + " " + cursor.getFloat(1) * cursor.getFloat(2) + "  " + cursor.getFloat(3));
		}

		cursor.close();
		cursor = db.rawQuery("select * from salelist where kdno =" + kaidan.getKdno(), null);
		if (cursor.getCount() == 0)
			db.execSQL("insert into salelist values (?,?,?,?," + money + ",?," + inttime + ",?," + kaidan.getKdno() + ","
					+ kaidan.getFhtype() + ",0,?,?,?,?," + kaidan.getSaleTypeNum() + ")", args(kaidan.getComname(), kaidan.getSaletype(), kaidan.getSaletime(), kaidan.getSaleno(), kaidan.getComNo(), strTime,
					kaidan.getWuliuNo(), kaidan.getLinkphone(), kaidan.getAddress(), kaidan.getNote()));
		else
			db.execSQL("update salelist set money = " + money + " where kdno = " + kaidan.getKdno());


		cursor.close();
	}

	/**
	 * Adds one outbound line under kaidan.getKdno() and keeps the outsalelist money in step. Its
	 * total includes every line of the order, because the outgoodsinfo query has no promotion
	 * filter.
	 */
	public void writeOutData(ShowGoodsInfo showGoodsInfo, Kaidan kaidan) {
		long inttime = System.currentTimeMillis();

		String strTime = inttime + "";

		Log.e("write", "" + kaidan.getKdno());

		// Columns 24 to 29 hold newgood, owecount, precount, barcode, xiaoShouCount and
		// xiaoShouCountSingle, the positions readOutGoodsData reads back.
		db.execSQL("insert into outgoodsinfo values(?,?,?," + showGoodsInfo.getKucun_one()
				+ "," + showGoodsInfo.getKucun_two() + ",?," + showGoodsInfo.getEditPrice() + "," + showGoodsInfo.getOne_price() + "," + showGoodsInfo.getTwo_price() + ",?,?,0,"
				+ showGoodsInfo.getEditCount() + ",?," + showGoodsInfo.getTwo_count() + "," + showGoodsInfo.getGoods_type() + "," + inttime + ",?," + kaidan.getKdno() + ","
				+ "?,?,?,?,?," + showGoodsInfo.getNewgood() + "," + showGoodsInfo.getOweCount() + "," + showGoodsInfo.getPreCount() + ",?," + showGoodsInfo.getXiaoShouCount() + "," + showGoodsInfo.getXiaoShouCountSingle() +
				")", args(strTime, GoodsListMain.userType, showGoodsInfo.getSalename(), showGoodsInfo.getGoodsSize(), showGoodsInfo.getOne_danwei(), showGoodsInfo.getTwo_danwei(),
				showGoodsInfo.getSendType(), showGoodsInfo.getGoodsNo(), showGoodsInfo.getSaleNum(), showGoodsInfo.getStyleNo(), showGoodsInfo.getGoodsChima(),
				showGoodsInfo.getEditCountSingle(), showGoodsInfo.getGoodsColor(), showGoodsInfo.getBarcode()));

		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from outgoodsinfo where kdno =" + kaidan.getKdno(), null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;

			Log.i("每个商品的价钱", "m:" + cursor.getFloat(0) + " " + cursor.getFloat(1) * cursor.getFloat(2) + "  " + cursor.getFloat(3));
		}

		cursor.close();
		// A new outsalelist header gets fhtype 0 and the input sale number at column 10; an
		// existing header only has money rewritten.
		cursor = db.rawQuery("select * from outsalelist where kdno =" + kaidan.getKdno(), null);
		Log.e("kaidansaleno", "saleno" + kaidan.getInputSaleNo());
		if (cursor.getCount() == 0)
			db.execSQL("insert into outsalelist values (?,?,?,?," + money + ",?," + inttime + ",?," + kaidan.getKdno() + ","
					+ 0 + ",?,0,?,?,?,?" + ")", args(kaidan.getComname(), kaidan.getSaletype(), kaidan.getSaletime(), kaidan.getSaleno(), kaidan.getComNo(), strTime,
					kaidan.getInputSaleNo(), kaidan.getWuliuNo(), kaidan.getLinkphone(), kaidan.getAddress(), kaidan.getNote()));
		else
			db.execSQL("update outsalelist set money = " + money + " where kdno = " + kaidan.getKdno());


		cursor.close();
	}


	/**
	 * Appends one stock-count row to inventory; counts and the current time (save_time, which
	 * readPand sorts on) are inlined, everything else is bound. Nothing stops a second row with
	 * the same goods and style numbers, and updatePand then changes or deletes all of them
	 * together.
	 */
	public void insertPand(ShowGoodsInfo goodsInfo) {

		db.execSQL("insert into inventory values(?,?,?," +
				"?,?,?," +
				"?,?," + goodsInfo.getEditCount() + "," + goodsInfo.getEditCountSingle() + "," +
				goodsInfo.getTwo_count() + "," + System.currentTimeMillis() + ",?)",
				args(goodsInfo.getGoodsNo(), goodsInfo.getSalename(), goodsInfo.getStyleNo(), goodsInfo.getGoodsColor(), goodsInfo.getGoodsChima(), goodsInfo.getBarcode(),
						goodsInfo.getOne_danwei(), goodsInfo.getTwo_danwei(), goodsInfo.getSaleNum()));

	}


	/**
	 * Appends a vendorgood row whose save_time is the current time in milliseconds; readVendor
	 * returns it as strTime and updateVendor matches rows on it, so it serves as the row key.
	 * Vendor id and name sit at columns 13 and 14.
	 */
	public void insertVendor(ShowGoodsInfo goodsInfo) {

		db.execSQL("insert into vendorgood values(?,?,?," +
				"?,?,?,?," +
				"?,?," + goodsInfo.getEditCount() + "," + goodsInfo.getEditCountSingle() + "," +
				goodsInfo.getEditPrice() + "," + goodsInfo.getTwo_count() + ",?,?," +
				System.currentTimeMillis() + ",?)",
				args(goodsInfo.getGoodsNo(), goodsInfo.getSalename(), goodsInfo.getStyleNo(), goodsInfo.getGoodsColor(), goodsInfo.getGoodsChima(), goodsInfo.getGoodsSize(),
						goodsInfo.getBarcode(), goodsInfo.getOne_danwei(), goodsInfo.getTwo_danwei(), goodsInfo.getVendorId(), goodsInfo.getVendorName(), goodsInfo.getSaleNum()));
	}

	/**
	 * Appends a customergood row laid out like vendorgood without the vendor columns: location id
	 * at 13, save_time at 14, sale num at 15.
	 */
	public void insertCustomer(ShowGoodsInfo goodsInfo) {
		db.execSQL("insert into customergood values(?,?," +
				"?,?,?,?," +
				"?,?,?," + goodsInfo.getEditCount() + "," +
				goodsInfo.getEditCountSingle() + "," + goodsInfo.getEditPrice() + "," + goodsInfo.getTwo_count() + ",?," +
				System.currentTimeMillis() + ",?)",
				args(goodsInfo.getGoodsNo(), goodsInfo.getSalename(), goodsInfo.getStyleNo(), goodsInfo.getGoodsColor(), goodsInfo.getGoodsChima(), goodsInfo.getGoodsSize(),
						goodsInfo.getBarcode(), goodsInfo.getOne_danwei(), goodsInfo.getTwo_danwei(), goodsInfo.getLocationId(), goodsInfo.getSaleNum()));
	}


	/**
	 * Finds the line by its current savetime together with a matching isRomotion value, then
	 * rewrites price, count, goods type, send type and single count. savetime is reset to the
	 * current time, so afterwards showGoodsInfo.getStrTime() no longer matches the row and a
	 * second update with the same object changes nothing.
	 */
	public void updateGoodsData(ShowGoodsInfo showGoodsInfo) {

		long inttime = System.currentTimeMillis();

		db.execSQL("update goodsinfo set savetime = '" + inttime + "',editprice = '" + showGoodsInfo.getEditPrice() + "',count = " + showGoodsInfo.getEditCount() + ",goodstype = " + showGoodsInfo.getGoods_type() + ","
				+ "sendtype = ?,inttime=" + inttime + ",countsingle =" + showGoodsInfo.getEditCountSingle() + " where savetime= ? and isRomotion = " + showGoodsInfo.getIsPromotion(),
				args(showGoodsInfo.getSendType(), showGoodsInfo.getStrTime()));

		//计算销售单总金额
		float money = 0;
		// This total counts only rows with isRomotion = 0, while writeData, updateGoodsCount and
		// deleteGoodsData exclude only isRomotion = 1; the two filters agree while the flag holds
		// just 0 or 1.
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from goodsinfo where kdno =" + showGoodsInfo.getKdno() + " and isRomotion = 0", null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;
		}

		db.execSQL("update salelist set money = " + money + " where kdno = " + showGoodsInfo.getKdno());

		cursor.close();
	}

	/**
	 * Skips an empty list; otherwise every item must belong to one order, because the total is
	 * recomputed only for the first item's kdno.
	 */
	public void updateGoodsData(ArrayList<ShowGoodsInfo> list) {
		if (list.size() == 0)
			return;

		for (ShowGoodsInfo goodInfo : list) {
			Log.e("goodInfo", "promotion:" + goodInfo.getIsPromotion());
		}

		int kdno = list.get(0).getKdno();

		for (ShowGoodsInfo showGoodsInfo : list) {
			long inttime = System.currentTimeMillis();

			// Each row also gets its sortType here, and savetime is reset to now as in the
			// single-item form.
			db.execSQL("update goodsinfo set savetime = '" + inttime + "',editprice = '" + showGoodsInfo.getEditPrice() + "',count = " + showGoodsInfo.getEditCount() + ",goodstype = " + showGoodsInfo.getGoods_type() + ","
					+ "sendtype = ?,inttime=" + inttime + ",countsingle =" + showGoodsInfo.getEditCountSingle() + ",sortType = " + showGoodsInfo.getSortType()
					+ " where savetime= ? and isRomotion = " + showGoodsInfo.getIsPromotion(), args(showGoodsInfo.getSendType(), showGoodsInfo.getStrTime()));

			// The pause keeps the new savetime values distinct between rows, so each row stays
			// individually addressable.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from goodsinfo where kdno =" + kdno + " and isRomotion = 0", null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;
		}

		db.execSQL("update salelist set money = " + money + " where kdno = " + kdno);

		cursor.close();
	}

	/**
	 * Locates the outbound line by the old key passed as strTime and sets its savetime to
	 * showGoodsInfo.getStrTime(), which is also parsed into inttime. Example: strTime "500" and
	 * object time "900" move the row's key from 500 to 900 with inttime 900. A non-numeric object
	 * time throws NumberFormatException before any write.
	 */
	public void updateOutGoodsData(ShowGoodsInfo showGoodsInfo, String strTime) {
		long inttime = Long.parseLong(showGoodsInfo.getStrTime());

		db.execSQL("update outgoodsinfo set savetime = ?,editprice = '" + showGoodsInfo.getEditPrice() + "',count = " + showGoodsInfo.getEditCount() + ",goodstype = " + showGoodsInfo.getGoods_type() + ","
				+ "sendtype = ?,inttime=" + inttime + ",countsingle =" + showGoodsInfo.getEditCountSingle() + ",owecount = " + showGoodsInfo.getOweCount() + ",newgood = " + showGoodsInfo.getNewgood() + " where savetime= ?",
				args(showGoodsInfo.getStrTime(), showGoodsInfo.getSendType(), strTime));

		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from outgoodsinfo where kdno =" + showGoodsInfo.getKdno(), null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;
		}

		db.execSQL("update outsalelist set money = " + money + " where kdno = " + showGoodsInfo.getKdno());

		cursor.close();
	}

	/**
	 * Same old-key, new-key scheme as updateOutGoodsData, applied to goodsinfosqd and also
	 * updating one_price; no total is recomputed, since this class keeps no money figure for
	 * goodsinfosqd.
	 */
	public void updateGoodsDatadb(ShowGoodsInfo showGoodsInfo, String strTime) {
		long inttime = Long.parseLong(showGoodsInfo.getStrTime());

		db.execSQL("update goodsinfosqd set savetime = ?,editprice = '" + showGoodsInfo.getEditPrice() + "',one_price = " + showGoodsInfo.getOne_price() + ",count = " + showGoodsInfo.getEditCount() + ",goodstype = " + showGoodsInfo.getGoods_type() + ","
				+ "sendtype = ?,inttime=" + inttime + ",countsingle =" + showGoodsInfo.getEditCountSingle() + " where savetime= ?",
				args(showGoodsInfo.getStrTime(), showGoodsInfo.getSendType(), strTime));


	}

	/**
	 * Matches and rewrites each row by its unchanged savetime (the same value is bound twice)
	 * while inttime becomes the current time. An empty list does nothing, and no pause is needed
	 * because keys don't change.
	 */
	public void updateGoodsDatadb(ArrayList<ShowGoodsInfo> list) {
		for (ShowGoodsInfo showGoodsInfo : list) {
			long inttime = System.currentTimeMillis();

			db.execSQL("update goodsinfosqd set savetime = ?,editprice = '" + showGoodsInfo.getEditPrice() + "',one_price = " + showGoodsInfo.getOne_price() + ",count = " + showGoodsInfo.getEditCount() + ",goodstype = " + showGoodsInfo.getGoods_type() + ","
					+ "sendtype = ?,inttime=" + inttime + ",countsingle =" + showGoodsInfo.getEditCountSingle() + " where savetime= ?",
					args(showGoodsInfo.getStrTime(), showGoodsInfo.getSendType(), showGoodsInfo.getStrTime()));
		}
	}

	/**
	 * Moves a whole order to another customer: every line's username column gets the customer
	 * name, and the header gets the new customer and contact fields, fhtype reset to 0 and an
	 * empty note.
	 */
	public void updateUserType(Kaidan kaidan) {
		db.execSQL("update goodsinfo set username = ? where kdno = " + kaidan.getKdno(), args(kaidan.getComname()));

		db.execSQL("update salelist set comname = ?,comno = ?,fhtype = 0,wuliuno = ?,linkphone = ?"
				+ ",address = ?,note = '' " + " where kdno = " + kaidan.getKdno(),
				args(kaidan.getComname(), kaidan.getComNo(), kaidan.getWuliuNo(), kaidan.getLinkphone(), kaidan.getAddress()));
	}

	/**
	 * Outbound counterpart of updateUserType, with the same fixed fhtype 0 and empty note.
	 */
	public void updateOutUserType(Kaidan kaidan) {

		db.execSQL("update outgoodsinfo set username = ? where kdno = " + kaidan.getKdno(), args(kaidan.getComname()));

		db.execSQL("update outsalelist set comname = ?,comno = ?,fhtype = 0,wuliuno = ?,linkphone = ?"
				+ ",address = ?,note = '' " + " where kdno = " + kaidan.getKdno(),
				args(kaidan.getComname(), kaidan.getComNo(), kaidan.getWuliuNo(), kaidan.getLinkphone(), kaidan.getAddress()));
	}

	/**
	 * Sets the header's fhtype and shipping fields from kaidan; lines and money stay as stored.
	 */
	public void updateFhType(Kaidan kaidan) {
		db.execSQL("update salelist set fhtype = " + kaidan.getFhtype() + ",wuliuno = ?,linkphone = ?,address = ?,note = ? where kdno =" + kaidan.getKdno(),
				args(kaidan.getWuliuNo(), kaidan.getLinkphone(), kaidan.getAddress(), kaidan.getNote()));
	}

	/**
	 * Same as updateFhType, applied to outsalelist.
	 */
	public void updateOutFhType(Kaidan kaidan) {
		db.execSQL("update outsalelist set fhtype = " + kaidan.getFhtype() + ",wuliuno = ?,linkphone = ?,address = ?,note = ? where kdno =" + kaidan.getKdno(),
				args(kaidan.getWuliuNo(), kaidan.getLinkphone(), kaidan.getAddress(), kaidan.getNote()));
	}

	/**
	 * When two_count is 0 only the single count is written, leaving count and precount as stored;
	 * otherwise count, single count and precount are all written. In both cases savetime moves
	 * from strTime to the object's time, newgood and owecount are updated, and the order total is
	 * recomputed.
	 */
	public void updateOutCount(ShowGoodsInfo showGoodsInfo, String strTime) {
		long inttime = Long.parseLong(showGoodsInfo.getStrTime());

		if (showGoodsInfo.getTwo_count() == 0) {
			db.execSQL("update outgoodsinfo set savetime = ?,countsingle = '" + showGoodsInfo.getEditCountSingle() + "', inttime = " + inttime + ",newgood  = " + showGoodsInfo.getNewgood() + ",owecount = " + showGoodsInfo.getOweCount() + " where savetime= ?",
					args(showGoodsInfo.getStrTime(), strTime));
		} else {
			db.execSQL("update outgoodsinfo set savetime = ?,count = '" + showGoodsInfo.getEditCount() + "',countsingle = '" + showGoodsInfo.getEditCountSingle() + "', inttime = " + inttime
					+ ",newgood  = " + showGoodsInfo.getNewgood() + ",owecount = " + showGoodsInfo.getOweCount() + ",precount=" + showGoodsInfo.getPreCount() + " where savetime= ?",
					args(showGoodsInfo.getStrTime(), strTime));
		}


		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from outgoodsinfo where kdno =" + showGoodsInfo.getKdno(), null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;

		}

		db.execSQL("update outsalelist set money = " + money + " where kdno = " + showGoodsInfo.getKdno());

		cursor.close();
	}

	/**
	 * Sale-order version of updateOutCount: with two_count 0 only countsingle and sendtype change,
	 * otherwise count as well. Example: two_count 0 and edit count 5 leaves the stored count
	 * untouched. The total again skips isRomotion = 1 lines.
	 */
	public void updateGoodsCount(ShowGoodsInfo showGoodsInfo, String strTime) {
		long inttime = Long.parseLong(showGoodsInfo.getStrTime());

		if (showGoodsInfo.getTwo_count() == 0)
			db.execSQL("update goodsinfo set savetime = ?,sendtype = ?,inttime=" + inttime + ",countsingle =" + showGoodsInfo.getEditCountSingle() + " where savetime= ?",
					args(showGoodsInfo.getStrTime(), showGoodsInfo.getSendType(), strTime));
		else
			db.execSQL("update goodsinfo set savetime = ?,count = " + showGoodsInfo.getEditCount() + ",sendtype = ?,inttime=" + inttime + ",countsingle =" + showGoodsInfo.getEditCountSingle() + " where savetime= ?",
					args(showGoodsInfo.getStrTime(), showGoodsInfo.getSendType(), strTime));

		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from goodsinfo where kdno =" + showGoodsInfo.getKdno() + " and isRomotion != 1", null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;
		}

		db.execSQL("update salelist set money = " + money + " where kdno = " + showGoodsInfo.getKdno());

		cursor.close();
	}

	//num = 0 盘点删除数据,num = 1 盘点修改数据 num = -1 清空数据
	public void updatePand(ShowGoodsInfo goodsInfo, int num) {
		// Rows are matched on goods no and style no together, so every inventory row sharing both
		// is deleted or updated; num 1 also stamps save_time with now, moving the row to the top
		// of readPand. Any num other than -1, 0 or 1 does nothing.
		if (num == 0)
			db.execSQL("delete from inventory where gno = ? and gstyleno = ?", args(goodsInfo.getGoodsNo(), goodsInfo.getStyleNo()));
		else if (num == 1)
			db.execSQL("update inventory set bignum = " + goodsInfo.getEditCount() + "," + "basicnum = " + goodsInfo.getEditCountSingle() + "," + "save_time = " + System.currentTimeMillis() + " where " +
					"gno = ? and gstyleno = ?", args(goodsInfo.getGoodsNo(), goodsInfo.getStyleNo()));
		else if (num == -1)
			db.execSQL("delete from inventory");
	}

	//type 清空表数据 = -1,type 删除单条数据 = 0 ,type = 1修改采购单数据,2 根据供应商删除
	public void updateVendor(ShowGoodsInfo goodsInfo, int type) {
		// goodsInfo may be null, leaving time at 0: type 0 then deletes rows whose save_time is 0,
		// type -1 never reads goodsInfo, and types 1 and 2 dereference it. A non-numeric strTime
		// throws NumberFormatException before any branch runs.
		long time = 0;
		if (goodsInfo != null)
			time = Long.parseLong(goodsInfo.getStrTime());
		if (type == 1) {
			// Rewrites vendor, price and single count and renews save_time, so the row's key
			// becomes the current time and readVendor lists it first afterwards.
			db.execSQL("update vendorgood set cProviderNo = ?,cProviderName = ?," + "gprice =" + goodsInfo.getEditPrice() + ", " +
					"basicnum =" + goodsInfo.getEditCountSingle() + ",save_time = " + System.currentTimeMillis() + " where save_time = " + time,
					args(goodsInfo.getVendorId(), goodsInfo.getVendorName()));
		} else if (type == 0) {
			db.execSQL("delete from vendorgood where save_time = " + time);
		} else if (type == -1) {
			db.execSQL("delete from vendorgood");
		} else if (type == 2)
			db.execSQL("delete from vendorgood where cProviderNo = ?", args(goodsInfo.getVendorId()));
	}

	//type 清空表数据 = -1,type 删除单条数据 = 0 ,type = 1修改数据
	public void updateCustomer(ShowGoodsInfo goodsInfo, int type) {
		// Same null handling as updateVendor: time stays 0 when goodsInfo is null, which only
		// types 0 and -1 tolerate. Type 1 also renews save_time, changing the row key; other types
		// do nothing.
		long time = 0;
		if (goodsInfo != null)
			time = Long.parseLong(goodsInfo.getStrTime());
		if (type == 1) {
			db.execSQL("update customergood set gprice =" + goodsInfo.getEditPrice() + ", " +
					"basicnum =" + goodsInfo.getEditCountSingle() + ",save_time = " + System.currentTimeMillis() + " where save_time = " + time);
		} else if (type == 0) {
			db.execSQL("delete from customergood where save_time = " + time);
		} else if (type == -1) {
			db.execSQL("delete from customergood");
		}
	}


	/**
	 * name selects lines of order kdNo: "all" gives every line, "give" only isRomotion = 1 lines,
	 * anything else is taken as a goods number and returns that number's isRomotion = 0 lines.
	 * Newest inttime comes first, and an unknown order yields an empty list.
	 */
	public ArrayList<ShowGoodsInfo> readGoodsData(String name, int kdNo) {
		ArrayList<ShowGoodsInfo> goodList = new ArrayList<ShowGoodsInfo>();

		Cursor cursor;
		if (name.equals("all")) {
			cursor = db.rawQuery("select * from goodsinfo where kdno=" + kdNo + " order by inttime desc ", null);
		} else if (name.equals("give")) {
			cursor = db.rawQuery("select * from goodsinfo where kdno = " + kdNo + " and isRomotion = 1 order by inttime desc", null);
		} else {
			cursor = db.rawQuery("select * from goodsinfo where kdno=" + kdNo + " and goodsno = ? and isRomotion = 0 order by inttime desc ", args(name));
		}

		while (cursor.moveToNext()) {
			ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
			// Positions follow writeData's insert; indices 1, 11 and 16 are not read back.
			showGoodsInfo.setStrTime(cursor.getString(0));
			showGoodsInfo.setSalename(cursor.getString(2));
			showGoodsInfo.setKucun_one(cursor.getInt(3));
			showGoodsInfo.setKucun_two(cursor.getInt(4));
			showGoodsInfo.setGoodsSize(cursor.getString(5));

			showGoodsInfo.setEditPrice(cursor.getFloat(6));
			showGoodsInfo.setOne_price(cursor.getFloat(7));
			showGoodsInfo.setTwo_price(cursor.getFloat(8));

			showGoodsInfo.setOne_danwei(cursor.getString(9));
			showGoodsInfo.setTwo_danwei(cursor.getString(10));

			showGoodsInfo.setEditCount(cursor.getInt(12));
			showGoodsInfo.setSendType(cursor.getString(13));
			showGoodsInfo.setTwo_count(cursor.getInt(14));
			showGoodsInfo.setGoods_type(cursor.getInt(15));
			showGoodsInfo.setGoodsNo(cursor.getString(17));
			showGoodsInfo.setKdno(cursor.getInt(18));
			showGoodsInfo.setSaleNum(cursor.getString(19));
			showGoodsInfo.setStyleNo(cursor.getString(20));
			showGoodsInfo.setGoodsChima(cursor.getString(21));
			showGoodsInfo.setEditCountSingle(cursor.getFloat(22));
			showGoodsInfo.setGoodsColor(cursor.getString(23));
			showGoodsInfo.setIsPromotion(cursor.getInt(24));
			showGoodsInfo.setSortType(cursor.getInt(25));
			showGoodsInfo.setIsMultiStyle(cursor.getInt(26));
			showGoodsInfo.setBarcode(cursor.getString(27));


			Log.e("showgoodsinfo", "" + cursor.getInt(12));

			goodList.add(showGoodsInfo);
		}

		cursor.close();

		return goodList;
	}

	/**
	 * "all" returns an order's lines newest first; any other name is treated as a savetime, and
	 * kdNo is then ignored.
	 */
	public ArrayList<ShowGoodsInfo> readOutGoodsData(String name, int kdNo, boolean isChild) {
		ArrayList<ShowGoodsInfo> goodList = new ArrayList<ShowGoodsInfo>();

		Cursor cursor;
		if (name.equals("all")) {
			cursor = db.rawQuery("select * from outgoodsinfo where kdno=" + kdNo + " order by inttime desc ", null);
		} else {
			cursor = db.rawQuery("select * from outgoodsinfo where savetime = ?", args(name));
		}

		while (cursor.moveToNext()) {
			ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
			showGoodsInfo.setStrTime(cursor.getString(0));
			showGoodsInfo.setSalename(cursor.getString(2));
			showGoodsInfo.setKucun_one(cursor.getInt(3));
			showGoodsInfo.setKucun_two(cursor.getInt(4));
			showGoodsInfo.setGoodsSize(cursor.getString(5));

			showGoodsInfo.setEditPrice(cursor.getFloat(6));
			showGoodsInfo.setOne_price(cursor.getFloat(7));
			showGoodsInfo.setTwo_price(cursor.getFloat(8));

			showGoodsInfo.setOne_danwei(cursor.getString(9));
			showGoodsInfo.setTwo_danwei(cursor.getString(10));

			showGoodsInfo.setEditCount(cursor.getInt(12));
			showGoodsInfo.setSendType(cursor.getString(13));
			showGoodsInfo.setTwo_count(cursor.getInt(14));
			showGoodsInfo.setGoods_type(cursor.getInt(15));
			showGoodsInfo.setGoodsNo(cursor.getString(17));
			showGoodsInfo.setKdno(cursor.getInt(18));
			showGoodsInfo.setSaleNum(cursor.getString(19));
			showGoodsInfo.setStyleNo(cursor.getString(20));
			showGoodsInfo.setGoodsChima(cursor.getString(21));
			showGoodsInfo.setEditCountSingle(cursor.getFloat(22));
			showGoodsInfo.setGoodsColor(cursor.getString(23));
			showGoodsInfo.setNewgood(cursor.getInt(24));
			showGoodsInfo.setOweCount(cursor.getFloat(25));
			showGoodsInfo.setPreCount(cursor.getFloat(26));
			showGoodsInfo.setBarcode(cursor.getString(27));
			showGoodsInfo.setXiaoShouCount(cursor.getInt(28));
			showGoodsInfo.setXiaoShouCountSingle(cursor.getFloat(29));

			Log.e("precount", "count：" + showGoodsInfo.getPreCount());

			Log.e("test", "test:" + cursor.getInt(24));

			// For a non-child view a stored newgood of 2 is reported as 0; other values, and every
			// value when isChild is true, pass through unchanged.
			if (!isChild) {
				int newgood = cursor.getInt(24);
				if (newgood == 2)
					showGoodsInfo.setNewgood(0);
			}

			Log.e("test", "test:" + showGoodsInfo.getNewgood());

			Log.e("showgoodsinfo", "" + cursor.getInt(12));

			goodList.add(showGoodsInfo);
		}

		cursor.close();

		return goodList;
	}

	/**
	 * "all" filters on kdno, so rows from writeDatasqd match only kdNo 0; "zzall" returns the
	 * whole table; a name containing "sp" is matched as a goods number and anything else as a
	 * savetime. The checks run in that order, so "all" and "zzall" take precedence over the "sp"
	 * test. No ordering is requested.
	 */
	public ArrayList<ShowGoodsInfo> readGoodsDatasqd(String name, int kdNo) {
		ArrayList<ShowGoodsInfo> goodList = new ArrayList<ShowGoodsInfo>();

		Cursor cursor;
		if (name.equals("all")) {
			cursor = db.rawQuery("select * from goodsinfosqd where kdno=" + kdNo, null);
		} else if (name.equals("zzall")) {
			cursor = db.rawQuery("select * from goodsinfosqd", null);
		} else if (name.contains("sp")) {
			cursor = db.rawQuery("select * from goodsinfosqd where goodsno = ?", args(name));
		} else {
			cursor = db.rawQuery("select * from goodsinfosqd where savetime = ?", args(name));
		}

		while (cursor.moveToNext()) {
			ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
			showGoodsInfo.setStrTime(cursor.getString(0));
			showGoodsInfo.setSalename(cursor.getString(2));
			showGoodsInfo.setKucun_one(cursor.getInt(3));
			showGoodsInfo.setKucun_two(cursor.getInt(4));
			showGoodsInfo.setGoodsSize(cursor.getString(5));

			showGoodsInfo.setEditPrice(cursor.getFloat(6));
			showGoodsInfo.setOne_price(cursor.getFloat(7));
			showGoodsInfo.setTwo_price(cursor.getFloat(8));

			showGoodsInfo.setOne_danwei(cursor.getString(9));
			showGoodsInfo.setTwo_danwei(cursor.getString(10));

			showGoodsInfo.setEditCount(cursor.getInt(12));
			showGoodsInfo.setSendType(cursor.getString(13));
			showGoodsInfo.setTwo_count(cursor.getInt(14));
			showGoodsInfo.setGoods_type(cursor.getInt(15));
			showGoodsInfo.setGoodsNo(cursor.getString(17));
			showGoodsInfo.setKdno(cursor.getInt(18));
			showGoodsInfo.setSaleNum(cursor.getString(19));
			showGoodsInfo.setStyleNo(cursor.getString(20));
			showGoodsInfo.setGoodsChima(cursor.getString(21));
			showGoodsInfo.setEditCountSingle(cursor.getFloat(22));
			showGoodsInfo.setGoodsColor(cursor.getString(23));
			// Barcode is read from 24 here, not 27 as in goodsinfo, matching writeDatasqd where
			// barcode follows color directly.
			showGoodsInfo.setBarcode(cursor.getString(24));
			showGoodsInfo.setSortType(cursor.getInt(25));
			showGoodsInfo.setIsMultiStyle(cursor.getInt(26));

			Log.e("showgoodsinfo", "" + cursor.getInt(12));

			goodList.add(showGoodsInfo);
		}

		cursor.close();

		return goodList;
	}

	/**
	 * "all" returns every header, newest inttime first; otherwise name must parse as an int kdno,
	 * throwing NumberFormatException if not, and only headers with that kdno are returned.
	 */
	public ArrayList<Kaidan> readSaleListData(String name) {
		ArrayList<Kaidan> list = new ArrayList<Kaidan>();

		Cursor cursor;
		if (name.equals("all")) {
			cursor = db.rawQuery("select * from salelist order by inttime desc", null);
		} else {
			int kdno = Integer.parseInt(name);
			cursor = db.rawQuery("select * from salelist where kdno = " + kdno, null);
		}


		if (cursor != null) {
			while (cursor.moveToNext()) {
				Kaidan kaidan = new Kaidan();
				kaidan.setComname(cursor.getString(0));
				kaidan.setSaletype(cursor.getString(1));
				kaidan.setSaletime(cursor.getString(2));
				kaidan.setSaleno(cursor.getString(3));
				kaidan.setSalemoney(cursor.getFloat(4));
				kaidan.setComNo(cursor.getString(5));

				// Columns 6 (inttime) and 10 are skipped; savetime comes from column 7.
				kaidan.setSavetime(cursor.getString(7));
				kaidan.setKdno(cursor.getInt(8));
				kaidan.setFhtype(cursor.getInt(9));

				kaidan.setWuliuNo(cursor.getString(11));
				kaidan.setLinkphone(cursor.getString(12));
				kaidan.setAddress(cursor.getString(13));
				kaidan.setNote(cursor.getString(14));
				kaidan.setSaleTypeNum(cursor.getInt(15));
				list.add(kaidan);
			}
		}

		cursor.close();

		return list;
	}

	/**
	 * Same as readSaleListData on outsalelist, where column 10 holds the input sale number, the
	 * contact fields sit at 12 to 15 and no saleTypeNum is read.
	 */
	public ArrayList<Kaidan> readSaleOutListData(String name) {
		ArrayList<Kaidan> list = new ArrayList<Kaidan>();
		Cursor cursor;
		if (name.equals("all")) {
			cursor = db.rawQuery("select * from outsalelist order by inttime desc", null);
		} else {
			int kdno = Integer.parseInt(name);
			cursor = db.rawQuery("select * from outsalelist where kdno = " + kdno, null);
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Kaidan kaidan = new Kaidan();
				kaidan.setComname(cursor.getString(0));
				kaidan.setSaletype(cursor.getString(1));
				kaidan.setSaletime(cursor.getString(2));
				kaidan.setSaleno(cursor.getString(3));
				kaidan.setSalemoney(cursor.getFloat(4));
				kaidan.setComNo(cursor.getString(5));

				kaidan.setSavetime(cursor.getString(7));
				kaidan.setKdno(cursor.getInt(8));
				kaidan.setFhtype(cursor.getInt(9));

				kaidan.setInputSaleNo(cursor.getString(10));
				kaidan.setWuliuNo(cursor.getString(12));
				kaidan.setLinkphone(cursor.getString(13));
				kaidan.setAddress(cursor.getString(14));
				kaidan.setNote(cursor.getString(15));

				list.add(kaidan);

				Log.e("kaidan", "kaidan:" + cursor.getString(10));
			}
		}

		cursor.close();

		return list;
	}

	/**
	 * Searches the downloaded catalog for key anywhere in name, abbreviation, number or either
	 * barcode column, 15 rows per page with page counted from 1: page 3 gives offset 30. The
	 * returned list is the shared field, cleared first, so a previously returned result is
	 * overwritten.
	 */
	public ArrayList<ShowGoodsInfo> readDownPand(String key, int page) {
		pandDownList.clear();

		// 搜索词作为参数绑定
		String like = "%" + key + "%";
		Cursor cursor = db.rawQuery("select * from inventory_good where gname like ? or gabbr like ? or gnum like ? or barcode like ? or bbarcode like ? limit 15 offset " + (page - 1) * 15,
				new String[]{like, like, like, like, like});
		while (cursor.moveToNext()) {
			ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
			goodsInfo.setGoodsNo(cursor.getString(0));
			goodsInfo.setSalename(cursor.getString(1));
			goodsInfo.setSaleNum(cursor.getString(3));
			goodsInfo.setStyleNo(cursor.getString(4));
			goodsInfo.setGoodsColor(cursor.getString(5));
			goodsInfo.setGoodsChima(cursor.getString(6));
			goodsInfo.setBarcode(cursor.getString(7));
			goodsInfo.setOne_danwei(cursor.getString(10));
			goodsInfo.setTwo_danwei(cursor.getString(11));
			// Columns 2, 8 and 9 written by downPand are not copied into the result.
			goodsInfo.setTwo_count(cursor.getFloat(12));
			pandDownList.add(goodsInfo);
		}

		cursor.close();

		return pandDownList;
	}

	/**
	 * Returns every counted row, most recent save_time first, in the shared pandList, which is
	 * cleared on each call; column 11 (save_time) is not copied.
	 */
	public ArrayList<ShowGoodsInfo> readPand() {
		pandList.clear();

		Cursor cursor = db.rawQuery("select * from inventory order by save_time desc", null);
		while (cursor.moveToNext()) {

			ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
			goodsInfo.setGoodsNo(cursor.getString(0));
			goodsInfo.setSalename(cursor.getString(1));
			goodsInfo.setStyleNo(cursor.getString(2));
			goodsInfo.setGoodsColor(cursor.getString(3));
			goodsInfo.setGoodsChima(cursor.getString(4));
			goodsInfo.setBarcode(cursor.getString(5));
			goodsInfo.setOne_danwei(cursor.getString(6));
			goodsInfo.setTwo_danwei(cursor.getString(7));
			goodsInfo.setEditCount(cursor.getInt(8));
			goodsInfo.setEditCountSingle(cursor.getFloat(9));
			goodsInfo.setTwo_count(cursor.getFloat(10));
			goodsInfo.setSaleNum(cursor.getString(12));
			pandList.add(goodsInfo);
		}

		cursor.close();

		return pandList;
	}

	/**
	 * Groups vendorgood rows by vendor id into one inner list per vendor. Groups appear in the
	 * order of each vendor's newest row, and rows within a group stay newest first. Example: rows
	 * for vendors A, B, A give [[A, A], [B]].
	 */
	public ArrayList<ArrayList<ShowGoodsInfo>> readVendor() {
		ArrayList<ArrayList<ShowGoodsInfo>> goodList = new ArrayList<ArrayList<ShowGoodsInfo>>();

		ArrayList<String> providerNo = new ArrayList<>();

		Cursor cursor = db.rawQuery("select * from vendorgood order by save_time desc", null);
		while (cursor.moveToNext()) {
			ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
			goodsInfo.setGoodsNo(cursor.getString(0));
			goodsInfo.setSalename(cursor.getString(1));
			goodsInfo.setStyleNo(cursor.getString(2));
			goodsInfo.setGoodsColor(cursor.getString(3));
			goodsInfo.setGoodsChima(cursor.getString(4));
			goodsInfo.setGoodsSize(cursor.getString(5));
			goodsInfo.setBarcode(cursor.getString(6));
			goodsInfo.setOne_danwei(cursor.getString(7));
			goodsInfo.setTwo_danwei(cursor.getString(8));
			goodsInfo.setEditCount(cursor.getInt(9));
			goodsInfo.setEditCountSingle(cursor.getFloat(10));
			goodsInfo.setEditPrice(cursor.getFloat(11));
			goodsInfo.setTwo_count(cursor.getFloat(12));
			goodsInfo.setVendorId(cursor.getString(13));
			goodsInfo.setVendorName(cursor.getString(14));
			goodsInfo.setStrTime(cursor.getString(15));
			goodsInfo.setSaleNum(cursor.getString(16));

			// 按供应商分组
			if (providerNo.contains(goodsInfo.getVendorId())) {
				ArrayList<ShowGoodsInfo> goodList1 = goodList.get(providerNo.indexOf(goodsInfo.getVendorId()));
				goodList1.add(goodsInfo);
			} else {
				// providerNo and goodList grow together, so a vendor's index in providerNo is its
				// group's index in goodList; a null vendor id also forms one group, since contains
				// and indexOf accept null.
				providerNo.add(goodsInfo.getVendorId());
				ArrayList<ShowGoodsInfo> goodList1 = new ArrayList<>();
				goodList1.add(goodsInfo);
				goodList.add(goodList1);
			}

		}

		cursor.close();

		return goodList;
	}

	/**
	 * Returns customergood rows newest save_time first, passing save_time out as strTime for later
	 * updateCustomer calls.
	 */
	public ArrayList<ShowGoodsInfo> readCustomer() {
		ArrayList<ShowGoodsInfo> goodList = new ArrayList<ShowGoodsInfo>();

		Cursor cursor = db.rawQuery("select * from customergood order by save_time desc", null);
		while (cursor.moveToNext()) {
			ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
			goodsInfo.setGoodsNo(cursor.getString(0));
			goodsInfo.setSalename(cursor.getString(1));
			goodsInfo.setStyleNo(cursor.getString(2));
			goodsInfo.setGoodsColor(cursor.getString(3));
			goodsInfo.setGoodsChima(cursor.getString(4));
			goodsInfo.setGoodsSize(cursor.getString(5));
			goodsInfo.setBarcode(cursor.getString(6));
			goodsInfo.setOne_danwei(cursor.getString(7));
			goodsInfo.setTwo_danwei(cursor.getString(8));
			goodsInfo.setEditCount(cursor.getInt(9));
			goodsInfo.setEditCountSingle(cursor.getFloat(10));
			goodsInfo.setEditPrice(cursor.getFloat(11));
			goodsInfo.setTwo_count(cursor.getFloat(12));
			goodsInfo.setLocationId(cursor.getString(13));

			goodsInfo.setStrTime(cursor.getString(14));
			goodsInfo.setSaleNum(cursor.getString(15));

			goodList.add(goodsInfo);
		}

		cursor.close();

		return goodList;
	}

	/**
	 * Removes one line by savetime, then recomputes the total from the lines that remain; with
	 * none left the total written is 0. kdno must be the deleted line's order, because it isn't
	 * read from the row.
	 */
	public void deleteGoodsData(String time, int kdno) {
		db.execSQL("delete from goodsinfo where savetime = ?", args(time));

		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from goodsinfo where kdno =" + kdno + " and isRomotion != 1", null);
		float m;
		while (cursor.moveToNext()) {
			m = cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
			money += m;

			Log.i("每个商品的价钱", "m:" + cursor.getFloat(0) + " " + cursor.getFloat(1) * cursor.getFloat(2) + "  " + cursor.getFloat(3));
		}

		db.execSQL("update salelist set money = " + money + " where kdno = " + kdno);

		cursor.close();
	}

	/**
	 * Outbound counterpart of deleteGoodsData; the total covers every remaining line with no
	 * promotion filter.
	 */
	public void deleteOutGoodsData(String time, int kdno) {
		db.execSQL("delete from outgoodsinfo where savetime = ?", args(time));

		//计算销售单总金额
		float money = 0;
		Cursor cursor = db.rawQuery("select editprice,count,twocount,countsingle from outgoodsinfo where kdno =" + kdno, null);
		while (cursor.moveToNext()) {
			money += cursor.getFloat(0) * (cursor.getFloat(1) * cursor.getFloat(2) + cursor.getFloat(3));
		}

		db.execSQL("update outsalelist set money = " + money + " where kdno = " + kdno);

		cursor.close();
	}

	/**
	 * Only deletes the row; kdno is not used and no total is updated.
	 */
	public void deleteGoodsDatasqd(String time, int kdno) {
		db.execSQL("delete from goodsinfosqd where savetime = ?", args(time));
	}

	/**
	 * Removes an order's header and then all of its lines.
	 */
	public void deleteSaleData(int number) {

		db.execSQL("delete from salelist where kdno = " + number);

		db.execSQL("delete from goodsinfo where kdno = " + number);
	}

	public void deleteOutData(int number) {

		db.execSQL("delete from outsalelist where kdno = " + number);

		db.execSQL("delete from outgoodsinfo where kdno = " + number);
	}

	/**
	 * Empties both salelistsqd and goodsinfosqd.
	 */
	public void deleteSaleDatadbq() {
		db.execSQL("delete from salelistsqd");
		db.execSQL("delete from goodsinfosqd");
	}

	// 返回最小的未使用开单号
	public int getKdNo() {
		// Collects every kdno in salelist and returns the smallest positive number not among them,
		// so numbers freed by deleteSaleData are reused. Example: {1, 2, 4} gives 3 and {1, 2, 3}
		// gives 4. Since n stored numbers can't cover all of 1 to n+1, the loop's n+10 bound
		// always finds a gap.
		ArrayList<Integer> noList = new ArrayList<Integer>();

		int no = 0;
		int kdno;


		Cursor cursor = db.rawQuery("select kdno from salelist", null);
		while (cursor.moveToNext()) {
			kdno = cursor.getInt(0);

			noList.add(kdno);
		}

		cursor.close();

		if (noList.size() == 0) {
			no = 1;
		} else {
			for (int i = 0; i < noList.size() + 10; i++) {
				boolean b = noList.contains(i + 1);

				if (!b) {
					no = i + 1;
					break;
				}
			}
		}

		return no;
	}

	/**
	 * Set by ishave when it finds a match and read back through getselectIndex; it keeps its
	 * previous value when ishave finds nothing.
	 */
	private int selectIndex;

	/**
	 * Same gap search over outsalelist, so outbound numbers run independently of sale order
	 * numbers, and deleteOutData frees numbers for reuse.
	 */
	public int getOutNo() {
		ArrayList<Integer> noList = new ArrayList<Integer>();

		int no = 0;
		int kdno;


		Cursor cursor = db.rawQuery("select kdno from outsalelist", null);
		while (cursor.moveToNext()) {
			kdno = cursor.getInt(0);

			noList.add(kdno);
		}

		cursor.close();

		if (noList.size() == 0) {
			no = 1;
		} else {
			for (int i = 0; i < noList.size() + 10; i++) {
				boolean b = noList.contains(i + 1);

				if (!b) {
					no = i + 1;
					break;
				}
			}
		}

		return no;
	}


	/**
	 * isDel true empties inventory_good and ignores downList; false appends every item without
	 * clearing, so loading the same list twice stores duplicates. The catalog's last column,
	 * two_count, is inlined.
	 */
	public void downPand(ArrayList<ShowGoodsInfo> downList, boolean isDel) {
		if (isDel) {
			db.execSQL("delete from inventory_good");
		} else {
			for (ShowGoodsInfo goodInfo : downList)
				db.execSQL("insert into inventory_good values (?,?,?,?,?," +
						"?,?,?,?,?," +
						"?,?," + goodInfo.getTwo_count() + ")",
						args(goodInfo.getGoodsNo(), goodInfo.getSalename(), goodInfo.getGoodAbbr(), goodInfo.getSaleNum(), goodInfo.getStyleNo(),
								goodInfo.getGoodsColor(), goodInfo.getGoodsChima(), goodInfo.getBarcode(), goodInfo.getBigBarcode(), goodInfo.getStyleBarcode(),
								goodInfo.getOne_danwei(), goodInfo.getTwo_danwei()));
		}
	}


	/**
	 * Counts every vendorgood row; the ordering has no effect on the count.
	 */
	public int readVendorCount() {
		Cursor cursor = db.rawQuery("select * from vendorgood order by save_time desc", null);

		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Reads or writes the uploadtime column of tableName for one kdno; tableName is spliced in and
	 * must name a table with uploadtime and kdno columns. Reading returns the last matching row's
	 * value, or 0 when none matches; writing always returns 0.
	 */
	public long useUploadTime(boolean isRead, int kdNo, String tableName, long uploadtime) {
		long time = 0;
		if (isRead) {
			Cursor cursor = db.rawQuery("select uploadtime from  " + tableName + " where kdno = " + kdNo, null);
			while (cursor.moveToNext()) {
				time = cursor.getLong(0);
			}
			cursor.close();
		} else
			db.execSQL("update " + tableName + " set uploadtime = " + uploadtime + " where kdno = " + kdNo);

		return time;
	}


	/**
	 * Reports whether goodsinfosqd holds a row with this goods number; the query already filters
	 * on it, so the loop stops at the first row, also setting selectIndex.
	 */
	public boolean ishave(String goodsno) {
		Cursor cursor = db.rawQuery("select * from goodsinfosqd where goodsno=?", args(goodsno));
		int i = 0;
		boolean found = false;
		while (cursor.moveToNext()) {
			String goodnos = cursor.getString(cursor.getColumnIndex("goodsno"));
			if (goodnos.equals(goodsno)) {
				found = true;
				selectIndex = i;
				i++;
				break;//跳出循环
			}
		}
		cursor.close();
		return found;
	}

	/**
	 * Returns what ishave last stored, or 0 before any match.
	 */
	public int getselectIndex() {
		return selectIndex;
	}

	/**
	 * Turns each value into its String.valueOf text for binding, so numbers bind as their decimal
	 * text and a null value binds as the string "null", not SQL NULL.
	 */
	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = String.valueOf(values[i]);
		return result;
	}
}
