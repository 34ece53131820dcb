/*
 * Lists the saved sales orders read from the local database and sends the user to GoodsListMain to
 * create or edit one. onCreate builds the views and listeners in init, then fills the list through
 * updateData, and opens GoodsListMain at once if no order exists. The same list object is handed
 * to the adapter, and both updateData and the delete handler change it in place before notifying
 * the adapter. updateData runs again on onRestart and whenever the BaseHandler registered with the
 * application calls updateUi, while finishUi closes this screen.
 */
package uimain;

import adapter.KaidanAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.BaseInterface;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.GoodsListView;
import model.Kaidan;

import salelist.GoodsListMain;

/**
 * 开单列表
 */
public class KaidanMain extends Activity {
    public static int handlerWhat = 0;
    public static int GoodsMainfinsh = 1;
    KaidanAdapter adapter;
    GoodsListView listView;
    TextView fanhui;
    TextView sure;
    ArrayList<Kaidan> list;
    BaseApplication application;
    DatabaseDao databaseDao;
    BaseHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaidan_main);
        application = (BaseApplication) getApplication();
        application.addActivity(KaidanMain.this);
        databaseDao = new DatabaseDao(this);
        // The list must exist before init, because the adapter is built with it there.
        list = new ArrayList<Kaidan>();
        init();
        // Must follow init: updateData calls adapter.notifyDataSetChanged, and the adapter is
        // still null until init creates it.
        updateData();
        // With no stored orders the user goes straight to the new-order screen; this screen stays
        // underneath it.
        if (list.size() == 0) {
            Intent intent = new Intent(this, GoodsListMain.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updateData();
    }

    public void init() {
        listView = (GoodsListView) findViewById(R.id.listview);
        fanhui = (TextView) findViewById(R.id.fanhui);
        sure = (TextView) findViewById(R.id.sure);

        adapter = new KaidanAdapter(KaidanMain.this, list);
        adapter.setOnRightItemClickListener(new KaidanAdapter.onRightItemClickListener() {

            @Override
            public void onRightItemClick(View v, int position) {
                // getChildAt works on visible rows only, so the adapter position is shifted by the
                // first visible one; for example, position 7 with row 5 at the top gives child
                // index 2.
                listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));
                // The order is read before list.remove so its kdno is still available for deleting
                // its rows from the database.
                Kaidan tmpkaidan = list.get(position);
                databaseDao.deleteSaleData(tmpkaidan.getKdno());
                list.remove(position);
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(KaidanMain.this, GoodsListMain.class);
                Kaidan tmpkaidan = list.get(position);
                Bundle bundle = new Bundle();
                // The "have" flag and the serialized order under "kaidan" tell GoodsListMain to
                // open an existing order; the sure button sends neither.
                intent.putExtra("have", true);
                bundle.putSerializable("kaidan", tmpkaidan);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KaidanMain.this, GoodsListMain.class);
                startActivity(intent);
            }
        });
        // updateUi reloads the list from the database and finishUi closes this activity.
        handler = new BaseHandler(new BaseInterface() {
            @Override
            public void updateUi() {
                updateData();
            }

            @Override
            public void finishUi() {
                KaidanMain.this.finish();
            }
        });
        // Registering on the application lets code that holds the application's handler reach this
        // screen's updateUi and finishUi.
        application.setHandler(handler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen, and returning true stops the default handling from running
            // too.
            case KeyEvent.KEYCODE_BACK:
                KaidanMain.this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void updateData() {
        // Clearing first keeps a reload from appending the same orders a second time.
        list.clear();
        ArrayList<Kaidan> tmpList = databaseDao.readSaleListData("all");
        for (int i = 0; i < tmpList.size(); i++) {
            list.add(tmpList.get(i));
            // Logs each order number as it is copied into the list.
            Log.e("list", "" + tmpList.get(i).getKdno());
        }
        adapter.notifyDataSetChanged();
    }
}
