/*
 * Exercises the menu layer that the list pages build on. MenuBuilder turns added rows into a flat
 * list: each section becomes header, rows joined by dividers, then footer, with a margin between
 * sections. getSelectionPosition maps a row index to the index to scroll to.
 * ContentItem.createGroup splits rows into groups at EMPTY_ITEM. The last two tests put a
 * MenuAdapter on a real DzListView. One replaces the items through copyFrom and refreshData, then
 * scrolls through every position so rows of different classes meet recycled views. The other taps
 * a choice inside a SeparateValueItem.
 */
package com.syrovia.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.view.DzListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * The rules the list pages rest on: how MenuBuilder lays out groups and sections, and MenuAdapter's
 * one view type per item class, which lets a row cast the holder it left on its recycled view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MenuBuilderTest {

    /** A row that keeps its own holder in the view's tag, as the printer rows do. */
    public static class HolderRow extends CustomMenuItem {
        /**
         * Cached in the view's tag; its text field is the row view itself, so the view and holder
         * are created together.
         */
        public static class Holder {
            TextView text;
        }

        public HolderRow(String name) {
            super(null, name);
        }

        @Override
        public View initView(View convertView, ViewGroup parent) {
            Holder holder;
            // The cast trusts that any recycled view came from this class; a view built by another
            // row class would throw ClassCastException here.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                holder = new Holder();
                holder.text = new TextView(parent.getContext());
                convertView = holder.text;
                convertView.setTag(holder);
            }
            // itemName is cast to String, so a HolderRow must be built with a String name.
            holder.text.setText((String) itemName);
            return convertView;
        }
    }

    @Test
    public void sectionsAreGroupsWithMarginsAndDividedRows() {
        MenuBuilder builder = new MenuBuilder(ItemShape.RoundedRectangle);
        NameValueItem a = new NameValueItem("a", "1");
        NameValueItem b = new NameValueItem("b", "2");
        NameValueItem c = new NameValueItem("c", "3");
        // Two sections: a and b in the first, c alone in the second; addItem and add both append a
        // row here.
        builder.beginSection();
        builder.addItem(a);
        builder.add(b);
        builder.endSection();
        builder.beginSection();
        builder.addItem(c);
        builder.endSection();

        List<MenuItem2> items = builder.getItems();
        // Expected layout: header, a, divider, b, footer, margin, header, c, footer. There is
        // exactly one divider, between the two rows of the first section, and one margin, between
        // sections, with none before the first or after the last.
        List<Class<?>> kinds = Arrays.asList(HeaderItem.class, NameValueItem.class, StyledDividerItem.class, NameValueItem.class,
                FooterItem.class, MarginItem.class, HeaderItem.class, NameValueItem.class, FooterItem.class);
        assertEquals(kinds.size(), items.size());
        for (int i = 0; i < kinds.size(); i++) {
            assertSame("item " + i, kinds.get(i), items.get(i).getClass());
        }
        // Checked by identity: header and footer rows share the single EMPTY_NAME instance.
        assertSame(MenuBuilder.EMPTY_NAME, items.get(0).itemName);
        assertSame(MenuBuilder.EMPTY_NAME, items.get(4).itemName);

        // Rows take the builder's shape and know where they sit in their group.
        assertSame(ItemShape.RoundedRectangle, a.getItemMode());
        // Each row knows where it sits: a opens its group, b closes it, and c, alone, both opens
        // and closes its own.
        assertTrue(a.groupFirst && !a.groupLast);
        assertTrue(!b.groupFirst && b.groupLast);
        assertTrue(c.groupFirst && c.groupLast);
        // Header, footer, divider and margin rows cannot be tapped.
        assertFalse(items.get(0).isEnabled() || items.get(2).isEnabled() || items.get(5).isEnabled());

        // Scrolling to b keeps nothing above it; scrolling to c keeps the gap and header above it.
        assertEquals(3, MenuBuilder.getSelectionPosition(items, 3));
        // Indices come from the list above. b sits at 3 and comes back unchanged; c sits at 7 and
        // comes back as 5, the MarginItem just before its HeaderItem at 6.
        assertEquals(5, MenuBuilder.getSelectionPosition(items, 7));
    }

    @Test
    public void customRowsKeepTheirShapeAndGetNoDividers() {
        // No shape is given to the builder. x is added as Customize and y with no shape, yet the
        // result holds only x and y, with no header, footer or divider.
        MenuBuilder builder = new MenuBuilder();
        HolderRow x = new HolderRow("x");
        HolderRow y = new HolderRow("y");
        builder.addItem(x, ItemShape.Customize);
        builder.addItem(y);
        assertEquals(Arrays.<MenuItem2>asList(x, y), builder.getItems());
        // y was added without a shape but still reports Customize.
        assertSame(ItemShape.Customize, y.getItemMode());
    }

    @Test
    public void emptyItemSplitsContentIntoGroups() {
        MenuItem2 a = ContentItem.asItem("a");
        MenuItem2 b = ContentItem.asItem("b");
        // EMPTY_ITEM between a and b closes one group and opens another, giving each its own
        // header and footer with no divider or margin. Each string comes out as a
        // CheckableTextItem.
        List<MenuItem2> items = ContentItem.createGroup(Arrays.asList(a, ContentItem.EMPTY_ITEM, b)).getItems();
        List<Class<?>> kinds = Arrays.asList(HeaderItem.class, CheckableTextItem.class, FooterItem.class,
                HeaderItem.class, CheckableTextItem.class, FooterItem.class);
        assertEquals(kinds.size(), items.size());
        for (int i = 0; i < kinds.size(); i++) {
            assertSame("item " + i, kinds.get(i), items.get(i).getClass());
        }
    }

    @Test
    public void listTakesANewMenuWithMoreRowKindsAndRecyclesByKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DzListView list = new DzListView(activity);
        // The list is 300 px tall, so it shows only some of the sixty rows added below and has to
        // recycle views while scrolling.
        activity.setContentView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // Starts with only HolderRow rows, so the same adapter must later serve row classes it did
        // not hold at first.
        MenuAdapter shown = new MenuAdapter(Arrays.<MenuItem2>asList(new HolderRow("x1"), new HolderRow("x2")));
        list.setAdapter(shown);
        ShadowLooper.idleMainLooper();

        // A page replaces its menu by copying into the adapter the list already has; the new menu
        // mixes row kinds and is longer than the list, so scrolling recycles rows.
        MenuBuilder builder = new MenuBuilder();
        // Twenty rounds of three rows make sixty rows mixing two classes, with each HolderRow
        // following two NameValueItems.
        for (int i = 0; i < 20; i++) {
            builder.addItem(new NameValueItem("name" + i, "v"));
            builder.addItem(new NameValueItem("other" + i, "v"));
            builder.addItem(new HolderRow("row" + i));
        }
        // Items are copied into the adapter the list already holds instead of setting a new
        // adapter; refreshData then makes the list rebuild its rows.
        shown.copyFrom(builder.build());
        list.refreshData();
        ShadowLooper.idleMainLooper();

        List<MenuItem2> items = shown.getItems();
        // At every scroll position, each visible child is matched to its item through
        // getFirstVisiblePosition. StaticItem rows are skipped. A HolderRow view is the TextView
        // itself, and other rows are searched by listitem_name. A view recycled across classes
        // would fail the cast or show the wrong text.
        for (int position = 0; position < items.size(); position += 1) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < list.getChildCount(); i++) {
                MenuItem2 item = items.get(list.getFirstVisiblePosition() + i);
                if (item instanceof StaticItem) continue;
                View view = list.getChildAt(i);
                TextView text = item instanceof HolderRow ? (TextView) view : (TextView) view.findViewById(com.syrovia.view.R.id.listitem_name);
                assertEquals(String.valueOf(item.itemName), text.getText().toString());
            }
        }
    }

    @Test
    public void aTappedSeparateStaysChosenForTheRowAndItsView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DzListView list = new DzListView(activity);
        activity.setContentView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // Three choices a, b and c, with index 0 chosen at the start.
        SeparateValueItem gapType = new SeparateValueItem("gap", 0, Arrays.asList("a", "b", "c"), Arrays.asList());
        list.setAdapter(new MenuAdapter(Arrays.<MenuItem2>asList(gapType)));
        ShadowLooper.idleMainLooper();

        // Clicking the third child must move both the item's stored index and the view's selected
        // index to 2.
        gapType.getSeparateView().getChildAt(2).performClick();

        assertEquals(2, gapType.getSeparateIndex());
        assertEquals(2, gapType.getSeparateView().getSelectedIndex());
    }
}
