package com.evrovex.protocal;

/**
 * 可转换为byte的抽象类
 * 
 */
public interface ProtocalConvertor {

	/**
	 * 将当前对象转化为byte数组
	 * 
	 * @return 转换结果
	 */
	byte[] toBytes();
	
	/**
	 * 根据byte数组解析并且给当前对象赋值
	 * 
	 * @param bytes
	 *            byte数组流
	 * @param offset
	 *            数组偏移位置。只负责传递，子类负责使用。
	 */
	int parse(byte[] bytes, int offset);

}
