/*
 * Shows a dialog whose autocomplete field suggests entries from a list of strings given by the
 * caller.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.util.ArrayList;

public class SelectWuliuDialog extends Dialog {
	
	AutoCompleteTextView autoText;
	ListView list_wuliu;
	ArrayAdapter<String> listAdapter;
	ArrayAdapter<String> autoAdapter;
	ArrayList<String> list;
	Context context;
	ChangeText changeText;

	/**
	 * The list is kept as passed and read only when init builds the adapters during onCreate.
	 */
	public SelectWuliuDialog(Context context, int themeResId,ArrayList<String> list, ChangeText changeText) {
		super(context, themeResId);
		this.context = context;
		this.changeText = changeText;
		this.list=list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_wuliu);
		init();
	}

	public void init() {
		 autoText=(AutoCompleteTextView) findViewById(R.id.auto_wuliu);
		 list_wuliu=(ListView) findViewById(R.id.list_wuliu);
		String[] arr={"aa","aab","aac"};
		new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,arr);
		 // Both adapters wrap the caller's list, but only autoAdapter is attached, to the
		 // autocomplete field.
		 autoAdapter=new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,list);
		 listAdapter=new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,list);
		 autoText.setAdapter(autoAdapter);
		 
	}

}
