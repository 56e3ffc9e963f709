/*
 * Wraps a Material TabLayout whose tabs are custom views, each made of a title text and an
 * indicator bar, styled from XML attributes. readAttributes runs first in initView because the tab
 * mode and the indicator settings it reads are used when the inner layout is inflated and
 * configured. addTab builds each tab view with createTabItem and records its title and view in
 * parallel lists. A listener added in initView recolours the titles and shows only the selected
 * tab's indicator. setupWithViewPager adds a second listener that also moves a ViewPager.
 * tabIndicatorWidth is static, so it holds the width read by whichever instance was built last.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DimenUtils;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnhanceTabLayout extends FrameLayout {
    public TabLayout tabLayout;
    public List<String> tabTitles;
    /**
     * Same order as tabTitles and as the tab positions, but it holds only tabs added through
     * addTab.
     */
    public List<View> tabViews;
    /**
     * 选中TAB指示器宽度
     */
    public static int tabIndicatorWidth;
    /**
     * -1 makes the indicator match the tab width, 0 sizes it to the title text, and a positive
     * value is a pixel width; values below -1 leave the indicator untouched on selection.
     */
    private int layoutIndicatorWidth;
    /**
     * 当前TAB模式
     */
    public int tabMode;
    /**
     * 未选中TAB颜色
     */
    public int unselectedTextColor;
    /**
     * 选中TAB颜色
     */
    public int selectedTextColor;
    /**
     * 选中TAB指示器颜色
     */
    public int indicatorColor;
    /**
     * 选中TAB指示器高度
     */
    public int indicatorHeight;
    /**
     * TAB字体大小
     */
    public int tabTextSize;

    /**
     * Every constructor ends in initView, so the inner TabLayout and the lists exist once
     * construction is done.
     */
    public EnhanceTabLayout(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public static View createTabItem(Context context, String tabName, int indicatorWidth, int indicatorHeight, int textSize, int textColor) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item_layout, null);
        TextView tabTitle = (TextView) view.findViewById(R.id.tab_item_text);
        View tabIndicator = view.findViewById(R.id.tab_item_indicator);
        // TextView.setTextSize(float) takes sp, so the pixel size from the attributes is converted
        // first.
        tabTitle.setTextSize(DimenUtils.pxToSp(context, textSize));
        tabTitle.setTextColor(textColor);
        tabTitle.setText(tabName);
        ViewGroup.LayoutParams layoutParams = tabIndicator.getLayoutParams();
        if (indicatorWidth == -1) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (indicatorWidth == 0) {
            // Text width plus the title's horizontal padding; for example text measuring 48 px
            // with 8 px of padding on each side gives 64.
            layoutParams.width = (int) (tabTitle.getPaint().measureText(tabName) + tabTitle.getPaddingLeft() + tabTitle.getPaddingRight());
        } else {
            layoutParams.width = indicatorWidth;
        }
        layoutParams.height = indicatorHeight;
        tabIndicator.setLayoutParams(layoutParams);
        return view;
    }

    public void setOnTabSelectedListener(TabLayout.BaseOnTabSelectedListener listener) {
        // This sets a listener in addition to the recolouring listener added in initView through
        // addOnTabSelectedListener, which stays in place.
        tabLayout.setOnTabSelectedListener(listener);
    }

    public void addTab(String tabName) {
        tabTitles.add(tabName);
        // New tabs start in the unselected colour; the indicator keeps its inflated visibility
        // until a tab is selected.
        View view = createTabItem(getContext(), tabName, layoutIndicatorWidth, indicatorHeight, tabTextSize, unselectedTextColor);
        // The view is stored before the tab is added, because adding the first tab to an empty
        // TabLayout selects it and the listeners fire during addTab.
        tabViews.add(view);
        tabLayout.addTab(tabLayout.newTab().setCustomView(view));
    }

    public List<View> getTabViews() {
        return tabViews;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public final void initView(Context context, AttributeSet attributeSet) {
        readAttributes(context, attributeSet);
        tabTitles = new ArrayList<>();
        tabViews = new ArrayList<>();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.enhance_tab_layout, this, true);
        tabLayout = view.findViewById(R.id.enhance_tab_view);
        // Attribute value 1 gives fixed tabs; any other value, including the default 2, gives
        // scrollable tabs.
        tabLayout.setTabMode(tabMode == 1 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recolours every tab: the one at index tab.getPosition() gets the selected colour and a
                // freshly built rounded indicator, and the rest get the unselected colour.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View item = tabLayout.getTabAt(i).getCustomView();
                    // A tab with no custom view ends the whole loop, so tabs after it keep their
                    // old colours.
                    if (item == null) {
                        return;
                    }
                    TextView tabTitle = item.findViewById(R.id.tab_item_text);
                    if (i == tab.getPosition()) {//选中
                        tabTitle.setTextColor(selectedTextColor);
                        if (layoutIndicatorWidth >= -1) {
                            View tabIndicator = item.findViewById(R.id.tab_item_indicator);
                            GradientDrawable gd = new GradientDrawable();
                            gd.setColor(indicatorColor);
                            // Each selection builds a new rounded drawable in indicatorColor, with
                            // the corner radius taken from a dimension resource.
                            gd.setCornerRadius(context.getResources().getDimension(R.dimen.view_horizontal_padding2));
                            tabIndicator.setBackgroundDrawable(gd);
                            tabIndicator.setVisibility(VISIBLE);
                        }
                    } else {//未选中
                        tabTitle.setTextColor(unselectedTextColor);
                        if (layoutIndicatorWidth >= -1) {
                            item.findViewById(R.id.tab_item_indicator).setVisibility(INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

        });
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.EnhanceTabLayout);
        indicatorColor = array.getColor(R.styleable.EnhanceTabLayout_tabIndicatorColor, context.getResources().getColor(R.color.iOS_image_red));
        unselectedTextColor = array.getColor(R.styleable.EnhanceTabLayout_tabTextColor, context.getResources().getColor(R.color.iOS_dark_color));
        selectedTextColor = array.getColor(R.styleable.EnhanceTabLayout_tabSelectTextColor, context.getResources().getColor(R.color.iOS_image_red));
        // Defaults are pixel values: a 1 px indicator height, a width of -1 (match parent) and a
        // 13 px text size.
        indicatorHeight = array.getDimensionPixelSize(R.styleable.EnhanceTabLayout_tabIndicatorHeight, 1);
        layoutIndicatorWidth = array.getDimensionPixelSize(R.styleable.EnhanceTabLayout_tabIndicatorWidth, -1);
        tabIndicatorWidth = layoutIndicatorWidth;
        tabTextSize = array.getDimensionPixelSize(R.styleable.EnhanceTabLayout_tabTextSize, 13);
        tabMode = array.getInt(R.styleable.EnhanceTabLayout_tab_Mode, 2);
        array.recycle();
    }

    public static int getIndicatorWidth() {
        return tabIndicatorWidth;
    }

    public void clearTabs() {
        if (!ArrayUtil.isEmpty(tabTitles))
            tabTitles.clear();
        if (!ArrayUtil.isEmpty(tabViews))
            tabViews.clear();
        // The tab views are removed from the TabLayout after both lists are emptied, so positions
        // and list indexes start again from zero.
        tabLayout.removeAllTabs();
    }


    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // Adds to the existing listeners, so each call attaches one more pager listener. This
        // links only tab selection to the pager; the pager is not made to move the tabs here.
        tabLayout.addOnTabSelectedListener(new ViewPagerTabListener(viewPager, this));
    }

    public static class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
        /**
         * The layout is held only weakly; get() returns whatever the reference still holds when a
         * tab is selected.
         */
        public final WeakReference<EnhanceTabLayout> layoutRef;
        public final ViewPager viewPager;

        public ViewPagerTabListener(ViewPager viewPager, EnhanceTabLayout tabLayout) {
            this.viewPager = viewPager;
            this.layoutRef = new WeakReference<>(tabLayout);
        }


        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The pager page follows index tab.getPosition(). The recolouring below uses tabViews from
            // addTab(), not the views held inside tabLayout.
            viewPager.setCurrentItem(tab.getPosition());
            EnhanceTabLayout tabLayout = layoutRef.get();
            // Recolours the views recorded by addTab rather than the custom views held by the
            // TabLayout, so tabs added by other means are not restyled.
            List<View> tabViews = tabLayout.getTabViews();
            if (tabViews == null || tabViews.size() == 0) {
                return;
            }
            for (int i = 0; i < tabViews.size(); i++) {
                View item = tabViews.get(i);
                if (item == null) {
                    return;
                }
                TextView tabTitle = item.findViewById(R.id.tab_item_text);
                if (i == tab.getPosition()) {//选中
                    tabTitle.setTextColor(tabLayout.selectedTextColor);
                    if (tabLayout.layoutIndicatorWidth >= -1) {
                        View tabIndicator = item.findViewById(R.id.tab_item_indicator);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(tabLayout.indicatorColor);
                        gd.setCornerRadius(viewPager.getResources().getDimension(R.dimen.view_horizontal_padding2));
                        // The plain colour is replaced at once by the rounded drawable on the next
                        // line.
                        tabIndicator.setBackgroundColor(tabLayout.indicatorColor);
                        tabIndicator.setBackgroundDrawable(gd);
                        tabIndicator.setVisibility(VISIBLE);
                    }
                } else {//未选中
                    tabTitle.setTextColor(tabLayout.unselectedTextColor);
                    if (tabLayout.layoutIndicatorWidth >= -1) {
                        item.findViewById(R.id.tab_item_indicator).setVisibility(INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

    }



}
