/*
 * Supplies province, city and area lists for cascading pickers from region.db, a SQLite file
 * copied from a raw resource into the app's files directory on first use. The two-argument
 * constructor creates the lists and opens the database; the one-argument constructor does neither,
 * so the query methods need the other one. Each query clears one shared list, puts a placeholder
 * first, fills it and returns that same object. A later call therefore replaces what an earlier
 * caller holds.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evnevik.com.fastsales.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import model.RegionInfo;

public class RegionManager {
	private Context mContext;
	SQLiteDatabase database;

	ArrayList<RegionInfo> provinceList;
	ArrayList<RegionInfo> cityList;
	ArrayList<RegionInfo> areaList;

	public RegionManager(Context context) {
		mContext = context;
	}

	public RegionManager(Context context, int arg) {
		mContext = context;
		provinceList = new ArrayList<RegionInfo>();
		cityList = new ArrayList<RegionInfo>();
		areaList = new ArrayList<RegionInfo>();

		getDatabase();

	}

	/**
	 * Copies the resource only when region.db is absent and does not open it. The copy is written
	 * to region.db.tmp and then renamed, so an interrupted copy never leaves a partial region.db
	 * that later existence checks would accept.
	 */
	public void writeDateBase() {
		File file = new File(mContext.getFilesDir() + "/region.db");
		if (!file.exists()) {
			InputStream in = mContext.getResources().openRawResource(
					R.raw.region);
			int count = -1;
			try {
				FileOutputStream out = mContext.openFileOutput("region.db.tmp",
						Context.MODE_PRIVATE);
				byte[] buffer = new byte[400000];
				// Copies in 400000-byte chunks until read returns -1 at end of stream.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				// A failed rename becomes an IOException that is only logged, leaving region.db
				// absent so the next call copies again.
				if (!new File(mContext.getFilesDir(), "region.db.tmp").renameTo(file)) {
					throw new IOException("rename failed");
				}
				Log.e("导入地区数据库", "success:" + file.exists());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开地区数据库，不存在时先从资源中复制
	 */
	public void getDatabase() {
		// Opens the same region.db that writeDateBase writes, with the same temp-then-rename copy
		// when it is missing.
		String dbpath = mContext.getFilesDir() + "/region.db";

		File file = new File(dbpath);
		Log.e("region", "exits:" + file.exists());
		if (!file.exists()) {

			InputStream in = mContext.getResources().openRawResource(
					R.raw.region);

			int count = -1;
			try {
				FileOutputStream out = new FileOutputStream(dbpath + ".tmp");
				byte[] buffer = new byte[400000];
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				if (!new File(dbpath + ".tmp").renameTo(file)) {
					throw new IOException("rename failed");
				}
				// Opened only after the rename succeeds; if copying throws, database stays unset.
				database = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else {
			database = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
		}

	}

	public ArrayList<RegionInfo> getProvince() {
		provinceList.clear();
		// Columns are read by index (0 id, 1 parent id, 2 name, 5 code), so the Region table's
		// column order must stay as it is.
		Cursor cusor = database
				.rawQuery(
						"select * from Region where region_type = 1", null);
		// The placeholder with id -1 and parent -1 is always at index 0, so real regions start at
		// index 1 in a picker.
		RegionInfo dinfo = new RegionInfo();
		dinfo.setRegionId(-1);
		dinfo.setParentId(-1);
		dinfo.setRegionName("请选择...");
		dinfo.setRegionCode("");
		provinceList.add(dinfo);
		while (cusor.moveToNext()) {
			RegionInfo info = new RegionInfo();
			info.setRegionId(cusor.getInt(0));
			info.setParentId(cusor.getInt(1));
			info.setRegionName(cusor.getString(2));
			info.setRegionCode(cusor.getString(5));
			provinceList.add(info);
		}
		cusor.close();
		return provinceList;
	}

	public ArrayList<RegionInfo> getCity(int parent_id) {
		cityList.clear();
		Log.e("parent","a:"+parent_id);
		// parent_id is an int joined into the SQL, so 12 gives "...parent_id =12"; the placeholder
		// id -1 matches no rows and yields only the placeholder.
		Cursor cusor = database
				.rawQuery(
						"select * from Region where region_type = 2 and parent_id ="
								+ (parent_id), null);
		RegionInfo dinfo = new RegionInfo();
		dinfo.setRegionId(-1);
		dinfo.setParentId(-1);
		dinfo.setRegionName("请选择...");
		dinfo.setRegionCode("");
		cityList.add(dinfo);
		while (cusor.moveToNext()) {
			RegionInfo info = new RegionInfo();
			info.setRegionId(cusor.getInt(0));
			info.setParentId(cusor.getInt(1));
			info.setRegionName(cusor.getString(2));
			info.setRegionCode(cusor.getString(5));
			cityList.add(info);
		}
		cusor.close();
		return cityList;
	}
	
	/**
	 * Same as getCity but for region_type 3, with parent_id taken from a city.
	 */
	public ArrayList<RegionInfo> getArea(int parent_id) {
		areaList.clear();
		Cursor cusor = database
				.rawQuery(
						"select * from Region where region_type = 3 and parent_id ="
								+ (parent_id), null);
		RegionInfo dinfo = new RegionInfo();
		dinfo.setRegionId(-1);
		dinfo.setParentId(-1);
		dinfo.setRegionName("请选择...");
		dinfo.setRegionCode("");
		areaList.add(dinfo);
		while (cusor.moveToNext()) {
			RegionInfo info = new RegionInfo();
			info.setRegionId(cusor.getInt(0));
			info.setParentId(cusor.getInt(1));
			info.setRegionName(cusor.getString(2));
			info.setRegionCode(cusor.getString(5));
			areaList.add(info);
		}
		cusor.close();
		return areaList;
	}
}
