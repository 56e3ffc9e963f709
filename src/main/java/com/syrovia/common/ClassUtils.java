/*
 * Reflection and call-stack helpers. Field and method lookups start at a class, check its declared
 * members, then climb its superclasses, and make whatever they find accessible. The typed field
 * readers build on findField and fall back to a caller-supplied default whenever the class cannot
 * be resolved or the read throws. The getCaller helpers create a fresh exception and read stack
 * frame 1, which is the method that called the helper. The three reflection failures caught in
 * invokeMethod are logged through LOG instead of thrown.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

abstract public class ClassUtils {
	
	/**
	 * Receives the failure reports from invokeMethod.
	 */
	static public final AppLogger LOG = AppLogger.get("DzClass");
	
    /**
     * Returns the first type argument of the generic superclass, e.g. String for a class extending
     * ArrayList<String>.
     */
    static public Type getSuperclassTypeArg(Class<?> cls) {
        return getSuperclassTypeArgAt(cls, 0);
    }

    static public Type getSuperclassTypeArgAt(Class<?> cls, int i) {
        Type type = cls.getGenericSuperclass();
        // Interfaces, primitives and Object report a null generic superclass, and a class whose
        // parent is Object stops here too; both cases give null.
        if (type == null || type.equals(Object.class)) {
            return null;
        } else if (type instanceof ParameterizedType) {
            // i must be below the number of type arguments, otherwise
            // ArrayIndexOutOfBoundsException is thrown.
            return ((ParameterizedType) type).getActualTypeArguments()[i];
        } else if (type instanceof Class) {
            // A plain, non-generic superclass is searched in turn, asking it for the same
            // argument.
            return getSuperclassTypeArgAt((Class<?>) type, i);
        }

        return null;
    }

    /**
     * 利用反射调用对象的方法
     * 
     * @param method
     * @param receiver
     * @param args
     */
    public static Object invokeMethod(Method method, Object receiver, Object... args) {
        try {
            // A null method yields null, as do the logged failures below, so a null result cannot
            // tell a failure apart from a method that returns null or void.
            if (method == null)
                return null;

            // Exceptions other than the three caught ones propagate, such as a
            // NullPointerException for a null receiver on an instance method.
            return method.invoke(receiver, args);
        } catch (IllegalArgumentException e) {
            LOG.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), receiver, e.toString());
        } catch (IllegalAccessException e) {
            LOG.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), receiver, e.toString());
        } catch (InvocationTargetException e) {
            LOG.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), receiver, e.toString());
        }
        return null;
    }

    /**
     * 判断所判断的类是否继承与isInstanceOfClass所表示的类
     * 
     * @param childClass
     * @param isInstanceOfClass
     */
    public static boolean isSubclassOf(Class<?> childClass, Class<?> isInstanceOfClass) {
        if (childClass == null) {
            return false;
        }

        // A null parent stands for Object.
        if (isInstanceOfClass == null) {
            isInstanceOfClass = Object.class;
        }

        // Compares by identity up the superclass chain only; implemented interfaces are not
        // checked, and a class counts as a subclass of itself. Example: isSubclassOf(String.class,
        // null) climbs from String to Object and returns true, while an interface climbs to null
        // and returns false.
        while (childClass != isInstanceOfClass) {
            if ((childClass == null) || childClass == Object.class) {
                return false;
            }
            childClass = childClass.getSuperclass();
        }
        return true;
    }

    public static int getCallerLineNumber() {
        // Frame 0 is this helper and frame 1 is the method that called it, so the result is the
        // line of that call.
        return (new Exception()).getStackTrace()[1].getLineNumber();
    }

    /** 获取调用者所在类的包名加类名 **/
    public static String getCallerClassName() {
        return (new Exception()).getStackTrace()[1].getClassName();
    }

    /** 获取调用者所在类的类名（不包含包名） **/
    public static String getCallerSimpleName() {
        String fullClassName = (new Exception()).getStackTrace()[1].getClassName();
        // Keeps the text after the last dot, so nested classes keep their dollar part
        // (com.a.Foo$Bar gives Foo$Bar). A name without a dot is returned whole, because
        // lastIndexOf gives -1.
        return fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
    }

    /** 获取调用者所在的文件名 **/
    public static String getCallerFileName() {
        return (new Exception()).getStackTrace()[1].getFileName();
    }

    public static String getCallerMethodName() {
        return (new Exception()).getStackTrace()[1].getMethodName();
    }

    /** 获取调用者所在的类名、行号和方法名 **/
    public static String getCallerInfo() {
        StackTraceElement ste = (new Exception()).getStackTrace()[1];
        // Produces text such as [com.a.Foo | 42 | run].
        return new StringBuffer("[").append(ste.getClassName()).append(" | ").append(ste.getLineNumber()).append(" | ")
                .append(ste.getMethodName()).append("]").toString();
    }

    /** 在类及其父类中查找字段，并设为可访问 **/
    public static Field findField(Class<?> cls, String name) {
        if (cls == null)
            return null;

        try {
            // getDeclaredField sees every access level but only this class's own fields. A missing
            // name throws, the exception is ignored, and the search moves to the superclass, so a
            // subclass field hides a superclass field of the same name.
            Field field = cls.getDeclaredField(name);
            if (field != null) {
                field.setAccessible(true);
                return field;
            }
        } catch (Exception e) {
            // Ignore.
        }

        // Ends with null once getSuperclass has gone past Object.
        return findField(cls.getSuperclass(), name);
    }

    /**
     * 获取字段（不限访问权限）的boolean值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     */
    public static boolean getBooleanField(Class<?> cls, Object owner, String name) {
        return getBooleanFieldOr(cls, owner, name, false);
    }

    /**
     * 获取字段（不限访问权限）的boolean值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     * @param defValue
     *            无法读取时返回的默认值
     */
    public static boolean getBooleanFieldOr(Class<?> cls, Object owner, String name, boolean defValue) {

        // As in every typed reader, a missing class is taken from the owner's runtime class. With
        // a class but a null owner only a static field can be read, because an instance field read
        // throws and falls back to defValue.
        if ((owner != null) && (cls == null)) {
            cls = owner.getClass();
        }

        if (cls == null) {
            return defValue;
        }

        Field field = findField(cls, name);
        if (field != null) {
            try {
                // Throws for a field that is not boolean or for an owner of the wrong type; any
                // throwable here yields defValue.
                return field.getBoolean(owner);
            } catch (Throwable e) {
            }
        }

        return defValue;
    }

    /**
     * 获取owner中字段（不限访问权限）的boolean值
     * 
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     */
    public static boolean getBooleanField(Object owner, String name) {
        return getBooleanFieldOr(null, owner, name, false);
    }

    /**
     * 获取owner中字段（不限访问权限）的boolean值
     * 
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     * @param defValue
     *            无法读取时返回的默认值
     */
    public static boolean getBooleanFieldOr(Object owner, String name, boolean defValue) {
        return getBooleanFieldOr(null, owner, name, defValue);
    }

    /**
     * 获取字段（不限访问权限）的float值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     */
    public static float getFloatField(Class<?> cls, Object owner, String name) {
        return getFloatFieldOr(cls, owner, name, 0);
    }

    /**
     * 获取字段（不限访问权限）的float值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     * @param defValue
     *            无法读取时返回的默认值
     */
    public static float getFloatFieldOr(Class<?> cls, Object owner, String name, float defValue) {
        if ((owner != null) && (cls == null)) {
            cls = owner.getClass();
        }

        if (cls == null) {
            return defValue;
        }

        Field field = findField(cls, name);
        if (field != null) {
            try {
                // Field.getFloat also widens byte, short, char, int and long fields, so an int
                // field holding 3 gives 3.0f, while a double field throws and yields defValue.
                return field.getFloat(owner);
            } catch (Throwable e) {
            }
        }

        return defValue;
    }

    /**
     * 获取owner中字段（不限访问权限）的float值
     * 
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     */
    public static float getFloatField(Object owner, String name) {
        return getFloatFieldOr(null, owner, name, 0);
    }

    /**
     * 获取owner中字段（不限访问权限）的float值
     * 
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     * @param defValue
     *            无法读取时返回的默认值
     */
    public static float getFloatFieldOr(Object owner, String name, float defValue) {
        return getFloatFieldOr(null, owner, name, defValue);
    }

    /**
     * 获取字段（不限访问权限）的int值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     */
    public static int getIntField(Class<?> cls, Object owner, String name) {
        return getIntFieldOr(cls, owner, name, 0);
    }

    /**
     * 获取字段（不限访问权限）的int值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     * @param defValue
     *            无法读取时返回的默认值
     */
    public static int getIntFieldOr(Class<?> cls, Object owner, String name, int defValue) {
        if ((owner != null) && (cls == null)) {
            cls = owner.getClass();
        }

        if (cls == null) {
            return defValue;
        }

        Field field = findField(cls, name);
        if (field != null) {
            try {
                // Widens byte, short and char fields; long, float, double or boolean fields throw
                // and yield defValue.
                return field.getInt(owner);
            } catch (Throwable e) {
            }
        }

        return defValue;
    }

    public static int getIntField(Object owner, String name) {
        return getIntFieldOr(null, owner, name, 0);
    }

    public static int getIntFieldOr(Object owner, String name, int defValue) {
        return getIntFieldOr(null, owner, name, defValue);
    }

    /**
     * 获取字段（不限访问权限）的值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     */
    public static Object getObjectField(Class<?> cls, Object owner, String name) {
        return getObjectFieldOr(cls, owner, name, null);
    }

    /**
     * 获取字段（不限访问权限）的值
     * 
     * @param cls
     *            字段所在的类，为空时取owner的类
     * @param owner
     *            字段所属的对象
     * @param name
     *            此字段的名称
     * @param defValue
     *            无法读取时返回的默认值
     */
    public static Object getObjectFieldOr(Class<?> cls, Object owner, String name, Object defValue) {
        if ((owner != null) && (cls == null)) {
            cls = owner.getClass();
        }

        if (cls == null) {
            return defValue;
        }

        Field field = findField(cls, name);
        if (field != null) {
            try {
                // Primitive fields come back boxed, e.g. an int field as an Integer.
                return field.get(owner);
            } catch (Throwable e) {
            }
        }

        return defValue;
    }

    public static Object getObjectField(Object owner, String name) {
        return getObjectFieldOr(null, owner, name, null);
    }

    public static Object getObjectFieldOr(Object owner, String name, Object defValue) {
        return getObjectFieldOr(null, owner, name, defValue);
    }

    /** 返回当前代码所在的行、文件、方法 **/
    public static String getCallerLocation() {
        StackTraceElement ste = (new Exception()).getStackTrace()[1];
        // Like getCallerInfo but with the source file name in place of the class name, e.g.
        // [Foo.java | 42 | run].
        return new StringBuffer("[").append(ste.getFileName()).append(" | ").append(ste.getLineNumber()).append(" | ")
                .append(ste.getMethodName()).append("]").toString();
    }

    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        if (cls == null)
            return null;

        try {
            // Parameter types must match exactly. The search climbs superclasses only, so a method
            // declared only on an interface is not found, and an override in cls wins over its
            // superclass version.
            Method method = cls.getDeclaredMethod(name, parameterTypes);
            if (method != null) {
                method.setAccessible(true);
                return method;
            }
        } catch (Exception e) {
            // Ignore.
        }

        return findMethod(cls.getSuperclass(), name, parameterTypes);
    }

    /**
     * 获取一个类的简单名称
     * 
     * @param cls
     *            要获取类名的类
     * @return 返回简单类名
     */
    public static String getClassSimpleName(Class<?> cls) {
        if (cls == null)
            return null;

        // Anonymous classes have an empty simple name, which getShortName returns unchanged.
        return getShortName(cls.getSimpleName());
    }

    /** 处理名称，结果为空时返回原名称 **/
    public static String getShortName(String name) {
        // A null or empty name is returned as given, and so is the original name when
        // FileUtils.getExtension leaves nothing. Otherwise the first character of that result is
        // dropped.
        if (TextUtils.isEmpty(name))
            return name;

        String result = FileUtils.getExtension(name);
        if (TextUtils.isEmpty(result))
            return name;

        return result.substring(1);
    }
}
