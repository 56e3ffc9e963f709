/*
 * Returns the highest index whose attribute name equals the given name, or -1 when the set is
 * null, the name empty, or nothing matches.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.AttributeSet;

public abstract class AttributeUtils {
	public static int indexOfAttribute(AttributeSet attrs, String name) {
		int index = -1;
		if (attrs != null && !TextUtils.isEmpty(name))
			for (int i = attrs.getAttributeCount() - 1; i >= 0; --i)
				if (name.equals(attrs.getAttributeName(i))) {
					index = i;
					break;
				}
		return index;
	}
}
