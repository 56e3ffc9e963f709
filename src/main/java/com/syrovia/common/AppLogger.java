/*
 * Named Android log wrappers, each with its own minimum level, kept both in a singly linked chain
 * starting at sHead and in a map keyed by the upper-cased tag. get and getOrCreate return the
 * registered logger for a name, ignoring case, or construct one; the constructor does the
 * registering. refreshLevels walks the chain and gives the build-dependent default to loggers
 * still below VERBOSE. Each output method writes through android.util.Log only when the logger's
 * level is at or below that method's priority, except the errorAlways variants.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统日志实现类 用于统一管理不同等级的日志
 *
 */
@SuppressLint({ "DefaultLocale" })
public class AppLogger {
    public final static boolean DEBUG_ONLY = false;

    // Most recently constructed logger; each new logger is pushed in front, so the chain runs from
    // newest to oldest.
    public static AppLogger sHead = null;

    /**获取Logger链表的头**/
    public static AppLogger getHead() {
        return AppLogger.sHead;
    }

    // Level given to loggers created without one. At 1, which is below every android.util.Log
    // priority (VERBOSE is 2), every isXxxEnabled check passes; refreshLevels replaces it with
    // VERBOSE (2) or INFO (4).
    public static int defaultLevel = 1;

    // Keyed by tag.toUpperCase(), so "Net" and "NET" share one logger.
    public static Map<String, AppLogger> sLoggers = new HashMap<>();

    /**
     * 获取一个Logger，如果不存在，创建一个
     * 
     * @param name
     *            Logger的名称
     */
    public static AppLogger get(String name) {
        return getOrCreate(name, defaultLevel);
    }

    /**
     * 获取一个Logger，如果不存在，创建一个
     * 
     * @param name
     *            Logger的名称
     * @param levelIfCreate
     *            如果不存在时的日志级别
     */
    @SuppressLint("DefaultLocale") public static AppLogger getOrCreate(String name, int levelIfCreate) {
        String key = name.toUpperCase();
        // A logger found here keeps its current level; levelIfCreate only applies to a newly built
        // one.
        if (sLoggers.containsKey(key)) {
            return sLoggers.get(key);
        }

        // The constructor both links and maps the new logger, so nothing more is needed here.
        return new AppLogger(name, levelIfCreate);
    }

    /**
     * 更新已存在Logger级别
     */
    public static void refreshLevels() {
        defaultLevel = BaseApplication.isDevelopmentBuild() ? Log.VERBOSE : Log.INFO;

        AppLogger log = sHead;
        while (log != null) {
            // Only loggers below VERBOSE, such as those created with the initial default of 1, are
            // reset; a logger given an explicit level of 2 or more keeps it. Example: a logger
            // made at level 1 becomes 2 on a development build and 4 otherwise.
            if (log.level < Log.VERBOSE)
                log.level = defaultLevel;
            log = log.next;
        }
    }

    public final String tag;

    // Minimum android.util.Log priority that is written; a lower value means more output.
    public int level;

    public AppLogger next;

    /**
     * 自定义的构造函数
     * 
     * @param tag
     *            Logger标识
     */
    public AppLogger(String tag) {
        this(tag, defaultLevel);
    }

    /**
     * 自定义的构造函数
     * 
     * @param tag
     *            Logger标识
     * @param level
     *            Logger级别
     */
    public AppLogger(String tag, int level) {
        this.tag = tag;
        this.level = level;

        // Pushing onto the head links every logger into the chain that refreshLevels walks.
        // Constructing directly with a tag already in the map replaces the map entry, while the
        // older logger stays in the chain.
        next = sHead;
        sHead = this;

        sLoggers.put(tag.toUpperCase(), this);
    }

