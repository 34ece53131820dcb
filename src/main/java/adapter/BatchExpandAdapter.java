/*
 * Binds an expandable list where each group is a heading and each child is one goods row showing
 * stock plus two editable quantity fields. Group and child views are recycled through holder
 * objects kept in the view tag. Every bind writes all fields from the child's ShowGoodsInfo again.
 * The mode flag `type` chooses between one stock figure, picked by the row's depot type, and both
 * stock figures side by side. When a quantity field loses focus, its text is parsed and passed to
 * `batchInput.updateCount` with the group and child position, so the caller owns the stored
 * counts.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.BatchInput;

import java.util.ArrayList;

import model.GoodCount;
import model.InputEditText;
import model.ShowGoodsInfo;

public class BatchExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<String> itemList;
    private ArrayList<GoodCount> countList;
    private ArrayList<ArrayList<ShowGoodsInfo>> childList;
    private BatchInput batchInput;
    // 0：按仓库类型显示一个库存，1：同时显示两个库存
    private int type;
    private BaseApp baseApp;
    /**
     * Scratch value for the stock figure chosen for the row being bound in mode 0. It is written
     * just before it is read in the same `getChildView` call.
     */
    private float kucun = 0;

    public BatchExpandAdapter(Context context, ArrayList<String> itemList, ArrayList<GoodCount> countList, ArrayList<ArrayList<ShowGoodsInfo>> childList, int type, BatchInput batchInput) {
        this.context = context;
        this.itemList = itemList;
        this.countList = countList;
        this.childList = childList;
        this.type = type;
        this.batchInput = batchInput;
        baseApp = new BaseApp();
    }

    @Override
    public int getGroupCount() {
        return itemList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childList must hold one inner list per entry of itemList, in the same order, because
        // both are indexed by the same group position.
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return itemList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in every group, which is why `hasStableIds` reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ViewHoler viewHoler;
        if (convertView == null) {
            // Inflation and `findViewById` run only for a new view; recycled views get their
            // holder back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.batch_item, null);
            viewHoler = new ViewHoler();
            viewHoler.item = (TextView) convertView.findViewById(R.id.item);
            convertView.setTag(viewHoler);
        } else {
            viewHoler = (ViewHoler) convertView.getTag();
        }
        // Reads child 0 of the group, so every group must contain at least one child or `get(0)`
        // throws. Both sort types set the same group text.
        ShowGoodsInfo czx = childList.get(groupPosition).get(0);
        if (czx.getSortType() == 0) {
            String itemStr = itemList.get(groupPosition);
            viewHoler.item.setText(itemStr);
        } else if (czx.getSortType() == 1) {
            String itemStr = itemList.get(groupPosition);
            viewHoler.item.setText(itemStr);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ViewHolderChild viewHolderChild;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.batch_item_item, null);
            viewHolderChild = new ViewHolderChild();
            viewHolderChild.item_item = (TextView) convertView.findViewById(R.id.item_item);
            viewHolderChild.bignum = (TextView) convertView.findViewById(R.id.bignum);
            viewHolderChild.basicnum = (TextView) convertView.findViewById(R.id.basicnum);
            viewHolderChild.two_danwei = (TextView) convertView.findViewById(R.id.two_danwei);
            viewHolderChild.one_danwei = (TextView) convertView.findViewById(R.id.one_danwei);
            viewHolderChild.one_edit = (InputEditText) convertView.findViewById(R.id.one_edit);
            viewHolderChild.two_edit = (InputEditText) convertView.findViewById(R.id.two_edit);
            convertView.setTag(viewHolderChild);
        } else {
            viewHolderChild = (ViewHolderChild) convertView.getTag();
        }
        /**
         * 要根据排序 设置 显示内容：0 显示尺码，1 显示颜色
         */
        ShowGoodsInfo czx = childList.get(groupPosition).get(childPosition);
        if (czx.getSortType() == 0) {
            viewHolderChild.item_item.setText(czx.getGoodsChima());
        } else if (czx.getSortType() == 1) {
            viewHolderChild.item_item.setText(czx.getGoodsColor());
        }

