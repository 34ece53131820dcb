/*
 * Displays a full-screen popup list of the sales orders a search returned and lets the user pick
 * one to open in SaleOutMain. The constructor inflates the layout, configures the window and calls
 * init. init binds the list to OutMoreAdapter and decides on each tap, from the order's status and
 * call count, whether to refuse it, ask for confirmation or open it directly. Opening passes the
 * tapped OutSalelistInfo as the "outsale" extra with action "2" and then dismisses the popup.
 */
package saleout;

import adapter.OutMoreAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.OutSalelistInfo;

import uimain.SaleOutMain;

public class MorePopView extends PopupWindow {//继承PopupWindow类
    Context context;
    View view;
    LayoutInflater inflater;
    ListView listView;
    OutMoreAdapter adapter;
    ArrayList<OutSalelistInfo> list;

    /**
     * list must be non-null, because its size is logged before anything else. The popup keeps this
     * same list and indexes it by the tapped position.
     */
    public MorePopView(Context context, ArrayList<OutSalelistInfo> list) {
        super(context);
        this.context = context;
        this.list = list;
        Log.e("stagList", "stagList:" + list.size());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.morepopview, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//设置弹出窗体的高
        // Being focusable and outside-touchable lets a touch outside the content, or the back key,
        // close the popup.
        setFocusable(true);//设置弹出窗体可点击
        // 设置弹出窗体动画效果  take_photo_anim
        setAnimationStyle(R.style.take_photo_anim);
        setOutsideTouchable(true);//点击外面消失
        // init must run after setContentView, because it looks up the ListView inside the inflated
        // view.
        init();
    }

    public void init() {
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new OutMoreAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Status 0 or 1 is refused with a toast and does not open. Status 2 can be opened.
                // Any other status is ignored with no feedback.
                switch (list.get(position).getcOrderStatus()) {
                    case 0:
                    case 1:
                        BaseApp baseApp = new BaseApp();
                        baseApp.playMusic(context, 2);
                        Toast.makeText(context, "未审核订单...", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // An order whose cCallNum is above 0 needs confirmation first. For
                        // example, cCallNum 1 shows the dialog, while cCallNum 0 opens at once.
                        if (list.get(position).getcCallNum() > 0) {
                            BaseApp baseApp2 = new BaseApp();
                            baseApp2.playMusic(context, 2);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // The positive button is the one labelled 取消 and does nothing. The
                            // negative button, labelled 确定, opens the order.
                            builder.setTitle("提示").setMessage("该单已出库,是否再次出库").
                                    setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(context, SaleOutMain.class);
                                    intent.putExtra("outsale", list.get(position));
                                    intent.putExtra("action", "2");
                                    context.startActivity(intent);
                                    // This is qualified with MorePopView.this because plain this
                                    // would refer to the anonymous listener.
                                    MorePopView.this.dismiss();
                                }
                            }).show();
                        } else {
                            Intent intent = new Intent(context, SaleOutMain.class);
                            intent.putExtra("outsale", list.get(position));
                            intent.putExtra("action", "2");
                            context.startActivity(intent);
                            MorePopView.this.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
