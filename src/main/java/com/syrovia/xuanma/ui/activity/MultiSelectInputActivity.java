/*
 * Lets the user build one free-text value by typing in a search box or tapping list entries, and
 * hands it back to a caller through a callback. start packs the title, current text and entry list
 * into the intent and registers a result handler that routes to the static onActivityResult.
 * initViews must run before initData, which fills the adapter and calls initSearch. inputText
 * holds the current value: tapping an entry goes through toggleKeyword and typing goes through
 * afterTextChanged. Both end in refreshList, which pushes inputText to the box, the adapter and
 * the clear button.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.prirarel.widget.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import framework.AppContext;
import framework.RecyclerListeners;
import app.ui.select.InputSelectAdapter;

/**
 * Picks keywords from a list into one free-text value; each tapped item is added to or removed
 * from the text, and the title bar's left part returns the text.
 */
public class MultiSelectInputActivity extends BaseActivity implements RecyclerListeners.OnItemClickListener, TextWatcher {
    public static final String TAG = "MultiSelectInputActivity";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_INPUT_DATA = "inputData";
    public static final String EXTRA_DATA_LIST = "dataList";
    public static final String EXTRA_RESULT = "resultData";

    public AppCompatEditText searchView;
    public AppCompatImageView clearButton;
    public RecyclerView recyclerView;
    public InputSelectAdapter adapter;

    public String title;
    public String inputText;

    public interface ResultCallback {
        void onResult(String text);
    }

    /**
     * The callback fires only for RESULT_OK with a non-null intent. A cancelled screen or a
     * missing intent leaves the caller's value untouched, and the returned text is trimmed of
     * surrounding whitespace before it is delivered.
     */
    public static void onActivityResult(ResultCallback callback, int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (data == null) {
            return;
        }
        String resultData = data.getStringExtra(EXTRA_RESULT);
        if (resultCode == RESULT_OK) {
            callback.onResult(StringUtils.trimWhitespace(resultData));
        }
    }

    public static void start(AppContext context, String title, String text, ArrayList<String> dataList, ResultCallback callback) {
        Intent intent = new Intent(context, MultiSelectInputActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_INPUT_DATA, text);
        intent.putStringArrayListExtra(EXTRA_DATA_LIST, dataList);
        context.startActivityForResult(
                intent, (resultCode, data) -> onActivityResult(callback, resultCode, data)
        );
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_input_info;
    }

    @Override
    public void initData() {
        // Reads back the values start stored under the same keys; a missing or empty title falls
        // back to the generic input hint for the screen title.
        title = getString(EXTRA_TITLE);
        inputText = getString(EXTRA_INPUT_DATA);
        setTitle(StringUtils.defaultIfEmpty(title, ResourceUtils.getString(R.string.input_hint)));
        // adapter is created in initViews, so that method has to have run before this one.
        adapter.setData(getStringArrayList(EXTRA_DATA_LIST));
        initSearch();
    }

    @Override
    public void initViews() {
        searchView = findViewById(R.id.input_select_search_view);
        clearButton = findViewById(R.id.input_select_search_clear);
        recyclerView = findViewById(R.id.input_select_rv);

        adapter = new InputSelectAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        setOnClickListener(clearButton);
    }

    public final void initSearch() {
        searchView.setHint(String.format("请输入%s", StringUtils.defaultIfEmpty(title, "")));
        // The initial text is written into the box before the watcher is attached, so this first
        // setText does not come back through afterTextChanged.
        refreshList(true);
        searchView.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // Clearing goes through refreshList(true) so the box itself is emptied as well as the
            // stored text.
            inputText = "";
            refreshList(true);
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // Leaving through the title bar's left action counts as confirming: the current text is
        // returned with RESULT_OK and trimmed later by onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, inputText));
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing replaces inputText wholesale. Passing false keeps refreshList from writing the
        // same text back into the box, which would move the cursor to the end and re-enter this
        // watcher.
        inputText = s.toString();
        refreshList(false);
    }

    @Override
    public void onItemClick(RecyclerView rv, View iv, int pos) {
        toggleKeyword(adapter.getItem(pos));
    }

    // Removes the keyword from the input when present, otherwise appends it
    public final void toggleKeyword(String keyword) {
        // Keywords are joined with no separator. With inputText "ab" and keyword "c" the result is
        // "abc"; with a blank inputText the result is just "c", dropping any spaces.
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlankOrEmpty(inputText)) {
            String remaining = removeKeyword(inputText, keyword);
            if (remaining != null) {
                inputText = remaining;
                sb.append(inputText);
            } else {
                sb.append(inputText).append(keyword);
            }
        } else {
            sb.append(keyword);
        }
        inputText = sb.toString();
        // Writing the new text into the box fires afterTextChanged, whose refreshList(false) does
        // not write back again, so the chain stops after one round.
        refreshList(true);
    }

    // Returns the text without the keyword's own occurrences, or null when it has none; an
    // occurrence lying inside a longer listed keyword belongs to that keyword and is kept.
    private String removeKeyword(String text, String keyword) {
        if (keyword == null) {
            return null;
        }
        // An empty keyword returns the text unchanged rather than null, so toggleKeyword leaves
        // inputText as it was instead of appending.
        if (keyword.isEmpty()) {
            return text;
        }
        // covered marks characters that belong to a longer list entry containing the keyword.
        // Example: entries "acid" and "strong acid", text "strong acidacid", keyword "acid".
        // Positions 0 to 10 are covered, so only the trailing "acid" at 11 is cut, giving "strong
        // acid".
        boolean[] covered = new boolean[text.length()];
        List<String> items = getStringArrayList(EXTRA_DATA_LIST);
        if (items != null) {
            for (String item : items) {
                if (item == null || item.length() <= keyword.length() || !item.contains(keyword)) {
                    continue;
                }
                // Every occurrence is marked, overlapping ones included, since the search restarts
                // one character after each hit.
                for (int i = text.indexOf(item); i >= 0; i = text.indexOf(item, i + 1)) {
                    for (int j = i; j < i + item.length(); j++) {
                        covered[j] = true;
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean removed = false;
        int i = 0;
        while (i < text.length()) {
            // Matches are consumed left to right without overlap: text "aaa" with keyword "aa"
            // drops the first two characters and keeps "a".
            if (!covered[i] && text.startsWith(keyword, i)) {
                i += keyword.length();
                removed = true;
            } else {
                sb.append(text.charAt(i++));
            }
        }
        // null rather than the unchanged text tells toggleKeyword that the keyword was absent and
        // should be appended.
        return removed ? sb.toString() : null;
    }

    // Writes the text back into the search box only when it changed from outside the box
    public final void refreshList(boolean isItemClick) {
        int closeIconVisibility;
        if (isItemClick) {
            searchView.setText(inputText);
            Editable text = searchView.getText();
            int cursor = text != null ? text.length() : 0;
            // Puts the cursor at the end of the new text; an empty box gives 0.
            searchView.setSelection(Math.max(cursor, 0));
        }
        // Every refresh hands the adapter the current text and rebinds all rows, whatever the
        // source of the change.
        adapter.selectedValue = inputText;
        adapter.notifyDataSetChanged();
        // The clear button is shown only while there is text.
        closeIconVisibility = StringUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE;
        clearButton.setVisibility(closeIconVisibility);
    }
}
