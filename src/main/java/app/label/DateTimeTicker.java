/*
 * Keeps the current date and time strings and re-reads the clock about once a second on the main
 * handler, calling onTimeChanged when either string changes. Each refresh reposts the same
 * runnable, so ticking continues until release removes it; calling refresh again restarts it.
 */
package app.label;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.view.HandlerUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public abstract class DateTimeTicker {
    // 日期显示格式
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    // 时间显示格式
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public DateTimeTicker() {
        // The first refresh is forced so subclasses get an initial callback. It runs during
        // construction, before subclass field initializers run, but after tickRunnable is set,
        // because this class's field initializers run before the constructor body.
        refresh(true);
    }

    public String dateText;
    public String timeText;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            refresh(false);
        }
    };

    /**
     * 停止定时刷新，再次调用 refresh 可重新开始
     */
    public void release() {
        HandlerUtils.getMainHandler().removeCallbacks(tickRunnable);
    }

    /**
     * 刷新日期显示
     */
    public void refresh(boolean forceRefresh) {
        // 按照指定格式获取日期时间字符串
        Date date = new Date();
        String newDate = DATE_FORMAT.format(date);
        String newTime = TIME_FORMAT.format(date);
        // dateText and timeText start as null, so the first formatted strings always count as
        // changed.
        boolean isDateChanged = !TextUtils.equals(dateText, newDate);
        boolean isTimeChanged = !TextUtils.equals(timeText, newTime);
        if (isDateChanged || isTimeChanged || forceRefresh) {
            dateText = newDate;
            timeText = newTime;
            // A forced refresh reports the date as changed, but the time flag only reflects an
            // actual change.
            onTimeChanged(date, isDateChanged || forceRefresh, isTimeChanged);
        }
        // 在下一个整秒时再次刷新
        HandlerUtils.getMainHandler().removeCallbacks(tickRunnable);
        // Removing the callback first keeps at most one tick pending. The delay targets the next
        // whole second: a clock reading ending in 250 ms waits 750 ms.
        HandlerUtils.getMainHandler().postDelayed(tickRunnable, 1000 - new Date().getTime() % 1000);
    }

    public abstract void onTimeChanged(Date date, boolean isDateChanged, boolean isTimeChanged);

    public interface DateTimeListener {
        boolean onRefreshRequested(boolean force);
        boolean onDateTimeChanged(Date date, boolean isDateChanged, boolean isTimeChanged);
    }
}
