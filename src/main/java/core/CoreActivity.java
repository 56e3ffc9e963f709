package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The app's activity base. onCreate sets the layout from {@link #getLayoutId()}, then calls
 * {@link #onInitialize()}, {@link #initView()} (whose default is {@link #initViews()}) and
 * {@link #initData()}. It is the click listener of the views it binds, starts activities for a
 * result with a callback, reads the intent's extras and posts to the main thread until it is
 * destroyed. app.ui.AppContext, framework.AppContext and core.AppContext are this class under
 * the names their callers use, each a thin subclass of the one before.
 */
public abstract class CoreActivity extends com.syrovia.view.BaseActivity implements View.OnClickListener {
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Receives the result of an activity started through startActivityForResult(Intent, callback). */
    public interface OnActivityCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    @LayoutRes
    public abstract int getLayoutId();

    public void initView() {
        initViews();
    }

    public void initViews() {
    }

    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkTaskRoot();
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        onInitialize();
        initView();
        initData();
    }

    /**
     * Called before the layout is set; screens started again from the launcher finish here.
     */
    public void checkTaskRoot() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HANDLER.removeCallbacksAndMessages(this);
    }

    public ViewGroup getContentView() {
        return findViewById(Window.ID_ANDROID_CONTENT);
    }

    public Activity getActivityContext() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
    }

    /* ---------------- main thread ---------------- */

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /**
     * Runs on the main thread after the delay, unless the activity is destroyed first.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    public void removeCallbacks(Runnable runnable) {
        HANDLER.removeCallbacks(runnable, this);
    }

    /* ---------------- starting activities ---------------- */

    public void startActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void openActivity(Class<? extends Activity> activityClass) {
        startActivity(activityClass);
    }

    public void startActivityForResult(Intent intent, @Nullable OnActivityCallback callback) {
        startActivityWithCallback(intent, (requestCode, resultCode, data) -> {
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        });
    }

    public void startForResult(Intent intent, @Nullable OnActivityCallback callback) {
        startActivityForResult(intent, callback);
    }

    public void launchForResult(Intent intent, @Nullable OnActivityCallback callback) {
        startActivityForResult(intent, callback);
    }

    /* ---------------- click binding ---------------- */

    public void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setOnClickListener(View... views) {
        setOnClickListener(this, views);
    }

    public void setOnClickListener(View.OnClickListener listener, @IdRes int... ids) {
        for (int id : ids) {
            setOnClickListener(listener, findViewById(id));
        }
    }

    public void setOnClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public void setOnClickListeners(View.OnClickListener listener, @IdRes int... ids) {
        setOnClickListener(listener, ids);
    }

    public void setClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public void setClickListeners(View... views) {
        setOnClickListener(this, views);
    }

    public void bindClickViews(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public void bindClickIds(View.OnClickListener listener, @IdRes int... ids) {
        setOnClickListener(listener, ids);
    }

    public void setOnClickIds(View.OnClickListener listener, @IdRes int... ids) {
        setOnClickListener(listener, ids);
    }

    public void setOnClickListenersById(View.OnClickListener listener, @IdRes int... ids) {
        setOnClickListener(listener, ids);
    }

    public void setOnClickListenerByIds(@IdRes int... ids) {
        setOnClickListener(this, ids);
    }

    public void setClickableViews(View... views) {
        setOnClickListener(this, views);
    }

    /* ---------------- intent extras ---------------- */

    @Nullable
    public Bundle getExtras() {
        return getIntent() == null ? null : getIntent().getExtras();
    }

    /**
     * The extra under key, Serializable or Parcelable alike; null when absent.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getExtra(String key) {
        Bundle extras = getExtras();
        return extras == null ? null : (T) extras.get(key);
    }

    @Nullable
    public <T> T getSerializable(String key) {
        return getExtra(key);
    }

    @Nullable
    public String getString(String key) {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString(key);
    }

    @Nullable
    public String getStringExtra(String key) {
        return getString(key);
    }

    @Nullable
    public ArrayList<String> getStringArrayList(String key) {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getStringArrayList(key);
    }

    @Nullable
    public ArrayList<String> getStringArrayListExtra(String key) {
        return getStringArrayList(key);
    }
}