    /**
     * 打印Debug标识的日志信息
     * 
     * @param message
     *            打印的信息内容
     */
    public void debug(String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    /**
     * 打印Debug标识的日志信息
     * 
     * @param format
     *            日志信息的格式
     * @param args
     *            日志信息的参数
     */
    public void debugFormat(String cause, String format, Object... args) {
        if (isDebugEnabled()) {
            // Formatting happens only after the level check passes, so disabled levels pay no
            // formatting cost; String.format uses the default locale.
            Log.d(tag, String.format(format, args));
        }
    }

    /**
     * 判断该Logger是否输出Debug级别的日志
     */
    public boolean isDebugEnabled() {
        // Example: level 4 (INFO) gives false here because DEBUG is 3, while the info, warn and
        // error checks stay true.
        return level <= Log.DEBUG;
    }

    /**
     * 打印Error标识的日志信息
     * 
     * @param message
     *            打印的信息内容
     */
    public void error(String message) {
        if (isErrorEnabled()) {
            Log.e(tag, message);
        }
    }

    /**
     * 打印Error标识的日志信息
     * 
     * @param format
     *            日志信息的格式
     * @param args
     *            日志信息的参数
     */
    public void errorFormat(String cause, String format, Object... args) {
        if (isErrorEnabled()) {
            Log.e(tag, String.format(format, args));
        }
    }

    /**
     * 判断该Logger是否输出Error级别的日志
     */
    public boolean isErrorEnabled() {
        return level <= Log.ERROR;
    }

    /**
     * 打印Error标识的日志信息
     * 
     * @param message
     *            打印的信息内容
     */
    public void errorAlways(String message) {
        // Writes regardless of the logger's level.
        Log.e(tag, message);
    }

    /**
     * 打印Error标识的日志信息
     * 
     * @param format
     *            日志信息的格式
     * @param args
     *            日志信息的参数
     */
    public void errorAlwaysFormat(String cause, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    /**
     * 获取下一个Logger对象
     * 
     * @return 返回下一个Logger对象
     */
    public AppLogger getNext() {
        return next;
    }

    /**
     * 打印Info标识的日志信息
     */
    public void info(String message) {
        if (isInfoEnabled()) {
            Log.i(tag, message);
        }
    }

    /**
     * 打印Info标识的日志信息
     * 
     * @param format
     *            日志信息的格式
     * @param args
     *            日志信息的参数
     */
    public void infoFormat(String cause, String format, Object... args) {
        if (isInfoEnabled()) {
            Log.i(tag, String.format(format, args));
        }
    }

    /**
     * 判断所有者AppLogger的当前级别是否为Info信息
     * 
     * @return 返回级别判断结果
     */
    public boolean isInfoEnabled() {
        return level <= Log.INFO;
    }

    /**
     * 打印Verbose标识的日志信息
     * 
     * @param message
     *            打印的信息内容
     */
    public void verbose(String message) {
        if (isVerboseEnabled()) {
            Log.v(tag, message);
        }
    }

    /**
     * 打印Verbose标识的日志信息
     * 
     * @param format
     *            日志信息的格式
     * @param args
     *            日志信息的参数
     */
    public void verboseFormat(String cause, String format, Object... args) {
        if (isVerboseEnabled()) {
            Log.v(tag, String.format(format, args));
        }
    }

    /**
     * 判断该AppLogger是否输出Verbose级别的日志
     * 
     * @return 返回判断结果
     */
    public boolean isVerboseEnabled() {
        return level <= Log.VERBOSE;
    }

    /**
     * 打印Warn标识的日志信息
     * 
     * @param message
     *            打印的信息内容
     */
    public void warn(String message) {
        if (isWarnEnabled()) {
            Log.w(tag, message);
        }
    }

    /**
     * 打印Warn标识的日志信息
     * 
     * @param format
     *            日志信息的格式
     * @param args
     *            日志信息的参数
     */
    public void warnFormat(String cause, String format, Object... args) {
        if (isWarnEnabled()) {
            Log.w(tag, String.format(format, args));
        }
    }

    /**
     * 判断所有者AppLogger的当前级别是否为Warn信息
     * 
     * @return 返回级别判断结果
     */
    public boolean isWarnEnabled() {
        return level <= Log.WARN;
    }
}