// 没有大单位时的布局
        if (czx.getTwo_count() <= 0) {
            // Mode 0 shows a single stock figure: depot type 0 uses kucun_one and depot type 1
            // uses kucun_two, all in single units. Mode 1 shows kucun_one in bignum and kucun_two
            // in basicnum.
            if (type == 0) {
                if (czx.getDepotType() == 0) {
                    kucun = czx.getKucun_one();
                } else if (czx.getDepotType() == 1) {
                    kucun = czx.getKucun_two();
                }
                viewHolderChild.bignum.setVisibility(View.INVISIBLE);
                viewHolderChild.basicnum.setText(BaseApp.FloatToInt(kucun) + czx.getOne_danwei());
            } else if (type == 1) {
                viewHolderChild.bignum.setVisibility(View.VISIBLE);
                viewHolderChild.bignum.setText(czx.getKucun_one() + " " + czx.getOne_danwei());
                viewHolderChild.basicnum.setText(czx.getKucun_two() + " " + czx.getOne_danwei());
            }
            // Without a pack size there is no large unit, so its label and input are hidden.
            // INVISIBLE rather than GONE keeps the row's column widths.
            viewHolderChild.two_danwei.setVisibility(View.INVISIBLE);
            viewHolderChild.two_edit.setVisibility(View.INVISIBLE);
        } else {
// 有大单位时的布局
            if (type == 0) {
                if (czx.getDepotType() == 0) {
                    kucun = czx.getKucun_one();
                } else if (czx.getDepotType() == 1) {
                    kucun = czx.getKucun_two();
                }
                viewHolderChild.bignum.setVisibility(View.VISIBLE);
                // Splits stock into whole packs plus the leftover single units. For example, stock
                // 30 with two_count 12 gives (int)(30/12)=2 packs and 30%12=6 units.
                viewHolderChild.bignum.setText((int) (kucun / czx.getTwo_count()) + czx.getTwo_danwei());
                viewHolderChild.basicnum.setText(BaseApp.FloatToInt(kucun
                        % czx.getTwo_count())
                        + czx.getOne_danwei());

            } else if (type == 1) {
                viewHolderChild.bignum.setVisibility(View.VISIBLE);
                // In mode 1, each stock figure gets the same pack-plus-remainder split in one
                // line. With kucun_one 25, kucun_two 7 and two_count 10, the lines read 2 packs 5
                // units and 0 packs 7 units.
                viewHolderChild.bignum.setText((int) (czx.getKucun_one() / czx.getTwo_count())
                        + czx.getTwo_danwei()
                        + BaseApp.FloatToInt(czx.getKucun_one() % czx.getTwo_count())
                        + czx.getOne_danwei());
                viewHolderChild.basicnum.setText((int) (czx.getKucun_two() / czx.getTwo_count())
                        + czx.getTwo_danwei()
                        + BaseApp.FloatToInt(czx.getKucun_two() % czx.getTwo_count())
                        + czx.getOne_danwei());

            }
            viewHolderChild.two_danwei.setVisibility(View.VISIBLE);
            viewHolderChild.two_edit.setVisibility(View.VISIBLE);
        }
        // Edit fields are refilled from the data on every bind, so a recycled row shows this
        // child's entered counts and not the previous occupant's.
        viewHolderChild.one_edit.setText(baseApp.floatDecimal(czx.getEditCountSingle())
                + "");
        viewHolderChild.one_danwei.setText(czx.getOne_danwei());
        viewHolderChild.two_edit.setText(czx.getEditCount() + "");
        viewHolderChild.two_danwei.setText(czx.getTwo_danwei());
// 失去焦点时把输入的数量更新到数据中
        final ViewHolderChild finalViewHolderChild = viewHolderChild;
        // The listener is replaced on each bind and captures this bind's groupPosition and
        // childPosition, so a commit from a recycled row updates the child it now shows.
        viewHolderChild.one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    finalViewHolderChild.one_edit.selectAll();
                    // 此处为得到焦点时的处理内容
                } else {
                    // 此处为失去焦点时的处理内容
                    try {
                        // An empty field is rewritten as "0" before parsing, so clearing the field
                        // commits zero instead of raising a parse error.
                        if (finalViewHolderChild.one_edit.getText().toString().equals("")) {
                            finalViewHolderChild.one_edit.setText("0");
                        }
                        float one_edit_num = Float.parseFloat(finalViewHolderChild.one_edit.getText()
                                .toString());
                        // The single-unit field uses kind 1 and passes its float in the last
                        // argument, with 0 in the pack slot.
                        batchInput.updateCount(1, groupPosition, childPosition, 0,
                                one_edit_num);
                    } catch (NumberFormatException e) {
                        // On unparsable text a toast is shown and updateCount is not called, so
                        // the stored count is unchanged.
                        Toast.makeText(context, "请输入有效数量", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });
        viewHolderChild.two_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    finalViewHolderChild.two_edit.selectAll();
                } else {
                    try {
                        if (finalViewHolderChild.two_edit.getText().toString().equals("")) {
                            finalViewHolderChild.two_edit.setText("0");
                        }
                        // The pack field is parsed as an integer, so a decimal such as "1.5" goes
                        // to the toast branch.
                        int two_edit_num = Integer.parseInt(finalViewHolderChild.two_edit.getText()
                                .toString());
                        // The pack field uses kind 0 and passes its integer in the fourth
                        // argument, with 0 in the single-unit slot.
                        batchInput.updateCount(0, groupPosition, childPosition, two_edit_num, 0);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "请输入有效数量", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ViewHoler {
        TextView item;
    }

    private static class ViewHolderChild {
        TextView bignum;
        TextView basicnum;
        TextView two_danwei;
        TextView one_danwei;
        InputEditText one_edit;
        InputEditText two_edit;
        TextView item_item;
    }
}
