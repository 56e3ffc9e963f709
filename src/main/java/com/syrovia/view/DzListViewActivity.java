/*
 * Hosts a DzListView in a SwipeRefreshLayout and connects it to a DzListViewPage callback.
 * onCreate picks the layout, applies the status bar height to the title bar, finds the list and
 * the refresh layout, and gives the page references to this activity and to the list. Title option
 * clicks run the base handler first and are then passed to the page.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

@SuppressLint("HandlerLeak")
public class DzListViewActivity extends DzActivity {

    public DzListView listView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * 打开列表视图的调用方法
     *
     * @param context  当前上下文
     * @param callback 页面回调
     */
    public static void start(Context context, ActivityCallback callback) {
        DzActivity.showClass(DzListViewActivity.class, context, callback);
    }

    public DzListView getListView() {
        return listView;
    }

    /**
     * @return 获取布局的资源ID
     */
    public int getLayoutId() {
        return R.layout.activity_listview_ios;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout choice: the callback's value if positive, otherwise getLayoutId(), otherwise the
        // bundled layout; a callback returning 0 falls through to getLayoutId().
        int layoutId = -1;
        if (callback != null) {
            layoutId = callback.getDefaultResultCode();
        }
        if (layoutId <= 0) {
            layoutId = getLayoutId();
        }
        if (layoutId <= 0) {
            layoutId = R.layout.activity_listview_ios;
        }
        setContentView(layoutId);

        View titleView = findViewById(R.id.title_main);
        if (titleView != null) {
            StatusBarUtils.applyTitleBarHeight(titleView, this);
        }
        listView = findViewById(R.id.lv_listview);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull to refresh starts disabled; a page can turn it on through refreshLayout.
        refreshLayout.setEnabled(false);

        // Runs after setContentView and findViewById, so the page receives the list as found in
        // the inflated layout.
        if (callback instanceof DzListViewPage) {
            ((DzListViewPage) callback).activity = this;
            ((DzListViewPage) callback).listView = listView;
        }
        // After a recreation with saved state the activity calls onBackPressed instead of
        // rebuilding the page.
        if (savedInstanceState != null) {
            onBackPressed();
        }
    }

    @Override
    public void onTitleOption2Click(View view) {
        super.onTitleOption2Click(view);
        // The page handler runs after the base class has handled the click.
        if (callback instanceof DzListViewPage) {
            ((DzListViewPage) callback).onTitleOption2Click(view);
        }
    }

    @Override
    public void onTitleOption3Click(View view) {
        super.onTitleOption3Click(view);
        if (callback instanceof DzListViewPage) {
            ((DzListViewPage) callback).onTitleOption3Click(view);
        }
    }

    @Override
    public void onTitleOptionClick(View view) {
        super.onTitleOptionClick(view);
        if (callback instanceof DzListViewPage) {
            ((DzListViewPage) callback).onTitleOptionClick(view);
        }
    }
}
