/*
 * Shows a searchable pick list that also accepts free text, launched for a result. start packs the
 * title, the current text and the candidate list into extras. initData reads them back, fills the
 * search box and shows the full list. Each text change filters the list on a background executor
 * and posts the result to the UI thread. Picking an item returns that item, and the left title
 * button returns whatever was typed. onSelectResult trims the value and hands it to the caller's
 * SelectCallback only on RESULT_OK.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.select.InputSelectAdapter;
import app.base.BaseActivity;
import cache.BackgroundExecutor;
import core.AppContext;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.IFilter;
import com.prirarel.widget.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框
 */
public class InputInfoActivity extends BaseActivity implements core.RecyclerListeners.OnItemClickListener, TextWatcher {
    public static final String TAG = "InputInfoActivity";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DATA_LIST = "dataList";
    public static final String EXTRA_INPUT_DATA = "inputData";
    public static final String EXTRA_RESULT_DATA = "resultData";

    public interface SelectCallback {
        void onSelected(String selectedInfo);
    }

    public AppCompatEditText searchEdit;
    public AppCompatImageView clearButton;
    public RecyclerView listView;
    public InputSelectAdapter adapter;

    public String title;
    public String inputData;
    /**
     * initData replaces this with the intent's list. Every filter starts from this full list, not
     * from the last filtered one.
     */
    public List<String> dataList = new ArrayList<>();

    /**
     * Nothing is delivered for a null callback, null data or any result code other than RESULT_OK,
     * such as the default cancel from a back press.
     */
    public static void onSelectResult(final SelectCallback callback, int resultCode, @Nullable Intent data) {
        if (callback == null) {
            return;
        }
        if (data == null) {
            return;
        }
        String result = data.getStringExtra(EXTRA_RESULT_DATA);
        if (resultCode == RESULT_OK) {
            callback.onSelected(StringUtils.trimWhitespace(result));
        }
    }

    private void updateList(final List<String> filteredList) {
        // 更新列表
        adapter.setData(filteredList);
    }

    private void filterList(CharSequence constraint) {
        // Runs on the background executor, so it only computes the list; showList moves the
        // adapter update back to the UI thread.
        List<String> filteredList = IFilter.WfAttentionFilter.searchWfAttentionList(dataList, String.valueOf(constraint));
        showList(filteredList);
    }

    public static void start(AppContext context, String title, String content, ArrayList<String> dataList, final SelectCallback callback) {
        Intent intent = new Intent(context, InputInfoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_INPUT_DATA, content);
        intent.putStringArrayListExtra(EXTRA_DATA_LIST, dataList);
        context.launchForResult(intent, (resultCode, data) -> onSelectResult(callback, resultCode, data));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_input_info;
    }

    @Override
    public void initData() {
        title = getStringExtra(EXTRA_TITLE);
        inputData = getStringExtra(EXTRA_INPUT_DATA);
        dataList = getStringArrayListExtra(EXTRA_DATA_LIST);

        // Falls back to the generic input hint when no title was passed.
        setTitle(StringUtils.defaultIfEmpty(title, ResourceUtils.getString(R.string.input_hint)));
        // setupSearchView uses searchEdit and clearButton, so initViews must have run before this.
        setupSearchView();
        showList(dataList);
    }

    @Override
    public void initViews() {
        searchEdit = (AppCompatEditText) findViewById(R.id.input_select_search_view);
        clearButton = findViewById(R.id.input_select_search_clear);
        listView = (RecyclerView) findViewById(R.id.input_select_rv);
        adapter = new InputSelectAdapter(this);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        setClickableViews(clearButton);
    }

    // ================================================ TextWatcher ===================================================================================

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // The clear button is visible only while the box holds text.
        clearButton.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // Starts empty, so a missing view or missing text still returns an empty string rather
        // than null.
        String searchText = "";
        if (searchEdit != null && searchEdit.getText() != null) {
            searchText = searchEdit.getText().toString();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_RESULT_DATA, searchText));
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            searchEdit.setText("");
        }
    }

    public final void showList(List<String> filteredList) {
        runOnUiThread(() -> updateList(filteredList));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change refilters, including the clear button emptying the box.
        filterListAsync(s);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The item is read from the adapter, which holds the filtered list, so the position
        // matches what is on screen.
        String selectedInfo = adapter.getItem(position);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_DATA, selectedInfo));
        finish();
    }

    public final void filterListAsync(CharSequence charSequence) {
        BackgroundExecutor.get().execute(() -> filterList(charSequence));
    }

    public final void setupSearchView() {
        searchEdit.setHint(String.format("请输入%s", StringUtils.defaultIfEmpty(title, "")));
        // The text is set before the watcher is added, so the initial value does not trigger a
        // filter and the full list stays visible.
        searchEdit.setText(inputData);
        searchEdit.requestFocus();
        CharSequence cs = searchEdit.getText();
        // Places the cursor after the prefilled text; null or empty text gives position 0.
        int position = cs == null ? 0 : cs.length();
        searchEdit.setSelection(Math.max(position, 0));
        searchEdit.addTextChangedListener(this);

        clearButton.setVisibility(StringUtils.isEmpty(inputData) ? View.GONE : View.VISIBLE);
    }
}
