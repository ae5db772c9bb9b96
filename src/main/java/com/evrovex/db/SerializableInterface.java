/*
 * Converts objects to Java-serialization byte arrays and back; SQLiteUtils uses it for field types
 * that have no column mapping. Both directions report failure by returning null instead of
 * throwing.
 */
package com.evrovex.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @description 序列化类
 */
public class SerializableInterface {
	// 序列化
    public static byte[] serialize(Object object) {  
    	byte[] byt = null;
        try {  
            // 序列化  
            ByteArrayOutputStream bao = new ByteArrayOutputStream();  
            ObjectOutputStream oos = new ObjectOutputStream(bao);  
            // An object graph holding a non-Serializable value throws NotSerializableException
            // here, which is an IOException, so the result is null.
            oos.writeObject(object);
            // 转成byte[]  
            oos.close();
            bao.close();
            // oos is closed first so its buffered data is flushed into bao; closing a
            // ByteArrayOutputStream has no effect, so its bytes can still be read.
            byt = bao.toByteArray();   
        } catch (IOException e) {  
            e.printStackTrace();
        }   
        return byt;
    }  
    
    // 反序列化  
    public static Object deserialize(byte[] byt) {
    	// Stays null if the class is missing or the bytes are not valid serialized data, since
    	// both exceptions are swallowed.
    	Object obj = null;
		try {
			// 反序列化  
            ByteArrayInputStream bis = new ByteArrayInputStream(byt);  
            ObjectInputStream ois = new ObjectInputStream(bis);
            // 返回生成的新对象  
            obj = ois.readObject();
            ois.close();
            bis.close();  
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		}
         
        return obj;
    }
}
