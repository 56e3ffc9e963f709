/*
 * Base class for beans that travel as JSON through fastjson. fromJson builds an instance and keeps
 * it only when isValid accepts it, toJson and toString write it back, and clone makes a shallow
 * copy. serializeFields uses reflection to read the fields that @JSONField marks as serializable
 * into a map from name to string. ChangeDetector subclasses report ChangeState results, which
 * merge and stateOf combine.
 */
package versioning;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class VersionedBean implements Cloneable {

	public static abstract class ChangeDetector extends VersionedBean {
		/**
		 * 更新本对象与参数对象的变化组合情况
		 * 
		 * @param result
		 *            返回本对象与参数对象的变化组合情况
		 * @param ret
		 *            返回本对象与参数对象的比较结果
		 */
		public static ChangeState merge(ChangeState result, ChangeState ret) {
			// Treats each state as a pair of flags and ORs them. Equal gives back ret, BothChanged
			// absorbs everything, and merge(VersionChanged, ContentChanged) gives BothChanged.
			switch (result) {
			case Equal:
				result = ret;
				break;

			case VersionChanged:
				switch (ret) {
				case Equal:
					break;

				case VersionChanged:
					break;

				case ContentChanged:
				case BothChanged:
					result = ChangeState.BothChanged;
					break;
				}
				break;

			case ContentChanged:
				switch (ret) {
				case Equal:
					break;

				case VersionChanged:
				case BothChanged:
					result = ChangeState.BothChanged;
					break;

				case ContentChanged:
					break;
				}
				break;

			case BothChanged:
				break;

			}
			return result;
		}

		/**
		 * 比较本对象与参数对象
		 * 
		 * @param data
		 *            要比较的数据包对象
		 * 
		 * @return 返回本对象与参数对象的比较结果
		 */
		public abstract ChangeState compare(ChangeDetector data);

		/**
		 * 比较本对象与参数对象
		 * 
		 * @param contentChanged
		 *            数据内容是否改变
		 * @param versionChanged
		 *            数据编号是否改变
		 * 
		 * @return 返回本对象与参数对象的比较结果
		 */
		public static ChangeState stateOf(boolean contentChanged, boolean versionChanged) {
			return contentChanged ? (versionChanged ? ChangeState.BothChanged : ChangeState.ContentChanged)
					: (versionChanged ? ChangeState.VersionChanged : ChangeState.Equal);
		}
	}

	/**
	 * 枚举本数据与参数数据的变化情况
	 */
	public enum ChangeState {
		Equal, // 全部相同
		VersionChanged, // 参数变化
		ContentChanged, // 内容变化
		BothChanged, // 参数和内容都变化
	}

	/**
	 * 将带有可序列化 JSONField 注解的字段值转换成字符串
	 * 
	 * @param object
	 *            要序列化的数据对象
	 * @param ret
	 *            用于存放结果的映射，为 null 时新建
	 * 
	 * @return 返回字段名到字段值字符串的映射
	 */
	public static Map<String, String> serializeFields(Object object, Map<String, String> ret) {
		// A null object returns ret untouched, which may itself be null.
		if (object == null)
			return ret;

		if (ret == null)
			ret = new HashMap<String, String>();

		final Class<?> baseClass = VersionedBean.class;
		Class<?> cls = object.getClass();

		// Walks from the runtime class up to, but not into, VersionedBean or Object, and reads
		// private fields too. A subclass field is visited before a superclass field of the same
		// name, so if both are annotated and non-null, the superclass value overwrites it in the
		// map.
		for (; cls != null && cls != Object.class && cls != baseClass; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				if (field == null)
					continue;

				JSONField fieldAnnotation = field.getAnnotation(JSONField.class);
				// Keys are the Java field names. Null values are left out, and a field that cannot
				// be read is logged and skipped.
				if ((fieldAnnotation != null) && fieldAnnotation.serialize()) {
					try {
						field.setAccessible(true);
						Object fieldValue = field.get(object);
						if (fieldValue != null) {
							ret.put(field.getName(), fieldValue.toString());
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 解析JSON对象
	 * 
	 * @param text
	 *            JSON文本
	 * 
	 *            返回，返回JSON对象，解析失败返回 null
	 */
	public static JSONObject parseJsonObject(String text) {
		try {
			return JSON.parseObject(text);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从JSON文本解析数据对象，解析失败或数据无效时返回 null
	 * 
	 * @param json
	 *            JSON文本
	 * @param clazz
	 *            类定义
	 * 
	 * @return 返回实例化的数据对象
	 */
	public static <T extends VersionedBean> T fromJson(String json, Class<T> clazz) {
		try {
			T bean = JSON.parseObject(json, clazz);
			if (bean == null)
				return null;

			// isValid is the hook subclasses use to make fromJson return null for data that parsed
			// but is unusable.
			return bean.isValid() ? bean : null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 克隆数据对象
	 * 
	 * @return 返回克隆获得的对象
	 */
	@Override
	public VersionedBean clone() {
		try {
			// Shallow copy: referenced objects are shared with the original.
			return (VersionedBean) super.clone();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public void fillFields(Map<String, String> ret) {
		// The returned map is dropped, so ret must be non-null to receive the fields.
		serializeFields(this, ret);
	}

	public boolean isValid() {
		return true;
	}

	public String toJson(boolean pretty) {
		return JSON.toJSONString(this, pretty);
	}

	@Override
	public String toString() {
		// Unlike toJson, always pretty-printed.
		return JSON.toJSONString(this, true);
	}
}
