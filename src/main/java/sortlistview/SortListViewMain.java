/*
 * Shows a picker dialog over a map of number to name. onCreate turns each entry into a {letter,
 * name, number} row, sorts the rows, and binds showList, a filtered view of allList, to the list
 * through SortAdapter. Typing in the filter box rebuilds showList, and the sidebar jumps to the
 * first row of a touched letter. A tap on a row hands its name and number to the ChangeText
 * callback and closes the dialog. Item clicks, filtering and the sidebar all read showList, so a
 * position always refers to what is on screen.
 */
package sortlistview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import evnevik.com.fastsales.R;
import interface_model.ChangeText;

/**
 * 物流选择：按首字母排序的列表，顶部输入过滤，右侧字母索引。选中后回调 leftText(名称, 编号)
 */
public class SortListViewMain extends Dialog {
    /**
     * Sets the order of the groups and of the sidebar. '#' comes last, so rows whose first
     * character gets no letter sort after Z.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    // GB2312 level-1 hanzi are ordered by pinyin; each code is the first hanzi of a letter.
    private static final int[] GB_CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * Letter i covers codes from GB_CODES[i] up to but not including GB_CODES[i + 1]. The table
     * therefore has one more entry than this string, and its last entry is only an upper bound.
     */
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private Context context;
    private HashMap<String, String> map;
    private ChangeText changeText;
    /** 每项为 {首字母, 名称, 编号} */
    private ArrayList<String[]> allList = new ArrayList<>(), showList = new ArrayList<>();
    private SortAdapter adapter;
    private ListView listView;
    private TextView letterDialog;

    public SortListViewMain(Context context, int themeResId, HashMap<String, String> map, ChangeText changeText) {
        super(context, themeResId);
        this.context = context;
        this.map = map;
        this.changeText = changeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sortlist_main);
        for (Map.Entry<String, String> e : map.entrySet()) {
            // The map key becomes the row's number and the value becomes the name that is shown
            // and filtered.
            allList.add(new String[]{getLetter(e.getValue()), e.getValue(), e.getKey()});
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(allList, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                // Rows are ordered by the letter's place in LETTERS first, and rows with the same
                // letter are then ordered by name with the Chinese collator.
                int c = LETTERS.indexOf(a[0]) - LETTERS.indexOf(b[0]);
                return c != 0 ? c : collator.compare(a[1], b[1]);
            }
        });
        showList.addAll(allList);
        listView = (ListView) findViewById(R.id.sortlist);
        letterDialog = (TextView) findViewById(R.id.letter_dialog);
        adapter = new SortAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This indexes showList, not allList, because the adapter shows the filtered rows.
                changeText.leftText(showList.get(position)[1], showList.get(position)[2]);
                dismiss();
            }
        });
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ClearEditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so spaces alone give an empty string; every name contains it,
                // and the full list comes back.
                filter(s.toString().trim());
            }
        });
        final TextView sidebar = (TextView) findViewById(R.id.sidebar);
        // The regex puts a newline after every character but the last, giving one letter per line,
        // 27 lines in all.
        sidebar.setText(LETTERS.replaceAll("(.)(?!$)", "$1\n"));
        sidebar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps the touch height to one of the 27 letters: y 100 on a 540 px bar gives 100
                // / 540 × 27 = 5, the letter F. Drags above or below the bar are clamped to A or
                // #.
                int i = (int) (event.getY() / v.getHeight() * LETTERS.length());
                String letter = String.valueOf(LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, i))));
                boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                letterDialog.setText(letter);
                letterDialog.setVisibility(up ? View.GONE : View.VISIBLE);
                // Scrolls to the first shown row of that letter; if the filter left no such row,
                // the list stays where it is.
                for (int p = 0; p < showList.size(); p++) {
                    if (showList.get(p)[0].equals(letter)) {
                        listView.setSelection(p);
                        break;
                    }
                }
                // Consuming every event keeps the bar receiving the whole drag, including the up
                // that hides the letter bubble.
                return true;
            }
        });
    }

    /** 名称包含输入内容，或输入的单个字母与首字母相同 */
    private void filter(String str) {
        showList.clear();
        for (String[] item : allList) {
            // A one-letter input such as w also matches every row in group W, even when no name
            // contains it.
            if (item[1].contains(str) || item[0].equalsIgnoreCase(str)) {
                showList.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** 取首字的拼音首字母（汉字按 GB2312 一级字库区段），其他字符归入 # */
    public static String getLetter(String name) {
        if (name == null || name.trim().length() == 0) return "#";
        char c = name.trim().charAt(0);
        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') return String.valueOf(Character.toUpperCase(c));
        try {
            byte[] b = String.valueOf(c).getBytes("GB2312");
            // Characters that encode to a single byte, such as digits, skip the lookup and return
            // #. Codes below the first table entry, or at or above the last, also end at #.
            if (b.length == 2) {
                // Joins the two bytes big-endian, so 0xB0 and 0xA1 give 0xB0A1. That value falls
                // in the first range and returns A.
                int code = (b[0] & 0xff) << 8 | (b[1] & 0xff);
                for (int i = 0; i < GB_LETTERS.length(); i++) {
                    if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) return String.valueOf(GB_LETTERS.charAt(i));
                }
            }
        } catch (Exception e) {
            // An encoding failure is only logged, and the name files under #.
            e.printStackTrace();
        }
        return "#";
    }

    class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sortlist_item, null);
            }
            // Views are reused through convertView, so the header's visibility is set again on
            // every call, because a recycled view may still show it from its previous row.
            TextView catalog = (TextView) convertView.findViewById(R.id.sort_catalog);
            String letter = showList.get(position)[0];
            // The letter header is shown only above the first item of its group.
            catalog.setVisibility(position == 0 || !showList.get(position - 1)[0].equals(letter) ? View.VISIBLE : View.GONE);
            catalog.setText(letter);
            ((TextView) convertView.findViewById(R.id.sort_name)).setText(showList.get(position)[1]);
            return convertView;
        }
    }
}
