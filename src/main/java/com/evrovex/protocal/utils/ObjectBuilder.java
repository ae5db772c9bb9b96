package com.evrovex.protocal.utils;

/**
 * Represents the builder to build an object
 * 
 * @param <T> The type of object for this builder to build for.
 */
public interface ObjectBuilder<T> {
	
	/**
	 * Creates an instance of the object for T
	 * 
	 * @return The instace of T
	 */
	T create();
}
