/*
 * Creates and upgrades a per-user SQLite database holding draft and saved goods lines, order
 * headers, and inventory and vendor/customer goods caches. The file is named by BaseApp.LOGINNO at
 * construction, so each login number gets its own database. The schema version is 20. onCreate
 * builds the newest schema in one pass, while onUpgrade walks from the stored version one step at
 * a time, applying the changes recorded for each step.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import evnevik.com.fastsales.BaseApp;

public class SqliteHelper extends SQLiteOpenHelper {
	Context context;

	public SqliteHelper(Context context) {
		// Raising 20 makes SQLiteOpenHelper call onUpgrade on existing files with their stored
		// version. Each new step therefore needs its own branch there, and the same change in
		// onCreate.
		super(context, BaseApp.LOGINNO, null, 20);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file does not exist yet, so it must create the latest schema directly
		// rather than an early one.
		Log.e("创建数据库", "创建数据库");

		// Already includes the columns later steps add to goodsinfo (isRomotion at 10, sortType
		// and isMultiStyle at 13, barcode at 15), so a new install needs no upgrade.
		db.execSQL("CREATE TABLE goodsinfo (savetime varchar,username varchar(20),"
				+ "goodsName varchar,kucun_one int,kucun_two int,goodssize varchar(20),editprice float,one_price float,two_price "
				+ "float,one_danwei varchar(10),two_danwei varchar(5),price float,count int,"
				+ "sendtype varchar(8),twocount float,"
				+ "goodstype int,inttime int,goodsno varchar,kdno int,cgnum varchar,styleNo varchar(20),goodschima varchar(15),countsingle float,goodscolor varchar(10),isRomotion int,sortType int,isMultiStyle int,barcode varchar(15))");

		// Already includes precount (step 7), barcode (step 15) and xiaos_count/xiaos_single (step
		// 18).
		db.execSQL("CREATE TABLE outgoodsinfo (savetime varchar,username varchar(20),"
				+ "goodsName varchar,kucun_one int,kucun_two int,goodssize varchar(20),editprice float,one_price float,two_price "
				+ "float,one_danwei varchar(10),two_danwei varchar(5),price float,count int,"
				+ "sendtype varchar(8),twocount float,"
				+ "goodstype int,inttime int,goodsno varchar,kdno int,cgnum varchar,styleNo varchar(20),goodschima varchar(15),countsingle float,goodscolor varchar(10),newgood int,owecount float,precount float,barcode varchar(15),xiaos_count int,xiaos_single float)");

		// Already includes barcode (step 15) and sortType/isMultiStyle (step 16).
		db.execSQL("CREATE TABLE goodsinfosqd (savetime varchar,username varchar(20),"
				+ "goodsName varchar,kucun_one int,kucun_two int,goodssize varchar(20),editprice float,one_price float,two_price "
				+ "float,one_danwei varchar(10),two_danwei varchar(5),price float,count int,"
				+ "sendtype varchar(8),twocount float,"
				+ "goodstype int,inttime int,goodsno varchar,kdno int,cgnum varchar,styleNo varchar(20),goodschima varchar(15),countsingle float,goodscolor varchar(10),barcode varchar(15),sortType int,isMultiStyle int)");

		// Already includes uploadtime (step 8), the wuliuno, linkphone, address and note columns
		// (step 12), and typeNum (step 19).
		db.execSQL("create table salelist(comname varchar(20),saletype varchar(10),saletime date,salenum varchar,money float,comno varchar,inttime int,savetime varchar,kdno int,fhtype int,uploadtime int,wuliuno varchar(8),linkphone varchar(15),address varchar(20),note varchar(20),typeNum int)");

		// outsalelist gets uploadtime and the step-12 columns as well; salelistsqd gets only
		// uploadtime.
		db.execSQL("create table outsalelist(comname varchar(20),saletype varchar(10),saletime date,salenum varchar,money float,comno varchar,inttime int,savetime varchar,kdno int,fhtype int,saleno varchar,uploadtime int,wuliuno varchar(8),linkphone varchar(15),address varchar(20),note varchar(20))");
		db.execSQL("create table salelistsqd(comname varchar(20),saletype varchar(10),saletime date,salenum varchar,money float,comno varchar,inttime int,savetime varchar,kdno int,fhtype int,uploadtime int)");
		// inventory_good is unchanged since step 9; inventory already has gnum, which step 17
		// adds.
		db.execSQL("create table inventory_good (gno varchar(10),gname varchar(25),gabbr varchar(25),gnum varchar(10),gstyleno varchar(10),color varchar(5),size varchar(10),barcode varchar(15),bbarcode varchar(15),sbarcode varchar(15),basicunit varchar(3),bigunit varchar(3),content float)");
		db.execSQL("create table inventory (gno varchar(10),gname varchar(25),gstyleno varchar(10),color varchar(5),size varchar(10),barcode varchar(15),basicunit varchar(3),bigunit varchar(3),bignum float,basicnum float,content float,save_time int,gnum varchar(10))");
		// vendorgood already has gnum (step 14); customergood matches the table step 14 creates.
		db.execSQL("create table vendorgood (gno varchar(10),gname varchar(25),gstyleno varchar(10),color varchar(5),size varchar(10),gmodel varchar(10),barcode varchar(15),basicunit varchar(3),bigunit varchar(3),bignum float,basicnum float,gprice float,content float,cProviderNo varchar(10),cProviderName varchar(25),save_time int,gnum varchar(10))");
		db.execSQL("create table customergood (gno varchar(10),gname varchar(25),gstyleno varchar(10),color varchar(5),size varchar(10),gmodel varchar(10),barcode varchar(15),basicunit varchar(3),bigunit varchar(3),bignum float,basicnum float,gprice float,content float,cLocationId varchar(10),save_time int,gnum varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch upgrades from that version to the next. Stored 16 with new 20, for example,
		// runs branches 16, 17, 18 and 19, then oldVersion reaches 20 and the loop stops.
		while (oldVersion < newVersion) {
			// A stored version below 7 matches no branch and is only incremented.
			if (oldVersion == 7) {
				db.execSQL("alter table outgoodsinfo add precount float default 0");
			}else if (oldVersion == 8) {
				db.execSQL("alter table salelist add uploadtime int default 0");
				db.execSQL("alter table outsalelist add uploadtime int default 0");
				db.execSQL("alter table salelistsqd add uploadtime int default 0");
			}else if (oldVersion == 9) {
				// Created without gnum here; step 17 appends it, so an upgraded inventory ends
				// with the same columns as a new one.
				db.execSQL("create table inventory_good (gno varchar(10),gname varchar(25),gabbr varchar(25),gnum varchar(10),gstyleno varchar(10),color varchar(5),size varchar(10),barcode varchar(15),bbarcode varchar(15),sbarcode varchar(15),basicunit varchar(3),bigunit varchar(3),content float)");
				db.execSQL("create table inventory (gno varchar(10),gname varchar(25),gstyleno varchar(10),color varchar(5),size varchar(10),barcode varchar(15),basicunit varchar(3),bigunit varchar(3),bignum float,basicnum float,content float,save_time int)");

			}else if (oldVersion == 10) {
				db.execSQL("alter table goodsinfo add isRomotion int default 0");
			}else if (oldVersion == 11) {
				// Created without gnum; step 14 appends it.
				db.execSQL("create table vendorgood (gno varchar(10),gname varchar(25),gstyleno varchar(10),color varchar(5),size varchar(10),gmodel varchar(10),barcode varchar(15),basicunit varchar(3),bigunit varchar(3),bignum float,basicnum float,gprice float,content float,cProviderNo varchar(10),cProviderName varchar(25),save_time int)");
			}else if (oldVersion == 12) {
				// Existing rows get a single space in the new text columns rather than NULL.
				db.execSQL("alter table salelist add wuliuno varchar(8) default ' '");
				db.execSQL("alter table salelist add linkphone varchar(15) default ' '");
				db.execSQL("alter table salelist add address varchar(20) default ' '");
				db.execSQL("alter table salelist add note varchar(20) default ' '");
				db.execSQL("alter table outsalelist add wuliuno varchar(8) default ' '");
				db.execSQL("alter table outsalelist add linkphone varchar(15) default ' '");
				db.execSQL("alter table outsalelist add address varchar(20) default ' '");
				db.execSQL("alter table outsalelist add note varchar(20) default ' '");
			}else if (oldVersion == 13) {
				db.execSQL("alter table goodsinfo add sortType int default 0");
				db.execSQL("alter table goodsinfo add isMultiStyle int default 0");
			}else if (oldVersion == 14) {
				db.execSQL("alter table vendorgood add gnum varchar(10) default ' '");
				db.execSQL("create table customergood (gno varchar(10),gname varchar(25),gstyleno varchar(10),color varchar(5),size varchar(10),gmodel varchar(10),barcode varchar(15),basicunit varchar(3),bigunit varchar(3),bignum float,basicnum float,gprice float,content float,cLocationId varchar(10),save_time int,gnum varchar(10))");
			}else if (oldVersion == 15) {
				db.execSQL("alter table goodsinfo add barcode varchar(15) default ' '");
				db.execSQL("alter table outgoodsinfo add barcode varchar(15) default ' '");
				db.execSQL("alter table goodsinfosqd add barcode varchar(15) default ' '");
			}else if (oldVersion == 16) {
				db.execSQL("alter table goodsinfosqd add sortType int default 0");
				db.execSQL("alter table goodsinfosqd add isMultiStyle int default 0");
			}else if (oldVersion == 17) {
				db.execSQL("alter table inventory add gnum varchar(10) default ' '");
			}else if (oldVersion == 18) {
				// No default is given, so existing rows get NULL in both columns, unlike the other
				// added columns.
				db.execSQL("alter table outgoodsinfo add xiaos_count int");
				db.execSQL("alter table outgoodsinfo add xiaos_single float");
			}else if (oldVersion == 19) {
				db.execSQL("alter table salelist add typeNum int default 0");
			}
			// Incrementing after each branch runs every intermediate step in order, so an old
			// database passes through all later changes.
			oldVersion++;
		}
	}
}
