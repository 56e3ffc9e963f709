/*
 * Each test builds one dialog from this package's builders on a plain AppCompatActivity, shows it,
 * drives its views with clicks or setText, and collects what reaches the listener in a list. The
 * row helper lays out the dialog window so that RecyclerView rows exist before a row is tapped.
 * Most tests idle the main looper before asserting, so callbacks that are posted after a click are
 * counted too.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.xuanma.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import h7.GroupItem;
import x5.DatePickerDialogs.DatePickerCallback;
import x5.InputDialogs.InputDialogCallback;
import x5.MenuDialogs.MenuCallback;
import x5.MessageDialogs.MessageCallback;
import x5.SelectDialogs.SelectCallback;

/** The dialog builders the account and form screens use hand what the user typed or chose to their listener. */
@RunWith(RobolectricTestRunner.class)
public class DialogBuildersTest {
    /**
     * A fresh activity, created and resumed by setup(), hosts the dialogs of each test.
     */
    private AppCompatActivity activity;
    /**
     * JUnit makes a new instance for each test, so this initialiser gives every test an empty log.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Logs the typed content on confirm and the word cancel on cancel, so one list can mix both
     * outcomes.
     */
    private InputDialogCallback inputListener() {
        return new InputDialogCallback() {
            @Override
            public void onConfirm(GroupItem dialog, String content) {
                events.add(content);
            }

            @Override
            public void onCancel(GroupItem dialog) {
                events.add("cancel");
            }
        };
    }

    /** Lays the shown dialog out so its list rows exist, then returns the list's row. */
    private View row(GroupItem dialog, int position) {
        View decor = dialog.getWindow().getDecorView();
        // Measuring with AT_MOST 1080×1920 and then laying out the decor view makes the
        // RecyclerView create and bind the rows that fit; without that pass,
        // findViewHolderForAdapterPosition can return null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        RecyclerView list = decor.findViewById(R.id.dialog_list);
        // A position beyond the rows that fit the measured height gives a null holder and a
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void messageDialogConfirmsOrCancels() {
        MessageCallback listener = new MessageCallback() {
            @Override
            public void onConfirm(GroupItem dialog) {
                events.add("confirm");
            }

            @Override
            public void onCancel(GroupItem dialog) {
                events.add("cancel");
            }
        };
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity).setMessage("令牌已失效").setListener(listener);
        GroupItem dialog = builder.show();
        // A confirm click must both log confirm and close the dialog.
        builder.confirmView.performClick();
        assertFalse(dialog.isShowing());

        MessageDialog.Builder second = new MessageDialog.Builder(activity).setListener(listener);
        second.show();
        // The cancel button of the second builder gives the first cancel in the log.
        second.cancelView.performClick();
        // back on a cancelable dialog is a cancel too; no cancel button once setCancel(null)
        MessageDialog.Builder third = new MessageDialog.Builder(activity).setListener(listener).setCancel(null);
        third.show().onBackPressed();
        // Idling runs any callback posted from the dismiss before the log is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("confirm", "cancel", "cancel"), events);
        // GONE, not INVISIBLE, so the hidden cancel button takes no space.
        assertEquals(View.GONE, third.cancelView.getVisibility());
    }

