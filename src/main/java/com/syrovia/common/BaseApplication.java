/*
 * Acts as the process-wide application base. It keeps every activity's lifecycle state in a shared
 * ordered list and map, works out whether the app is visible, hidden or behind the lock screen,
 * and announces flag, visibility, active-activity and language changes through one shared event
 * hub. Lifecycle events arrive through the BaseActivity callback methods it implements and, from
 * API 29, through a registered platform callback; both feed recordActivityState. On create it
 * loads preferences, applies the stored or system language to the resources, schedules a
 * visibility check and registers the screen receiver, which in turn registers the lifecycle
 * callbacks. A first-start policy dialog gates startup: agreeing, or having agreed before, runs
 * the startup initializer once and posts a proceed event.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bootstrap.ContextBootstrap;
import app.printer.AppInitializer;
import com.syrovia.view.AgreementDialog;
import com.syrovia.view.BaseActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.WindowHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Most state is static, so the helpers work from any class; APP is set by the constructor, or
 * looked up reflectively by resolveApplication while it is still null.
 */
@SuppressLint("NewApi")
public class BaseApplication extends Application implements BaseActivity.LifecycleCallback {
    public static final AppLogger LOG = AppLogger.get("DzApplication");
    public static final int FLAG_ACTIVE = 1;
    public static final int FLAG_PAUSED = 2;
    public static final int FLAG_STOPPED = 3;
    public static final int FLAG_DESTROYED = 4;
    /**
     * Assigned in onCreate; showPolicy reads it without a null check, so the policy flow must not
     * run before onCreate.
     */
    public static PrefsContainer.PrefsStore PREFS;
    /**
     * The hub carries message codes 1 (flags changed, with added bits then removed bits), 2
     * (visibility changed), 3 (active activity changed) and 4 (language re-applied to open
     * activities).
     */
    public static final EventHub EVENT_HUB = new EventHub();
    /**
     * LOCK is the same object as EVENT_HUB, so synchronizing on either one guards FLAGS,
     * postCountdown, screenReceiverRegistered, tempFileSeq and the one-time initAppWith step.
     */
    public static final Object LOCK = EVENT_HUB;
    /**
     * Set in the constructor, or filled in by resolveApplication through ActivityThread while it
     * is still null.
     */
    public static Application APP = null;
    /**
     * Every write happens under LOCK inside addFlags and clearFlags; volatile lets readers see the
     * latest mask without taking the lock.
     */
    public static volatile int FLAGS = 0;
    /**
     * Cached result of the last check in scheduleStateCheck; it starts as Visible, so a first
     * check that finds Visible sends no event.
     */
    public static AppVisibility VISIBILITY = AppVisibility.Visible;
    /**
     * isSignedWithDebugCert compares the subject of each signing certificate against this
     * principal.
     */
    public static final X500Principal DEBUG_CERT_PRINCIPAL = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Activities in the order of their first recorded state, created lazily and guarded by
     * ACTIVITY_LOCK; the last element counts as the current activity and the first as the oldest.
     */
    public static List<Activity> ACTIVITIES = null;
    /**
     * Maps each tracked activity to its mutable state holder; entries are added and removed
     * together with the list.
     */
    public static Map<Activity, ActivityState> ACTIVITY_STATES = null;
    public static boolean lifecycleRegistered = false;
    /**
     * Destroy-phase states whose recording removes an activity from tracking; filled lazily on the
     * first recordActivityState call.
     */
    public static int[] IGNORED_STATES = null;
    /**
     * Separate from LOCK, so activity bookkeeping never contends with flag or visibility updates.
     */
    public static final Object ACTIVITY_LOCK = new Object();

    /**
     * Number of checks left in the running burst of scheduleStateCheck; while it is above zero,
     * new requests are dropped because the burst already covers them.
     */
    public static int postCountdown = 0;
    public static boolean screenReceiverRegistered = false;
    /**
     * The visible activity seen at the last check; a change, including to null, sends event 3.
     */
    public static Activity activeActivity = null;
    /**
     * Receives EVENT_PROCEED when the user agrees or the dialog is skipped, and EVENT_DECLINE when
     * the user declines.
     */
    public static EventHub STARTUP_EVENTS = new EventHub();
    public static int EVENT_PROCEED = 1;
    public static int EVENT_DECLINE = 2;
    /**
     * Holds only the most recent dialog, which onActivityDestroyed dismisses whichever activity is
     * destroyed.
     */
    public AgreementDialog policyDialog;

    /**
     * Publishing the instance here lets resolveApplication return it directly instead of going
     * through the reflective lookup.
     */
    public BaseApplication() {
        APP = this;
        LOG.debug("Application initialized.");
    }
    /**
     * 获取正在展示的Activity
     *
     * @return
     */
    public static Activity getCurrentActivity() {
        // Returns the most recently added activity that is still tracked; it is not necessarily
        // the resumed one, because an activity keeps its list position when it comes back to the
        // front.
        synchronized (ACTIVITY_LOCK) {
            if (ArrayUtil.isEmpty(BaseApplication.ACTIVITIES)) {
                return null;
            }

            return ACTIVITIES.get(ACTIVITIES.size() - 1);
        }
    }

