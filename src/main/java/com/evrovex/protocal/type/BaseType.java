/*
 * Common holder for one typed protocol value; subclasses supply the byte encoding, decoding and
 * length, and implement clone through cloneTo.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.ProtocalConvertor;

import java.io.Serializable;

/**
 * 基础类型抽象类
 * 
 */
public abstract class BaseType<T> implements Serializable, ProtocalConvertor, Cloneable {

	private static final long serialVersionUID = -411592676579797308L;

	protected T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public BaseType() {

	}

	public BaseType(T value) {
		setValue(value);
	}

	/**
	 * @return 数据长度（字节数）
	 */
	public abstract int getLength();

	@Override
	public boolean equals(Object anObject) {
		boolean r = false;
		if (this == anObject) {
			r = true;
		} else if (anObject != null && anObject instanceof BaseType) {
			BaseType<?> target = (BaseType<?>) anObject;
			// When this value is non-null, the held values are compared regardless of subclass;
			// two null values are equal only for the same subclass. For array values, Object
			// equality means the same array instance.
			if (this.value != null) {
				r = this.value.equals(target.getValue());
			} else {
				if (target.getValue() == null) {
					r = this.getClass().equals(target.getClass());
				}
			}
		}
		return r;
	}

	@Override
	public String toString() {
		return value == null ? "[value: null]" : String.format("[value: %s]", getValue()
				.toString());
	}

	protected <E extends BaseType<T>> E cloneTo(Class<E> clazz) {
		try {
			@SuppressWarnings("unchecked")
			E clo = (E) super.clone();
			return clo;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
