/*
 * Shows a confirmation dialog that sums up how the scanned goods differ from an outbound order: a
 * text of missing goods, a count of goods whose quantity differs, and a text of newly added goods.
 * Each of the three rows appears only when its value is non-empty or non-zero. Callers pass those
 * values to the themed constructor, hand over the handler, lists and order through setParam, and
 * then show the dialog. Confirming forwards that stored state to OutSendTypeDialog.
 */
package saleout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.Kaidan;
import model.ShowGoodsInfo;

/**
 * 出库-商品差异提示框
 */
public class CheckGoodDialog extends Dialog implements View.OnClickListener {

    private String lackGood = "";// 缺少商品
    private String newGood = "";// 新增商品

    private TextView lack_tv, diff_tv, new_tv;
    private TextView clost_tv;// 取消
    private TextView submit_tv;//提交

    private int diffGood;// 差异商品数
    private Handler handler;
    private Kaidan kaidan;

    private Context context;// 上下文
    private ArrayList<ShowGoodsInfo> oweList;
    private ArrayList<ShowGoodsInfo> stagList;

    public CheckGoodDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * lack and news must not be null, because onCreate calls equals on them; pass "" or 0 to hide
     * a row. The one-argument constructor leaves every row hidden.
     */
    public CheckGoodDialog(@NonNull Context context, @StyleRes int themeResId, String lack, int diff, String news) {
        super(context, themeResId);
        this.context = context;
        this.lackGood = lack;
        this.diffGood = diff;
        this.newGood = news;
    }

    /**
     * Call this before the submit button can be tapped, because submit reads these fields. They
     * are only stored here and are handed on as they are to OutSendTypeDialog.
     */
    public void setParam(Handler handler, ArrayList<ShowGoodsInfo> stagList, Kaidan kaidan,
                         ArrayList<ShowGoodsInfo> oweList) {
        this.handler = handler;
        this.stagList = stagList;
        this.kaidan = kaidan;
        this.oweList=oweList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkgood);
        lack_tv = (TextView) findViewById(R.id.lack_tv);
        diff_tv = (TextView) findViewById(R.id.diff_tv);
        new_tv = (TextView) findViewById(R.id.new_tv);
        clost_tv = (TextView) findViewById(R.id.clost_tv);
        submit_tv = (TextView) findViewById(R.id.submit_tv);
        // Hidden rows use GONE rather than INVISIBLE, so they take no space. For example, lack "",
        // diff 3 and news "" leave only the count line visible.
        if(lackGood.equals("")){
            lack_tv.setVisibility(View.GONE);
        }else{
            lack_tv.setVisibility(View.VISIBLE);
            lack_tv.setText("缺少商品: "+lackGood);
        }
        if(diffGood==0){
            diff_tv.setVisibility(View.GONE);
        }else{
            diff_tv.setVisibility(View.VISIBLE);
            diff_tv.setText("数量不一致商品数: "+ diffGood +" 个");
        }

        if(newGood.equals("")){
            new_tv.setVisibility(View.GONE);
        }else{
            new_tv.setVisibility(View.VISIBLE);
            new_tv.setText("出库新增的商品： "+newGood);
        }
        clost_tv.setOnClickListener(this);
        submit_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clost_tv:
                dismiss();
                break;
            case R.id.submit_tv:

                // Confirming opens OutSendTypeDialog with the state from setParam and then closes
                // this dialog. Cancelling only dismisses, so nothing is forwarded.
                OutSendTypeDialog co=new OutSendTypeDialog(context,R.style.selectUserDialog,stagList,handler,
                        kaidan,oweList);
                co.show();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
