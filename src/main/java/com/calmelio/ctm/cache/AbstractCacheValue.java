/*
 * Holds one value that the constructor accepts only if it is Serializable, or an array whose
 * component type is Serializable, and otherwise rejects with IllegalArgumentException; toString
 * puts the concrete subclass name before BeanUtils' rendering of the value.
 */
package com.calmelio.ctm.cache;

import com.calmelio.ctm.util.BeanUtils;

import java.io.Serializable;

public abstract class AbstractCacheValue implements Serializable {

	private static final long	serialVersionUID	= -5979682020132741204L;

	private Object				value;

	protected AbstractCacheValue(Object value) {
		if (!(value instanceof Serializable)) {
			Class<?> clazz = value.getClass();
			if (!clazz.isArray() || !Serializable.class.isAssignableFrom(clazz.getComponentType()))
				throw new IllegalArgumentException(
						"AbstractCacheValue must be constructed with object implementing java.io.Serializable");
		}

		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return getClass().getName() + ":" + BeanUtils.getPropertiesAsString(value);
	}

}
