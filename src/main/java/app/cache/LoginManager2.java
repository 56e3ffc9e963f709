/*
 * Keeps the logged-in user's LoginBean in a static field backed by JSON in BaseApplication.PREFS,
 * and fetches a new one through LoginApi when needed. getLoginBean fills the static lazily from
 * prefs, the id and phone getters read through it, and saveLoginBean updates both copies.
 * ensureLogin and relogin lead to requestLogin, whose listener saves the bean and reports
 * onSuccess or onFailed to an optional LoginCallback. returnToHome clears the print setting and
 * two caches, then finishes activities other than HomeActivity.
 */
package app.cache;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.login.LoginApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.login.LoginBean;
import com.syrovia.xuanma.ui.activity.HomeActivity;
import com.prirarel.http.factory.GsonFactory;

import cache.DataCache;

import callback.OnHttpListener;

import httpcore.ApplicationLifecycle;

import okhttp3.Call;

import requests.PostRequest;

public class LoginManager2 {

    public static final String TAG = "q";
    /**
     * The in-memory copy shared by all callers; null means the next getLoginBean call reads prefs
     * again.
     */
    public static volatile LoginBean loginBean;
    public static volatile LoginManager2 instance = null;
    /**
     * Double-checked locking: volatile makes the instance created inside the lock visible to
     * threads that skip the lock.
     */
    public static LoginManager2 getInstance() {
        if (instance == null) {
            //同步锁
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        return instance;
    }

    public void resetCaches() {
        OrganizationCache.getInstance().clear();
        DataCache.getInstance().clear();
    }

    public final void setDefaultPrintSetting() {
        BaseApplication.PREFS.removeKey(ResourceUtils.getString(R.string.DEFAULT_PRINT_SETTING));
    }

    public String getLoginId() {
        LoginBean loginBean = getLoginBean();
        if (loginBean != null) {
            return loginBean.getLoginID();
        }
        return "";
    }

    public LoginBean getLoginBean() {
        if (loginBean != null) {
            return loginBean;
        }
        // Reached only while the in-memory copy is null; if parsing throws or yields null, null is
        // returned and the next call repeats the read.
        String json = String.valueOf(BaseApplication.PREFS.getValue(ResourceUtils.getString(R.string.LOGIN_INFO), ""));

        try {
            loginBean = GsonFactory.getSingletonGson().fromJson(json, LoginBean.class);
        } catch (Exception e) {
            loginBean = null;
            e.printStackTrace();
        }
        return loginBean;
    }

    /**
     * Falls back in order to the bean id, then the bean's device id, then BaseApplication's device
     * id, so the method still returns something with no stored login.
     */
    public String getUserId() {
        LoginBean loginBean = getLoginBean();
        if (loginBean != null) {
            if (!StringUtils.isEmpty(loginBean.getId())) {
                return loginBean.getId();
            }

            if (!StringUtils.isEmpty(loginBean.getUniDevID())) {
                return loginBean.getUniDevID();
            }
        }
        return BaseApplication.getUniqueDeviceId();
    }

    public String getPhone() {
        LoginBean loginBean = getLoginBean();
        if (loginBean != null) {
            return loginBean.getPhone();
        }
        return "";
    }

    /**
     * Calls the server only when neither memory nor prefs hold a bean; otherwise it reports
     * success at once on the caller's thread.
     */
    public void ensureLogin(LoginCallback callback) {
        if (getLoginBean() == null) {
            requestLogin(callback);
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The print setting key and both caches are cleared before the other activities are finished.
     */
    public void returnToHome() {
        setDefaultPrintSetting();
        resetCaches();
        ArcText.getInstance().finishAllExcept(HomeActivity.class);
    }

    public final void requestLogin(LoginCallback callback) {
        // Sends LoginApi with a null phone; the anonymous listener captures callback, which may be
        // null.
        new PostRequest(ApplicationLifecycle.getInstance()).api(new LoginApi()
                .setPhone(null)).request(new OnHttpListener<HttpData<LoginBean>>() {

            @Override
            public void onRequestStart(Call call) {

            }

            @Override
            public void onRequestEnd(Call call) {

            }

            @Override
            public void onSuccessFromCache(HttpData<LoginBean> response, boolean from304Cache) {
                handleData(response);
            }

            @Override
            public void onSuccess(HttpData<LoginBean> response) {
                handleData(response);
            }

            // Shared by the cached and network success paths, so a cached response also overwrites
            // the saved bean. A null data payload counts as failure: an error toast is shown, then
            // onFailed is called.
            public void handleData(HttpData<LoginBean> data) {
                LoginBean loginBean = data.getData();
                if (loginBean != null) {
                    saveLoginBean(loginBean);
                    if (callback != null) {
                        callback.onSuccess();
                    }

                } else {
                    String error = ResourceUtils.getString(R.string.login_error);
                    ToastUtils.showTextAnywhere(error);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                // Prefers the exception's own message over the generic login_error string whenever
                // that message is non-empty.
                String message = ResourceUtils.getString(R.string.login_error);
                if (!StringUtils.isEmpty(error.getMessage())) {
                    message = error.getMessage();
                }

                ToastUtils.showTextAnywhere(message);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    public void relogin(LoginCallback callback) {
        // Clears only the in-memory copy; the JSON in prefs stays, so getLoginBean calls made
        // before the response arrives read the old bean back.
        loginBean = null;
        requestLogin(callback);
    }

    public void saveLoginBean(LoginBean bean) {
        // Memory is set before prefs are written, so getLoginBean sees the new bean at once.
        loginBean = bean;
        BaseApplication.PREFS.putValue(ResourceUtils.getString(R.string.LOGIN_INFO), GsonFactory.getSingletonGson().toJson(loginBean));
    }

    public interface LoginCallback {
        void onSuccess();
        void onFailed();
    }
}
