package dialog;

import android.content.Context;
import android.widget.DatePicker;

import com.syrovia.xuanma.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date dialog: a date picker, opened on today or on the date given to setDate; confirm hands
 * year, month (1 to 12) and day to the callback.
 */
public class DatePickerDialogs extends x5.DatePickerDialogs {

    public static class DatePickerDialogBuilder extends CommonDialogs.CommonDialogBuilder<DatePickerDialogBuilder> {
        public final DatePicker datePicker;
        public DatePickerCallback listener;

        public DatePickerDialogBuilder(Context context) {
            super(context, R.layout.dialog_date);
            datePicker = findViewById(R.id.dialog_date_picker);
        }

        /**
         * Opens the picker on a date written yyyy-MM-dd; text that is not such a date leaves it
         * where it is.
         */
        public DatePickerDialogBuilder setDate(String date) {
            if (date == null) {
                return this;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format.setLenient(false);
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(date));
                setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                // keeps the current date
            }
            return this;
        }

        public DatePickerDialogBuilder setDate(int year, int month, int day) {
            datePicker.updateDate(year, month - 1, day);
            return this;
        }

        @Override
        public void onConfirm() {
            if (listener != null) {
                datePicker.clearFocus();
                listener.onSelected(dialog, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }
}