    //判断是否支持低功耗蓝牙
    public static boolean hasBluetoothLowEnergy() {
        // Any exception from the lookup reaches the caller, whereas hasUsbHost logs and returns
        // false.
        return resolveApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean hasUsbHost() {
        try {
            return resolveApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        } catch (Throwable e) {
            LOG.error(e.getMessage());
        }

        return false;
    }
    /**
     * scheduleStateCheck picks Hidden when the app is not in the foreground, Locked when it is in
     * the foreground but the screen is off or locked, and Visible otherwise.
     */
    public enum AppVisibility {
        Hidden,
        Visible,
        Locked,
    }

    /**
     * Preference key under which setLanguage stores the chosen Language and from which
     * loadLanguage reads it.
     */
    public static final String LANGUAGE_KEY = "dz_language";

    /**
     * The effective language after applyLanguage, taken from the DzCommon_actual_language resource
     * rather than directly from the stored choice; getCharsetName depends on it.
     */
    public static Language LANGUAGE = Language.SIMPLIFIED_CHINESE;
    /**
     * Captured in onCreate; setLanguage compares the current default locale against it to decide
     * on a restart.
     */
    public static Locale systemLocale = null;
    /**
     * The locale applyLanguage last pushed into the resources; onConfigurationChanged compares it
     * with the new configuration.
     */
    public static Locale appLocale = null;

    /**
     * 支持的语言
     */
    public enum Language {
        /**
         * Each constant carries a locale, a description string resource, a short code and a
         * charset name; AUTO has a null locale, so no comparison helper ever matches it, and it
         * stands for following the system language.
         */
        AUTO(null, R.string.DzCommon_language_auto, null, null),

        SIMPLIFIED_CHINESE(new Locale.Builder().setLanguage("zh").setScript("Hans").setRegion("CN").build(), R.string.DzCommon_language_SIMPLIFIED_CHINESE, "zh", "GBK"),
        TRADITIONAL_CHINESE(new Locale.Builder().setLanguage("zh").setScript("Hant").setRegion("TW").build(), R.string.DzCommon_language_TRADITIONAL_CHINESE, "tc", "BIG5"),
        ENGLISH(Locale.US, R.string.DzCommon_language_ENGLISH, "en", "ISO8859-1"),
        KOREAN(Locale.KOREA, R.string.DzCommon_language_KOREAN, "kr", "EUC-KR"),
        PORTUGAL(new Locale("pt", "PT"), R.string.DzCommon_language_PORTUGAL, "pt", "ISO-8859-1"),
        JAPANESE(Locale.JAPAN, R.string.DzCommon_language_JAPANESE, "jp", "Shift_JIS"),
        GERMAN(Locale.GERMANY, R.string.DzCommon_language_GERMAN, "de", "ISO-8859-1"),
        ITALIAN(Locale.ITALIAN, R.string.DzCommon_language_ITALIAN, "it", "ISO-8859-1"),
        FRANCE(Locale.FRANCE, R.string.DzCommon_language_FRANCE, "fr", "ISO-8859-1"),
        SPANISH(new Locale("es", "ES"), R.string.DzCommon_language_SPANISH, "es", "ISO-8859-1"),
        RUSSIA(new Locale("ru", "RU"), R.string.DzCommon_language_RUSSIA, "ru", "ISO-8859-1"),
        NEDERLANDS(new Locale("nl", "NL"), R.string.DzCommon_language_NEDERLANDS, "nl", "ISO8859-1"),
        NORWAY(new Locale("no", "NO"), R.string.DzCommon_language_NORWAY, "no", "ISO8859-1"),
        VIETNAM(new Locale("vi", "VN"), R.string.DzCommon_language_VIETNAM, "vi", "ISO8859-1"),//越南语
        ;

        /**
         * Compared by isSameLanguage, isCompatibleLanguage and isSameCountry in getSupported, and
         * pushed into the configuration by applyLanguage.
         */
        public final Locale locale;
        public final int descID;
        /**
         * Short codes such as zh, tc, kr and jp; getLanguageCode produces the same set for the
         * five languages it recognizes.
         */
        public final String langID;
        /**
         * Returned by getCharsetName for the effective language; for example KOREAN gives EUC-KR.
         */
        public final String charsetName;

        Language(Locale locale, int descID, String prefix, String charsetName) {
            this.locale = locale;
            this.descID = descID;
            this.langID = prefix;
            this.charsetName = charsetName;
        }

        /**
         * Uses a separate set of display strings from descID; AUTO has no branch and gets null.
         */
        public final String getShownLanguage() {
            if (this == SIMPLIFIED_CHINESE) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_simplified_chinese);
            } else if (this == TRADITIONAL_CHINESE) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_traditional_chinese);
            } else if (this == ENGLISH) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_english);
            } else if (this == PORTUGAL) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_portuguese);
            } else if (this == KOREAN) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_korean);
            } else if (this == JAPANESE) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_japanese);
            } else if (this == GERMAN) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_german);
            } else if (this == ITALIAN) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_italian);
            } else if (this == FRANCE) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_french);
            } else if (this == SPANISH) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_spanish);
            } else if (this == RUSSIA) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_russian);
            } else if (this == NEDERLANDS) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_nederlands);
            } else if (this == NORWAY) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_norway);
            } else if (this == VIETNAM) {
                return ResourceUtils.getString(R.string.weida_dzcommon_international_language_vietnamese);
            }
            return null;
        }


        /**
         * 获取指定语言支持的应用支持的语言类型
         *
         * @param locale
         * @return
         */
        public static Language getSupported(Locale locale) {
            if (locale == null) {
                return null;
            }

            // The resource picks the match rule: "language" uses isCompatibleLanguage, "region"
            // uses isSameCountry, and anything else, including "all" or an empty value, compares
            // language and country. The first supported language in enum order that matches wins.
            // For example, zh_HK under "language" skips SIMPLIFIED_CHINESE, because one is
            // traditional and the other simplified, and matches TRADITIONAL_CHINESE; under the
            // default rule, country HK differs from TW, so the result is null.
            String cmpType = ResourceValues.getStringOr(R.string.DzCommon_supportlocale_equalstype, null);
            for (Language language : getSupportedLanguages()) {
                if (!StringUtils.isEmpty(cmpType)) {
                    switch (cmpType) {
                        case TYPE_LANGUAGE:
                            if (isCompatibleLanguage(locale, language.locale)) {
                                return language;
                            }
                            break;

                        case TYPE_REGION:
                            if (isSameCountry(locale, language.locale)) {
                                return language;
                            }
                            break;

                        default:
                            if (isSameLanguage(locale, language.locale)) {
                                return language;
                            }
                            break;
                    }
                } else if (isSameLanguage(locale, language.locale)) {
                    return language;
                }
            }

            return null;
        }

        /**
         * TYPE_ALL has no case of its own in getSupported and falls to the default branch there.
         */
        public static final String TYPE_LANGUAGE = "language";
        public static final String TYPE_REGION = "region";
        public static final String TYPE_ALL = "all";

        /**
         * 是否是中文语言（即区分简体和繁体两种）
         *
         * @param locale
         * @return
         */
        public static boolean isChineseLanguage(Locale locale) {
            // Only the language code is checked, so any script or region of "zh" counts.
            if (locale == null) {
                return false;
            }

            if (ArrayUtil.contains(new String[]{"zh"}, locale.getLanguage())) {
                return true;
            }

            return false;
        }

        /**
         * 是否是同一种中文语言
         * <p>
         * 如果两种语言都不是中文，这里认为结果为{@code false}。如果其中一种是中文，但另一种不是，这里认为结果为{@code false}。
         *
         * @param locale1
         * @param locale2
         * @return
         */
        public static boolean isSameChineseLanguage(Locale locale1, Locale locale2) {
            // Every "zh" locale is classed as exactly one of simplified or traditional by the two
            // helpers below, so this returns true exactly when both locales fall in the same
            // class; for example zh_CN and zh-Hans-SG are both simplified, so the result is true.
            if (locale1 == null || locale2 == null) {
                return false;
            }

            if (!isChineseLanguage(locale1) || !isChineseLanguage(locale2)) {
                return false;
            }

            if (isSimplifiedChinese(locale1) && isSimplifiedChinese(locale2)) {
                return true;
            }

            if (isTraditionalChinese(locale1) && isTraditionalChinese(locale2)) {
                return true;
            }

            return false;
        }

        /**
         * 是否是简体中文语言
         *
         * @param locale
         * @return
         */
        public static boolean isSimplifiedChinese(Locale locale) {
            // Script takes precedence over region: zh-Hans-TW is simplified, zh_TW is not, and
            // plain zh with no script or country is treated as simplified.
            if (locale == null) {
                return false;
            }

            if (ArrayUtil.contains(new String[]{"zh"}, locale.getLanguage())) {
                if (ArrayUtil.contains(new String[]{"Hans"}, locale.getScript())) {
                    return true;
                }

                if (ArrayUtil.contains(new String[]{"Hant"}, locale.getScript())) {
                    return false;
                }


                if (!ArrayUtil.contains(new String[]{"HK", "MO", "TW"}, locale.getCountry())) {
                    return true;
                }

            }

            return false;
        }

        /**
         * 是否是繁体中文语言
         *
         * @param locale
         * @return
         */
        public static boolean isTraditionalChinese(Locale locale) {
            // Mirror of isSimplifiedChinese: Hant or a HK, MO or TW region without a Hans script
            // gives true, so plain zh with no region gives false.
            if (locale == null) {
                return false;
            }

            if (ArrayUtil.contains(new String[]{"zh"}, locale.getLanguage())) {

                if (ArrayUtil.contains(new String[]{"Hant"}, locale.getScript())) {
                    return true;
                }

                if (ArrayUtil.contains(new String[]{"Hans"}, locale.getScript())) {
                    return false;
                }

                if (ArrayUtil.contains(new String[]{"HK", "MO", "TW"}, locale.getCountry())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The values follow the lifecycle order; recordActivityState accepts only 1 to 18,
     * getActivityState returns STATE_NONE for untracked activities, and STATE_UNUSED is the
     * exclusive upper bound. The pre and post values are only recorded by the API 29 callback.
     */
    public static class ActivityState {
        public static final int STATE_NONE          = 0;
        public static final int STATE_PRE_CREATE    = 1;
        public static final int STATE_CREATED       = 2;
        public static final int STATE_POST_CREATE   = 3;
        public static final int STATE_PRE_START     = 4;
        public static final int STATE_STARTED       = 5;
        public static final int STATE_POST_START    = 6;
        public static final int STATE_PRE_RESUME    = 7;
        public static final int STATE_RESUMED       = 8;
        public static final int STATE_POST_RESUME   = 9;
        public static final int STATE_PRE_PAUSE     = 10;
        public static final int STATE_PAUSED        = 11;
        public static final int STATE_POST_PAUSE    = 12;
        public static final int STATE_PRE_STOP      = 13;
        public static final int STATE_STOPPED       = 14;
        public static final int STATE_POST_STOP     = 15;
        public static final int STATE_PRE_DESTROY   = 16;
        public static final int STATE_DESTROYED     = 17;
        public static final int STATE_POST_DESTROY  = 18;
        public static final int STATE_UNUSED        = 19;

        /**
         * Updated in place, so the map entry created on the first record is reused for every later
         * state.
         */
        public int state = STATE_NONE;
    }

    /**
     * The state is recorded first so the new activity is tracked before the policy dialog and the
     * delegate run; while the first-start flag stays true, each created activity triggers another
     * dialog.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        recordActivityState(activity, ActivityState.STATE_CREATED);

        showPolicyIfNeeded(activity);

        // The base createActivityCallbacks returns null, so each event asks again until a subclass
        // supplies a delegate, which is then kept for all later events.
        if (activityCallbacks == null) {
            activityCallbacks = createActivityCallbacks(this, activity);
        }

        if (activityCallbacks != null) {
            activityCallbacks.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        recordActivityState(activity, ActivityState.STATE_STARTED);
        // Started, resumed, paused and stopped each start a state-check burst 100 ms later;
        // created and destroyed do not.
        scheduleStateCheck(100);

        if (activityCallbacks == null) {
            activityCallbacks = createActivityCallbacks(this, activity);
        }

        if (activityCallbacks != null) {
            activityCallbacks.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        recordActivityState(activity, ActivityState.STATE_RESUMED);
        scheduleStateCheck(100);

        if (activityCallbacks == null) {
            activityCallbacks = createActivityCallbacks(this, activity);
        }

        if (activityCallbacks != null) {
            activityCallbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        recordActivityState(activity, ActivityState.STATE_PAUSED);
        scheduleStateCheck(100);

        if (activityCallbacks == null) {
            activityCallbacks = createActivityCallbacks(this, activity);
        }

        if (activityCallbacks != null) {
            activityCallbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        recordActivityState(activity, ActivityState.STATE_STOPPED);
        scheduleStateCheck(100);

        if (activityCallbacks == null) {
            activityCallbacks = createActivityCallbacks(this, activity);
        }

        if (activityCallbacks != null) {
            activityCallbacks.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        recordActivityState(activity, ActivityState.STATE_DESTROYED);

        // Only one dialog reference is kept, so destroying any activity dismisses the current
        // policy dialog, including one shown over a different activity.
        if (policyDialog != null) {
            policyDialog.dismissDialog();
        }

        if (activityCallbacks == null) {
            activityCallbacks = createActivityCallbacks(this, activity);
        }

        if (activityCallbacks != null) {
            activityCallbacks.onActivityDestroyed(activity);
        }
    }

    /**
     * No state is recorded for saving, since it is not a lifecycle state tracked in ActivityState.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activityCallbacks == null) {
            activityCallbacks = createActivityCallbacks(this, activity);
        }

        if (activityCallbacks != null) {
            activityCallbacks.onActivitySaveInstanceState(activity, outState);
        }
    }

    /**
     * Override to return the delegate for lifecycle events; while it returns null the lookup is
     * repeated on every event.
     */
    public BaseActivity.LifecycleCallback createActivityCallbacks(BaseApplication app, Activity activity) {
        return null;
    }

    public BaseActivity.LifecycleCallback createSecondaryCallbacks(BaseApplication app, Activity activity) {
        return null;
    }

    public void configureActivity(BaseActivity activity) {
    }

    // Activity生命周期回调函数的代理对象
    public BaseActivity.LifecycleCallback activityCallbacks = null;
    /**
     * Set only after the startup initializer has actually run, under LOCK.
     */
    public boolean initialized = false;

    public void initAppWith(BaseActivity activity) {
        // The unlocked check is a fast path; the second check under LOCK makes sure the
        // initializer runs at most once when the agree path and the direct path race. With no
        // initializer set, nothing is marked, so a later call can still run it once one is set.
        if (initialized || startupInitializer == null) {
            return ;
        }

        synchronized (LOCK) {
            if (initialized) {
                return;
            }

            if (startupInitializer != null) {
                startupInitializer.init(activity);
                initialized = true;
            }
        }
    }

    public Handler[] createHandlers(BaseActivity activity) {
        return null;
    }

    /**
     * 设置应用的启动初始化对象
     *
     * @param startupInitializer 要设置的启动初始化对象
     */
    public void setStartupInitializer(AppInitializer startupInitializer) {
        // Must be called before the policy flow reaches initAppWith; while it is null, that call
        // has no effect.
        this.startupInitializer = startupInitializer;
    }

    public AppInitializer startupInitializer = null;


    /**
     * The dialog shown on activity creation cannot be cancelled.
     */
    public void showPolicyIfNeeded(Activity fromActivity) {
        showPolicy(fromActivity, false);
    }

    /**
     * Returning false skips the dialog, but the proceed path still runs initialization and posts
     * EVENT_PROCEED.
     */
    public boolean shouldShowPolicy() {
        return true;
    }

    /**
     * Passed unchanged to AgreementDialog as its content; the base returns null.
     */
    public String getPolicyContent() {
        return null;
    }

    public void showPolicy(Activity fromActivity, boolean isCancelable) {
        // The key comes from the isFirstStart string resource, with the literal "isFirstStart" as
        // the fallback.
        if (firstStartKey == null) {
            firstStartKey = ResourceValues.getStringOr(R.string.isFirstStart, "isFirstStart");
        }
        // A missing preference reads as TRUE, so a fresh install shows the dialog unless
        // shouldShowPolicy declines it.
        if ((Boolean) PREFS.getValue(firstStartKey, Boolean.TRUE) && shouldShowPolicy()) {
            policyDialog = new AgreementDialog(fromActivity, getPolicyContent(), isCancelable, new AgreementDialog.AgreementListener() {
                @Override
                public void onAgree() {
                    // The key is resolved again in case firstStartKey was cleared through
                    // setFirstStartKey after the dialog opened.
                    if (getFirstStartKey(BaseApplication.this) == null) {
                        // 获取首次启动标识的键名
                        firstStartKey = ResourceValues.getStringOr(R.string.isFirstStart, "isFirstStart");
                    }
                    // Storing FALSE sends every later showPolicy straight to the proceed branch.
                    PREFS.putValue(firstStartKey, Boolean.FALSE);

                    // Initialization runs only for a BaseActivity whose isLoggingEnabled is true;
                    // for other activities only the proceed event is posted.
                    if (fromActivity instanceof BaseActivity && ((BaseActivity) fromActivity).isLoggingEnabled()) {
                        initAppWith((BaseActivity) fromActivity);
                    }
                    STARTUP_EVENTS.sendEmptyMessage(EVENT_PROCEED);
                }

                @Override
                public void onDecline() {
                    // Nothing is stored on decline, so the flag stays true and the dialog appears
                    // again for the next created activity.
                    STARTUP_EVENTS.sendEmptyMessage(EVENT_DECLINE);
                }
            });

            policyDialog.show();
        } else {
            // Same steps as onAgree without storing the flag: initialize if allowed, then post
            // EVENT_PROCEED.
            if (fromActivity instanceof BaseActivity && ((BaseActivity) fromActivity).isLoggingEnabled()) {
                initAppWith((BaseActivity) fromActivity);
            }

            STARTUP_EVENTS.sendEmptyMessage(EVENT_PROCEED);
        }
    }
    public String firstStartKey = null;


    /**
     * 获取应用资源中配置支持的语种
     *
     * @return
     */
    public static Language[] getSupportedLanguages() {
        // Reads DzCommon_supportlocale_names as semicolon-separated enum names and keeps the
        // matching constants in enum order, not resource order; for example
        // "ENGLISH;SIMPLIFIED_CHINESE" gives [SIMPLIFIED_CHINESE, ENGLISH]. An empty or missing
        // resource gives an empty array.
        List<Language> supportedLanguages = new ArrayList<>();

        Language[] languages = Language.values();
        String[] supportedLocaleNames = null;
        String localeNamesText = ResourceValues.getStringOr(R.string.DzCommon_supportlocale_names, null);
        if (!StringUtils.isEmpty(localeNamesText)) {
            supportedLocaleNames = localeNamesText.split(";");
        }
        if (!ArrayUtil.isEmpty(supportedLocaleNames)) {
            for (Language language : languages) {
                if (ArrayUtil.contains(supportedLocaleNames, language == null ? null : language.name())) {
                    supportedLanguages.add(language);
                }
            }
        }
        return supportedLanguages.toArray(new Language[0]);
    }

    /**
     * 比较两个区域的语言和地区（国家）是否都相同
     *
     * @param locale1
     * @param locale2
     * @return
     */
    public static boolean isSameLanguage(Locale locale1, Locale locale2) {
        // Script is ignored, so zh-Hans-CN and zh-Hant-CN count as the same, while en_US and en_GB
        // do not; two null locales are equal.
        if (locale1 == null) {
            return locale2 == null;
        }

        if (locale2 == null) {
            return false;
        }

        if (!StringUtils.equalsNullSafe(locale1.getLanguage(), locale2.getLanguage())) {
            return false;
        }

        if (!StringUtils.equalsNullSafe(locale1.getCountry(), locale2.getCountry())) {
            return false;
        }

        return true;
    }

    /**
     * 比较两个语种是否是兼容的
     * 1、要求两者的语言相同；
     * 2、如果两种语种都是中文，则要求同是简体或者同是繁体，才认为是兼容的
     *
     * @param locale1
     * @param locale2
     * @return
     */
    public static boolean isCompatibleLanguage(Locale locale1, Locale locale2) {
        // Only the language must match, except that two Chinese locales must also share a variant:
        // en_US and en_GB are compatible, zh_CN and zh_TW are not.
        if (locale1 == null) {
            return locale2 == null;
        }

        if (locale2 == null) {
            return false;
        }

        if (!StringUtils.equalsNullSafe(locale1.getLanguage(), locale2.getLanguage())) {
            return false;
        }

        if (Language.isChineseLanguage(locale1) && Language.isChineseLanguage(locale2)) {
            return Language.isSameChineseLanguage(locale1, locale2);
        }

        return true;
    }

    /**
     * 比较两个区域的地区（国家）是否是相同
     *
     * @param locale1
     * @param locale2
     * @return
     */
    public static boolean isSameCountry(Locale locale1, Locale locale2) {
        // Only the country is compared, so fr_CA and en_CA match; two locales with no country both
        // have an empty country and also match.
        if (locale1 == null) {
            return locale2 == null;
        }

        if (locale2 == null) {
            return false;
        }

        if (!StringUtils.equalsNullSafe(locale1.getCountry(), locale2.getCountry())) {
            return false;
        }

        return true;
    }
    /**
     * 获取当前展示语种的语种标识，这里取自语种资源，无法详细确定到地区（国家）
     *
     * @return
     */
    public static String getLanguageCode() {
        // Reads the locale of the current resource configuration, after applyLanguage, and reduces
        // it to five codes. For example ko_KR gives "kr", zh_HK gives "tc", zh_CN gives "zh", and
        // de_DE or a null locale gives "en".
        String localID = "en";

        Configuration config = resolveApplication().getResources().getConfiguration();
        Locale currentLocale = config.locale;
        if (currentLocale == null) {
            return localID;
        }
        // 确定语言标识
        localID = currentLocale.getLanguage();
        if (Language.isChineseLanguage(currentLocale)) {
            // Chinese is first turned into "tc" or "zh" so that the mapping below can tell the two
            // variants apart.
            localID = Language.isTraditionalChinese(currentLocale) ? "tc" : "zh";
        }
        // 确定是哪个语种
        if (StringUtils.equalsIgnoreCase(localID, "zh")) {
            localID = "zh";
        } else if (StringUtils.equalsIgnoreCase(localID, "tc")) {
            localID = "tc";
        } else if (StringUtils.equalsIgnoreCase(localID, "ko")) {
            localID = "kr";
        } else if (StringUtils.equalsIgnoreCase(localID, "ja")) {
            localID = "jp";
        } else {
            localID = "en";
        }

        return localID;
    }


    public void onRestartRequested() {
        restartApp();
    }

    /**
     * Open activities are finished through WindowHelper before the process is killed.
     */
    public void onExitRequested() {
        WindowHelper.finishActivitiesAbove();
        exitApp();
    }
    /**
     * 获取app版本号
     * @return  版本号或null。
     */
    public static String getVersionName(boolean fullname) {
        // With fullname the version code is appended in parentheses, for example versionName 2.1
        // and versionCode 30 give "2.1(30)".
        PackageInfo info = getOwnPackageInfo();
        if (info == null) {
            return null;
        }

        if (!fullname) {
            return info.versionName;
        }

        return info.versionName + "(" + info.versionCode + ")";
    }

    /**
     * 获取Application的可见状态
     *
     * @return
     */
    public static AppVisibility getVisibility() {
        // Returns the cached value, which changes only when a scheduleStateCheck run sees a
        // difference.
        return VISIBILITY;
    }

    /**
     * 判断已记录的状态中是否包含指定的全部活动状态
     *
     * @param flags 要判断的活动状态
     */
    public static boolean hasFlags(int flags) {
        // True only when every requested bit is set: with FLAGS 3, hasFlags(2) is true and
        // hasFlags(6) is false; hasFlags(0) is always true.
        synchronized (LOCK) {
            return (FLAGS & flags) == flags;
        }
    }

    /**
     * 将指定的活动状态也添加到已记录的状态之后
     *
     * @param flags 要添加的活动状态
     */
    public static void addFlags(int flags) {
        // Sends code 1 with the newly set bits and 0, and only when the mask changed; with FLAGS
        // 1, addFlags(3) makes FLAGS 3 and reports 2.
        synchronized (LOCK) {
            int old = FLAGS;
            FLAGS |= flags;
            if (old != FLAGS) {
                EVENT_HUB.sendMessage(1, FLAGS & (~old), 0);
            }
        }
    }
    /**
     * 将指定的活动状态从已记录的状态中删除
     *
     * @param flags 要删除的活动状态
     */
    public static void clearFlags(int flags) {
        // Sends code 1 with 0 and the bits actually removed; with FLAGS 3, clearFlags(5) makes
        // FLAGS 2 and reports 1.
        synchronized (LOCK) {
            int old = FLAGS;
            FLAGS &= ~flags;
            if (old != FLAGS) {
                EVENT_HUB.sendMessage(1, 0, old & (~FLAGS));
            }
        }
    }
    /**
     * 删除指定名称的应用Files目录中的文件
     *
     * @param fileName
     */
    public static boolean deleteAppFile(String fileName) {
        // Deletes from the app-private files directory through Context.deleteFile; any exception
        // gives false.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            try {
                return resolveApplication().deleteFile(fileName);
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /**
     * 以UTF-8读取应用Files目录中指定名称文件的内容
     *
     * @param fileName
     * @return 文件内容，失败时返回{@code null}
     */
    public static String readAppFile(String fileName) {
        // Opens the file from the app-private files directory, sizes the buffer with available(),
        // reads once and decodes as UTF-8; any failure closes the stream and returns null.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        FileInputStream stream;
        try {
            stream = resolveApplication().openFileInput(fileName);
        } catch (Throwable t) {
            return null;
        }

        byte[] buffer;
        try {
            buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
        } catch (Throwable t) {
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
            return null;
        }

        try {
            return new String(buffer, "UTF-8");
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 以UTF-8将内容写入应用Files目录中指定名称的文件
     *
     * @param fileName
     * @param content
     * @return 成功返回true
     */
    public static boolean writeAppFile(String fileName, String content) {
        // MODE_PRIVATE replaces any existing file; an empty string is accepted and writes an empty
        // file, while null content or an empty name gives false.
        if (!TextUtils.isEmpty(fileName) && content != null) {
            FileOutputStream stream = null;
            try {
                stream = resolveApplication().openFileOutput(fileName, Context.MODE_PRIVATE);
                stream.write(content.getBytes("UTF-8"));
            } catch (Throwable t) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable ignored) {
                    }
                }
                return false;
            }

            try {
                stream.close();
            } catch (Throwable t) {
            }
            return true;
        }

        return false;
    }

    /**
     * 判断应用是否在前台显示
     *
     * @return 无法判断时返回true
     */
    public static boolean isAppInForeground() {
        // An empty or null process list gives false, and any exception gives true, as the method
        // contract states.
        boolean inForeground = false;
        try {
            ActivityManager activityManager = (ActivityManager) resolveApplication().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
            if (tasks == null || tasks.isEmpty()) {
                return inForeground;
            }

            // The first process in the list is treated as the foreground one.
            ActivityManager.RunningAppProcessInfo top = tasks.get(0);
            if (top == null) {
                return false;
            }

            // The process must be in the foreground and be named exactly as the package, so a
            // process whose name adds a suffix to the package name never counts.
            if (top.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (StringUtils.equalsNullSafe(top.processName, resolveApplication().getPackageName())) {
                    inForeground = true;
                }
            }
        } catch (Throwable e) {
            return true;
        }

        return inForeground;
    }

    /**
     * 判断应用屏幕是否已经被锁住或关闭了屏幕
     */
    public static AppVisibility getScreenState() {
        // Screen off gives Hidden; screen on with the keyguard restricting input gives Locked;
        // screen on and unlocked gives Visible.
        PowerManager powerMgr = (PowerManager) resolveApplication().getSystemService(Context.POWER_SERVICE);
        if (powerMgr.isScreenOn()) {
            KeyguardManager km = (KeyguardManager) resolveApplication().getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {
                return AppVisibility.Locked;
            }

            return AppVisibility.Visible;
        } else {
            return AppVisibility.Hidden;
        }
    }

    /**
     * Runs five checks: the first after the given delay, then four more 300 ms apart, so with
     * delay 100 at 100, 400, 700, 1000 and 1300 ms. Calls made while postCountdown is above zero
     * return at once.
     */
    public static void scheduleStateCheck(long delay) {
        synchronized (LOCK) {
            if (postCountdown > 0) {
                return;
            }
            postCountdown = 5;
        }

        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    // The next run is posted before the checks, so the burst continues even if a
                    // check throws.
                    if (--postCountdown > 0) {
                        HandlerUtils.getMainHandler().postDelayed(this, 300);
                    }
                }

                try {
                    // 先判断是否在前台显示，再判断是否锁屏。
                    AppVisibility visibility;
                    // A foreground app with its screen off gets Locked, not Hidden, because any
                    // screen state other than Visible falls to the last branch.
                    if (!isAppInForeground()) {
                        visibility = AppVisibility.Hidden;
                    } else if (getScreenState() == AppVisibility.Visible) {
                        visibility = AppVisibility.Visible;
                    } else {
                        visibility = AppVisibility.Locked;
                    }
                    // Only a real change updates the cache and sends code 2 with the new value.
                    if (visibility != VISIBILITY) {
                        VISIBILITY = visibility;
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Application's visibility is changed to " + visibility);
                        }
                        EVENT_HUB.sendMessage(2, VISIBILITY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Sends code 3 whenever the visible activity object differs from the last one
                    // seen, including a change to or from null.
                    Activity activity = WindowHelper.getVisibleActivity();
                    if (activity != activeActivity) {
                        activeActivity = activity;
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Active activity is changed to " + activity);
                        }
                        EVENT_HUB.sendMessage(3, activeActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * 重启当前应用
     * 需要在AndroidManifest.xml中配置一个包含CATEGORY_LAUNCHER的Activity。
     */
    public static void restartApp() {
        // Relaunches through the package launch intent with NEW_TASK and CLEAR_TASK from the
        // current tracked activity; exitApp runs in every case, so with no tracked activity or no
        // launch intent the app simply exits.
        try {
            Activity context = getCurrentActivity();

            if (context != null) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    context.finish();
                }
            }

            exitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册Activity生命周期回调，只注册一次
    public static void registerActivityCallbacks() {
        // The flag is set even below API 29, where nothing is registered, so pre and post states
        // are never recorded on those versions. When reached through registerScreenReceiver, that
        // method's one-time guard already limits it to a single call.
        int apiLevel = Build.VERSION.SDK_INT;//判断android版本号

        if (lifecycleRegistered) {
            return ;
        }
        //android api 大于等于29的处理方法
        if (apiLevel >= Build.VERSION_CODES.Q /* 29 */) {
            // Only the pre and post hooks record states here; the plain events are left empty
            // because this class's own LifecycleCallback methods record created, started, resumed,
            // paused, stopped and destroyed.
            resolveApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    recordActivityState(activity, ActivityState.STATE_PRE_CREATE);
                }

                @Override
                public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    recordActivityState(activity, ActivityState.STATE_POST_CREATE);
                }

                @Override
                public void onActivityPreStarted(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_PRE_START);
                }

                @Override
                public void onActivityPostStarted(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_POST_START);
                }

                @Override
                public void onActivityPreResumed(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_PRE_RESUME);
                }

                @Override
                public void onActivityPostResumed(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_POST_RESUME);
                }

                @Override
                public void onActivityPrePaused(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_PRE_PAUSE);
                }

                @Override
                public void onActivityPostPaused(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_POST_PAUSE);
                }

                @Override
                public void onActivityPreStopped(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_PRE_STOP);
                }

                @Override
                public void onActivityPostStopped(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_POST_STOP);
                }

                @Override
                public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityPreDestroyed(@NonNull Activity activity) {
                    // Pre-destroy is in IGNORED_STATES, so the activity stops being tracked here;
                    // the later destroyed and post-destroy records find nothing left to remove.
                    recordActivityState(activity, ActivityState.STATE_PRE_DESTROY);
                }

                @Override
                public void onActivityPostDestroyed(@NonNull Activity activity) {
                    recordActivityState(activity, ActivityState.STATE_POST_DESTROY);
                }
            });
        }
        lifecycleRegistered = true;
    }

    //设置广播
    public static void registerScreenReceiver() {
        // The flag is set under LOCK before registering, so two concurrent callers cannot both
        // register; when no application can be resolved the flag stays false and a later call can
        // try again.
        synchronized (LOCK) {
            if (screenReceiverRegistered) {
                return;
            }
            if (resolveApplication() == null) {
                return;
            } else {
                screenReceiverRegistered = true;
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on, screen off and user present each start a state-check burst, which picks up
        // lock and unlock changes.
        resolveApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LOG.isVerboseEnabled()) {
                    LOG.verbose("On screen action: " + intent.getAction());
                }
                scheduleStateCheck(100);
            }
            // 注册广播接收ACTION_SCREEN_ON、ACTION_SCREEN_OFF、ACTION_USER_PRESENT
        }, intentFilter);
        // Called after the receiver so the lifecycle callbacks are registered at most once along
        // with it.
        registerActivityCallbacks();
    }

    public static boolean isDebuggable() {
        if (BaseApplication.APP == null) {
            return false;
        } else {
            try {
                return (BaseApplication.APP.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Throwable t) {
                return false;
            }
        }
    }

    /**
     * 确定是否在调试模式下：应用可调试、配置项DzCommon_debuggable为true，或使用调试证书签名
     */
    public static boolean isDevelopmentBuild() {
        if (APP == null) {
            return false;
        } else {
            // Any one of the three checks is enough; the certificate parsing runs only when the
            // debuggable flag and the resource setting are both false.
            return isDebuggable() || isDebuggableConfig() || isSignedWithDebugCert();
        }
    }

    public static boolean isDebuggableConfig() {
        if (BaseApplication.APP == null) {
            return false;
        } else {
            return ResourceValues.getBoolean(R.string.DzCommon_debuggable);
        }
    }

    public static boolean isSignedWithDebugCert() {
        if (BaseApplication.APP == null) {
            return false;
        } else {
            try {
                // Each signature is parsed as an X.509 certificate, and any one whose subject
                // equals the debug principal gives true; any parsing or lookup exception gives
                // false.
                PackageInfo packageInfo = BaseApplication.APP.getPackageManager().getPackageInfo(BaseApplication.APP.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                for (int i = 0; i < signatures.length; i++) {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()));
                    if (cert.getSubjectX500Principal().equals(DEBUG_CERT_PRINCIPAL)) {
                        return true;
                    }
                }
            } catch (Throwable t) {
            }

            return false;
        }
    }

    /**
     * 判断指定的Activity对象的当前状态是否在指定的状态列表中
     *
     * @param activity
     * @param states
     * @return
     */
    public static boolean isActivityInStates(Activity activity, int[] states) {
        // An untracked activity reports STATE_NONE, so it matches only when the list contains 0.
        if (ArrayUtil.isEmpty(states)) {
            return false;
        }
        return ArrayUtil.contains(states, getActivityState(activity));
    }

    /**
     * 获取指定Activity对象的当前状态
     *
     * @param activity 要获取状态的Activity对象
     * @return 返回该Activity对象的当前状态描述
     */
    public static int getActivityState(Activity activity) {
        ActivityState state;
        synchronized (ACTIVITY_LOCK) {
            // Null activity, an empty or uncreated map, and an untracked activity all give
            // STATE_NONE.
            if (activity == null || ArrayUtil.isEmpty(ACTIVITY_STATES) || (state = ACTIVITY_STATES.get(activity)) == null) {
                return ActivityState.STATE_NONE;
            }
        }

        return state.state;
    }

    /**
     * 记录指定Activity对象的当前状态
     *
     * @param activity 要记录状态的Activity对象
     * @param state 要记录的状态
     */
    public static void recordActivityState(Activity activity, int state) {
        synchronized (ACTIVITY_LOCK) {
            // States outside 1 to 18 and a null activity are ignored, so they neither add nor
            // remove tracking.
            if (activity == null || state <= ActivityState.STATE_NONE || state >= ActivityState.STATE_UNUSED) {
                return ;
            }

            if (ACTIVITIES == null) {
                ACTIVITIES = new LinkedList<Activity>();
            }

            if (ACTIVITY_STATES == null) {
                ACTIVITY_STATES = new HashMap<Activity, ActivityState>();
            }

            if (IGNORED_STATES == null) {
                IGNORED_STATES = new int[] {
                    ActivityState.STATE_PRE_DESTROY,
                    ActivityState.STATE_DESTROYED,
                    ActivityState.STATE_POST_DESTROY,
                };
            }

            // For example, with A created and then B, the list is [A, B]; A resuming again stays
            // at index 0, and when B reaches pre-destroy the list becomes [A], so
            // getCurrentActivity returns A.
            if (ArrayUtil.contains(IGNORED_STATES, state)) {
                ACTIVITIES.remove(activity);
                ACTIVITY_STATES.remove(activity);
            } else {
                // Keeps one entry per activity; its position is fixed by its first recorded state.
                if (!ACTIVITIES.contains(activity)) {
                    ACTIVITIES.add(activity);
                }

                ActivityState activityState = ACTIVITY_STATES.get(activity);
                if (activityState == null) {
                    activityState = new ActivityState();
                    activityState.state = state;
                    ACTIVITY_STATES.put(activity, activityState);
                } else {
                    activityState.state = state;
                }
            }
        }
    }

    /**
     * 获取第一个Activity
     *
     * @return
     */
    public static Activity getFirstActivity() {
        synchronized (ACTIVITY_LOCK) {

            if (ArrayUtil.isEmpty(ACTIVITIES)) {
                return null;
            }

            // The oldest activity that is still tracked.
            return ACTIVITIES.get(0);
        }
    }

    public static Application resolveApplication() {
        // While APP is null, each call retries the lookup through
        // ActivityThread.currentApplication; failures are logged and null is returned.
        if (APP == null) {
            try {
                Class<?> appClass = Class.forName("android.app.ActivityThread");
                Method method = ClassUtils.findMethod(appClass, "currentApplication", null);
                if (method == null) {
                    LOG.error("Get method android.app.ActivityThread.currentApplication failed!");
                } else {
                    APP = (Application) method.invoke(null);
                }
            } catch (ClassNotFoundException ex) {
                LOG.error("ClassNotFoundException: android.app.ActivityThread");
            } catch (Throwable t) {
                LOG.errorFormat("", "DzApplication.getApplication() failed for %s", t.toString());
            }
        }

        return APP;
    }

    /**
     * 获取当前的BaseApplication对象
     *
     * @return 当前Application不是BaseApplication时返回{@code null}
     */
    public static BaseApplication getBaseApplication() {
        // Null when the resolved application is of another class or cannot be resolved.
        Application application = resolveApplication();
        if (application instanceof BaseApplication) {
            return (BaseApplication) application;
        }
        return null;
    }

    /**
     * When the DzCommon_finish_all_activiyt_exit_process resource parses as true, every tracked
     * activity is finished first; both branches then kill the process and call System.exit(1).
     */
    public static void exitApp() {
        // 根据配置决定是否先结束所有Activity，然后杀死进程
        if (BoolValue.parseBooleanOr(ResourceUtils.getString(R.string.DzCommon_finish_all_activiyt_exit_process), false)) {
            if (BaseApplication.ACTIVITIES != null && BaseApplication.ACTIVITIES.size() > 0) {
                for (Activity activity : BaseApplication.ACTIVITIES) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public static boolean isNativeReady() {
        // True when AppLauncher.focusOrLaunchAppWithExtra returns a nonzero value for three null
        // arguments.
        return AppLauncher.focusOrLaunchAppWithExtra(null, null, null) != 0;
    }

    /**
     * Registration happens first, so a handler attached here receives codes 1 to 4 from an active
     * receiver and lifecycle setup.
     */
    public static void attachHandler(Handler handler) {
        registerScreenReceiver();
        EVENT_HUB.register(handler);
    }

    /**
     * Joins ANDROID_ID and thirteen Build fields with "|", hashes the result and wraps it as
     * prefix, hash, "==". The prefix is "==" when ANDROID_ID is empty, otherwise "=D", "=C" or
     * "=A" depending on the RomUtils checks; any exception gives "=".
     */
    public static String getUniqueDeviceId() {
        try {
            String androidId  = "";
            try {
                androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }

            String hash = androidId + "|" + Build.BOARD   // 主板
                + "|" + Build.BRAND    // 设备牌子
                + "|" + Build.CPU_ABI  // CPU架构
                + "|" + Build.DEVICE   // 模块
                + "|" + Build.DISPLAY  // 版本
                + "|" + Build.HOST     // 主机号
                + "|" + Build.ID       // ID
                + "|" + Build.MANUFACTURER // 制造商
                + "|" + Build.MODEL        // 设备型号
                + "|" + Build.PRODUCT      // 产品名称
                + "|" + Build.TAGS         // Build标签
                + "|" + Build.TYPE         // Build类型
                + "|" + Build.USER;        // Build用户

            String prefix;
            if (TextUtils.isEmpty(androidId)) {
                prefix = "==";
            } else if (RomUtils.isHuaweiMate()) {
                prefix = "=D";
            } else if (RomUtils.isHarmony()) {
                prefix = "=C";
            } else {
                prefix = "=A";
            }
            return prefix + HashUtils.hash(hash) + "==";
        } catch (Throwable e) {
        }

        return "=";
    }

    public static String getDeviceSerial() {
        String deviceId = null;

        try {
            @SuppressLint("HardwareIds")
            String serial = Build.VERSION.SDK_INT >= 29 ? Build.getSerial() : Build.SERIAL;
            if (!"UNKNOWN".equalsIgnoreCase(serial)) {
                deviceId = serial;
            }
        } catch (Throwable e) {
        }

        if (TextUtils.isEmpty(deviceId)) {
            try {
                // 当没有读取权限时，使用该ID代替
                deviceId = "QDUMS"                     // 数据区头
                    + Build.BOARD.length() % 10        // 主板
                    + Build.BRAND.length() % 10        // 设备牌子
                    + Build.CPU_ABI.length() % 10      // CPU架构
                    + Build.DEVICE.length() % 10       // 模块
                    + Build.DISPLAY.length() % 10      // 版本
                    + Build.HOST.length() % 10         // 主机号
                    + Build.ID.length() % 10           // ID
                    + Build.MANUFACTURER.length() % 10 // 制造商
                    + Build.MODEL.length() % 10        // 设备型号
                    + Build.PRODUCT.length() % 10      // 产品名称
                    + Build.TAGS.length() % 10         // Build标签
                    + Build.TYPE.length() % 10         // Build类型
                    + Build.USER.length() % 10;        // Build用户
            } catch (Throwable e) {
            }
        }

        return deviceId == null ? "UNKNOWN" : deviceId;
    }

    /**
     * 创建一个临时文件名称
     * 为了更好地处理，临时文件名称有如下规范：
     * <p>
     * 临时文件名称以TEMP_开头，以{@code suffix}结尾，中间是序号，可以和其它的临时文件区分。
     * 序号从1开始，达到999999999后重新从1开始。如果指定了{@code cacheDir}，会先删除其中同名的文件。
     *
     * @param cacheDir
     * @param suffix
     * @return 临时文件名称
     */
    public static String createTempFileName(String cacheDir, String suffix) {
        // The sequence is read and advanced under LOCK, so concurrent callers get different
        // numbers; after 999999999 it wraps back to 1.
        int fileIndex;
        synchronized (LOCK) {
            fileIndex = tempFileSeq;

            if (tempFileSeq >= 999999999) {
                tempFileSeq = 1;
            } else {
                tempFileSeq++;
            }
        }

        // The number goes through IntValue.formatIntWidth with width 3 between "TEMP_" and the
        // suffix.
        String tmpfile = "TEMP_" + IntValue.formatIntWidth(fileIndex, 3) + suffix;
        // The sequence restarts at 1 in every process, so a leftover file with the same name in
        // cacheDir is deleted before the name is handed out.
        if (!TextUtils.isEmpty(cacheDir)) {
            FileUtils.deleteFile(new StringBuilder(cacheDir).append(File.separator).append(tmpfile).toString());
        }

        return tmpfile;
    }

    public static int tempFileSeq = 1;

    /**
     * 获取应用的文件读写路径：外部时为应用外部Files目录下以{@code DzCommon_app_path}（或应用名称）命名的目录，
     * 否则为应用内部的data目录。
     *
     * @param isExternal
     * @return 返回以分隔符结尾的文件路径
     */
    public static String getAppDataPath(boolean isExternal) {
        // External paths use DzCommon_app_path, or app_name when that is empty, under the external
        // files directory; any exception, such as getExternalFilesDir returning null, falls back
        // to the internal files directory. Internal paths use the private "data" directory from
        // getDir.
        String path;
        if (isExternal) {
            try {
                // 获取路径名称
                String pathName = ResourceUtils.getString(R.string.DzCommon_app_path);

                // 默认路径
                if (TextUtils.isEmpty(pathName)) {
                    pathName = ResourceUtils.getString(R.string.app_name);
                }

                // 旧路径
                String oldPath = ResourceUtils.getString(R.string.DzCommon_old_path1);
                if (!TextUtils.isEmpty(oldPath)) {
                    String basePath = FileUtils.ensureTrailingSeparator(resolveApplication().getExternalFilesDir(null).getAbsolutePath());
                    oldPath = basePath + oldPath;
                    String newPath = FileUtils.ensureTrailingSeparator(basePath + pathName);

                    // 迁移旧文件夹
                    if (DirectoryUtil.isDirectoryPath(oldPath) && !DirectoryUtil.isDirectoryPath(newPath)) {
                        DirectoryUtil.moveFolder(oldPath, newPath);
                    }
                }

                // 获取访问路径
                path = resolveApplication().getExternalFilesDir(pathName).getAbsolutePath();
                path = FileUtils.ensureTrailingSeparator(path);
            } catch (Throwable t) {
                path = resolveApplication().getFilesDir().getAbsolutePath();
            }
        } else {
            path = resolveApplication().getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
        }

        return FileUtils.ensureTrailingSeparator(path);
    }

    /**
     * An interrupt ends the sleep early and is only logged.
     */
    public static void sleepQuietly(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ie) {
            // 输出中断信息
            LOG.error(ie.getMessage());
        }
    }

    public static int computeStringHash(String text) {
        // Null or empty text, and any encoding failure, give 0, just like an empty byte array.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        try {
            return computeHash(text.getBytes("UTF-8"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return 0;
    }

    public static int computeHash(byte[] buff) {
        if (buff == null) {
            return 0;
        }

        return computeChecksum(buff, 0, buff.length);
    }

    /**
     * Each unsigned byte plus 5 is weighted 2 at even and 3 at odd array indices; the index is
     * absolute, so the weights depend on where startIndex falls. For example bytes 0x00 and 0xFF
     * give (0+5)*2 + (255+5)*3 = 790. endIndex is exclusive, and int overflow wraps silently.
     */
    public static int computeChecksum(byte[] buff, int startIndex, int endIndex) {
        int checkSum = 0;
        for (int i = startIndex; i < endIndex; i++) {
            checkSum += ((buff[i] & 0xff) + 5) * (((i & 0x1) == 0) ? 2 : 3);
        }

        return checkSum;
    }

    /**
     * 获取当前应用程序的Context
     *
     * @return
     */
    public static Context getContext() {
        return resolveApplication();
    }

    public static void setLanguage(Language language) {
        // Returns early when the request equals the stored choice as read by loadLanguage, not the
        // effective LANGUAGE.
        if (language == null || language == loadLanguage()) {
            return;
        }

        Language old = LANGUAGE;

        PrefConfig.getInstance().putEnum(LANGUAGE_KEY, language).commit();
        applyLanguage();

        // With the restart resource set, the app restarts only when the effective language changed
        // or the default locale no longer matches the one captured at startup.
        if (ResourceValues.getBoolean(R.string.DzCommon_changeLanguage_restartApp)) {
            if (old != LANGUAGE || !isSameLanguage(Locale.getDefault(), systemLocale)) {
                restartApp();
            }
        } else if (BaseApplication.ACTIVITIES != null && BaseApplication.ACTIVITIES.size() > 0) {
            for (Activity activity : BaseApplication.ACTIVITIES) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).onInitialize();
                }
            }

            BaseApplication.EVENT_HUB.sendEmptyMessage(4);
        } else if (old != LANGUAGE || !isSameLanguage(Locale.getDefault(), systemLocale)) {
            restartApp();
        }
    }

    public static void applyLanguage() {
        // AUTO has a null locale, so the system language is used; getSystemLanguage never returns
        // AUTO and falls back to ENGLISH, so appLocale ends up non-null.
        appLocale = loadLanguage().locale;
        if (appLocale == null) {
            appLocale = getSystemLanguage().locale;
        }

        Resources resources = resolveApplication().getResources();
        Configuration config = resources.getConfiguration();

        // The configuration is pushed only when language or country differ, which avoids a
        // needless resource update on every call.
        if (appLocale != null && !isSameLanguage(appLocale, config.locale)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(appLocale);
            } else {
                config.locale = appLocale;
            }

            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        Language[] languages = getSupportedLanguages();
        // Read after the configuration update, so the resource resolves against the locale just
        // applied; a missing value gives ENGLISH.
        LANGUAGE = ResourceValues.getEnumOr(languages, R.string.DzCommon_actual_language, Language.ENGLISH);
        if (LANGUAGE == null || LANGUAGE == Language.AUTO) {
            // Default to ENGLISH if language is not specified
            LANGUAGE = Language.ENGLISH;
        }
    }

    /**
     * 获取当前的应用语言
     *
     * @return 返回当前应用的语言
     */
    public static Language getLanguage() {
        return LANGUAGE;
    }

    /**
     * 获取当前的应用语言区域
     *
     * @return 返回当前的应用语言区域对象
     */
    public static Locale getAppLocale() {
        return appLocale;
    }

    public static String getCharsetName() {
        // GBK is the fallback when no concrete language is in effect.
        if (LANGUAGE == null || LANGUAGE == Language.AUTO) {
            return "GBK";
        } else {
            return LANGUAGE.charsetName;
        }
    }

    /**
     * The default is the language named first in DzCommon_supportlocale_names if it is supported,
     * else the first supported language in enum order, else AUTO; a stored preference overrides
     * it. With "ENGLISH;SIMPLIFIED_CHINESE" the default is ENGLISH even though SIMPLIFIED_CHINESE
     * comes first in the array.
     */
    public static Language loadLanguage() {
        Language def = null;

        Language[] languages = getSupportedLanguages();

        String localeNames = ResourceValues.getStringOr(R.string.DzCommon_supportlocale_names, null);
        String[] locales = StringUtils.isEmpty(localeNames) ? null : localeNames.split(";");

        if (!ArrayUtil.isEmpty(locales)) {
            for (int i = 0; i < languages.length; ++i) {
                Language language = languages[i];
                if (language != null && StringUtils.equalsNullSafe(language.name(), locales[0])) {
                    def = languages[i];
                }
            }
        }

        if (def == null) {
            def = ArrayUtil.isEmpty(languages) ? Language.AUTO : languages[0];
        }

        return PrefConfig.getInstance().getEnum(languages, LANGUAGE_KEY, def);
    }

    public static Language getSystemLanguage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Resources.getSystem reflects the device setting, so the locale forced by
            // applyLanguage into the app resources does not affect it.
            LocaleList list = Resources.getSystem().getConfiguration().getLocales();
            if (list != null && list.size() > 0) {
                Locale locale = list.get(0);

                Language language = Language.getSupported(locale);
                if (language != null) {
                    return language;
                }
            }
        } else {
            Locale locale = Locale.getDefault();

            Language language = Language.getSupported(locale);
            if (language != null) {
                return language;
            }
        }

        // Also reached when the system locale matches no supported language under getSupported's
        // rule.
        return Language.ENGLISH;
    }

    public static String setFirstStartKey(BaseApplication app, String key) {
        // Returns the stored key; passing null makes showPolicy and onAgree resolve it again from
        // resources.
        return app.firstStartKey = key;
    }
    public static String getFirstStartKey(BaseApplication app) {
        return app.firstStartKey;
    }

    /**
     * 获取当前应用的PackageInfo对象
     *
     * @return
     */
    public static PackageInfo getOwnPackageInfo() {
        Context context = resolveApplication();
        if (context == null) {
            return null;
        }

        // Null when no application can be resolved.
        return getPackageInfo(context, context.getPackageName());
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        if (context == null) {
            context = resolveApplication();
            if (context == null) {
                return null;
            }
        }

        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 request only the basic package data; an unknown package is logged and gives
            // null.
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.errorFormat("", "DzApplication.getPackageInfo(%s) failed for NameNotFoundException", packageName);
        }

        return null;
    }

    public static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }

        return getPackageInfo(context, context.getPackageName());
    }

    /**
     * 获取当前应用的targetSDKVersion
     *
     * @return
     */
    public static int getTargetSdkVersion() {
        PackageInfo packageInfo = getOwnPackageInfo();
        if (packageInfo == null) {
            // 0 stands for package data that could not be read.
            return 0;
        }

        return packageInfo.applicationInfo.targetSdkVersion;
    }

    public static PackageInfo getPackageInfo(String packageName) {
        return getPackageInfo(null, packageName);
    }

    /**
     * 获取本机号码
     *
     * @return 失败时返回空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) resolveApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including a missing telephony permission, gives an empty string, and
            // a null number is turned into one as well.
            return StringUtils.nullToEmpty(tm.getLine1Number());
        } catch (Throwable t) {
        }

        return "";
    }

    @Override
    public void attachBaseContext(Context base) {
        LOG.debug("Application attachBaseContext()");
        // The base context must be attached before ContextBootstrap.attach receives this
        // application.
        super.attachBaseContext(base);
        ContextBootstrap.attach(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LOG.debug("Application onConfigurationChanged()");
        // 跟随系统语言时，系统语言变化后退出应用
        if (loadLanguage() == Language.AUTO) {
            Locale locale = appLocale;
            if (locale != null && !isSameLanguage(locale, newConfig.locale)) {
                WindowHelper.finishActivitiesAbove();
                exitApp();
                return;
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // Log levels are refreshed before anything logs; PREFS must be ready before any activity
        // triggers the policy dialog, and registerScreenReceiver also registers the lifecycle
        // callbacks.
        AppLogger.refreshLevels();
        super.onCreate();
        PREFS = PrefsContainer.PrefsStore.getInstance(this);
        LOG.debug("Application onCreate()");
        AppConfig.load(null);
        AppServices.init();
        // Captured before applyLanguage changes the configuration, so it records the locale the
        // process started with. setLanguage compares against it.
        systemLocale = Locale.getDefault();
        applyLanguage();
        // The first visibility check runs 2000 ms after creation, then four more follow 300 ms
        // apart.
        scheduleStateCheck(2000);
        registerScreenReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only logs; no cached state is released here.
        LOG.debug("Application onLowMemory()");
    }

    @Override
    public void onTerminate() {
        // Only logs before delegating to the platform.
        LOG.debug("Application onTerminate()");
        super.onTerminate();
    }
}