    @Test
    public void inputAndPasswordDialogsHandOnTheTypedText() {
        InputDialogs.InputDialogBuilder input = new InputDialogs.InputDialogBuilder(activity)
                .setTitle("手机号").setContent("138").setInputType(InputType.TYPE_CLASS_NUMBER).setListener(inputListener());
        // setContent fills the content view at build time, before show.
        assertEquals("138", input.contentView.getText().toString());
        input.show();
        // onConfirm receives the text typed after show, not the "138" set with setContent.
        input.inputView.setText("13800138000");
        input.confirmView.performClick();

        PasswordDialogs.PasswordDialogBuilder password = new PasswordDialogs.PasswordDialogBuilder(activity).setDefaultValue("old");
        password.listener = inputListener();
        password.show();
        // Masking is checked through the TYPE_TEXT_VARIATION_PASSWORD bit, because the input type
        // combines class and variation flags.
        assertTrue((password.inputView.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        // The text set after show is what gets handed on, not the "old" default value.
        password.inputView.setText("secret1");
        password.confirmView.performClick();

        // Even with setCancelable(false), the cancel button still reaches onCancel, as the final
        // log entry shows.
        PasswordDialog.Builder login = new PasswordDialog.Builder(activity).setContent("x").setCancelable(false);
        login.listener = inputListener();
        login.show();
        login.cancelView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("13800138000", "secret1", "cancel"), events);
    }

    @Test
    public void selectDialogHandsOnTheTickedRowByPosition() {
        List<HashMap<Integer, String>> chosen = new ArrayList<>();
        SelectDialogs.SelectDialogBuilder builder = new SelectDialogs.SelectDialogBuilder(activity).setItems("固态", "液态", "气态");
        builder.adapter.setSingleSelect();
        // -1 is no adapter position, so no row starts out ticked.
        builder.adapter.setSelect(new int[]{-1});
        builder.listener = (dialog, data) -> chosen.add(data);
        GroupItem dialog = builder.show();
        row(dialog, 0).performClick();
        // In single-select mode, tapping row 0 and then row 2 leaves only row 2 ticked, so the map
        // passed on is {2: 气态}.
        row(dialog, 2).performClick();
        builder.confirmView.performClick();
        assertEquals(Collections.singletonMap(2, "气态"), chosen.get(0));

        SelectDialogs.SelectDialogBuilder preset = new SelectDialogs.SelectDialogBuilder(activity).setList(Arrays.asList("固态", "液态"));
        // Preselecting position 1 with no tap at all still yields {1: 液态} on confirm.
        preset.selectAdapter.setSelectedPositions(1);
        preset.listener = (dialog1, data) -> chosen.add(data);
        preset.show();
        preset.confirmView.performClick();
        assertEquals(Collections.singletonMap(1, "液态"), chosen.get(1));
    }

    @Test
    public void dateDialogHandsOnTheDateWithMonthsFromOne() {
        List<int[]> dates = new ArrayList<>();
        DatePickerCallback listener = new DatePickerCallback() {
            @Override
            public void onSelected(GroupItem dialog, int year, int month, int day) {
                dates.add(new int[]{year, month, day});
            }

            @Override
            public void onCancel(GroupItem dialog) {
                dates.add(null);
            }
        };
        // setCancel returns the base builder type, hence the cast back to DatePickerDialogBuilder.
        DatePickerDialogs.DatePickerDialogBuilder builder = (DatePickerDialogs.DatePickerDialogBuilder)
                new DatePickerDialogs.DatePickerDialogBuilder(activity).setCancel("取消");
        // "2024-03-05" comes back as 2024, 3, 5, so the month passed to the listener counts from
        // 1.
        builder.setDate("2024-03-05").listener = listener;
        builder.show();
        builder.confirmView.performClick();

        // An unparseable date string must not throw here; the picker is set directly afterwards.
        DatePickerDialogs.DatePickerDialogBuilder changed = new DatePickerDialogs.DatePickerDialogBuilder(activity).setDate("not a date");
        changed.listener = listener;
        changed.show();
        // DatePicker months count from 0, so 11 is December and the listener gets 2023, 12, 31.
        changed.datePicker.updateDate(2023, 11, 31);
        changed.confirmView.performClick();
        // The same builder is shown a second time to reach its cancel button, which is logged as
        // null.
        changed.show();
        changed.cancelView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(3, dates.size());
        assertEquals(Arrays.asList(2024, 3, 5), Arrays.asList(dates.get(0)[0], dates.get(0)[1], dates.get(0)[2]));
        assertEquals(Arrays.asList(2023, 12, 31), Arrays.asList(dates.get(1)[0], dates.get(1)[1], dates.get(1)[2]));
        assertEquals(null, dates.get(2));
    }

    @Test
    public void listDialogHandsOnTheTappedRow() {
        List<Object> picked = new ArrayList<>();
        ListDialog.Builder builder = new ListDialog.Builder(activity).setTitle("退出登录").setList(Collections.singletonList("确定退出"));
        // The row colour is set on the adapter before show, so the rows bind with it.
        builder.adapter.itemColorRes = R.color.wf_red_color;
        MenuCallback<String> listener = (dialog, position, text) -> {
            picked.add(dialog);
            picked.add(position);
            picked.add(text);
        };
        builder.listener = listener;
        GroupItem dialog = builder.show();
        // Tapping the only row passes the dialog, position 0 and its text, then closes the dialog;
        // builder.dialog holds that same instance.
        row(dialog, 0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(dialog, 0, "确定退出"), picked);
        assertSame(dialog, builder.dialog);
    }

    @Test
    public void buttonDialogReportsTheButtonAndItsDismissal() {
        List<Object> reported = new ArrayList<>();
        android.widget.EditText input = new android.widget.EditText(activity);
        // The lambda records the index of the button pressed, so the single 确定 button reports 0.
        DialogBuilder builder = new DialogBuilder("手动输入", null, "取消", null, new String[]{"确定"}, activity,
                DialogBuilder.DialogType.Alert, (dialog, which) -> reported.add(which));
        builder.setView(input);
        builder.dismissListener = dialog -> reported.add("dismissed");
        builder.show();
        android.view.ViewGroup content = (android.view.ViewGroup) input.getParent();
        // Child 1 of the input's parent is clicked as the button, and the expected report is its
        // index 0.
        content.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The button report comes before the dismiss notice, so the dismissal follows the click.
        assertEquals(Arrays.asList(0, "dismissed"), reported);
    }
}
