package com.evrovex.protocal.utils;

import com.evrovex.protocal.type.ArrayType;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.Date64Type;
import com.evrovex.protocal.type.DateType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UcharType;
import com.evrovex.protocal.type.UintType;
import com.evrovex.protocal.type.UlongType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProtocalTypeUtils {
	/**
	 * Keys are the recognised protocol types. The value is a builder of a default instance, or
	 * null when none can be built.
	 */
	private static final Map<Class<?>, ObjectBuilder<?>> map = new HashMap<Class<?>, ObjectBuilder<?>>();
	
	static {
		map.put(StringType.class, new ObjectBuilder<StringType>() {
			@Override
			public StringType create() {
				return new StringType();
			}
		});
		
		map.put(IntType.class, new ObjectBuilder<IntType>() {
			@Override
			public IntType create() {
				return new IntType();
			}
		});
		
		map.put(UintType.class, new ObjectBuilder<UintType>() {
			@Override
			public UintType create() {
				return new UintType();
			}
		});
		
		map.put(LongType.class, new ObjectBuilder<LongType>() {
			@Override
			public LongType create() {
				return new LongType();
			}
		});
		
		map.put(UlongType.class, new ObjectBuilder<UlongType>() {
			@Override
			public UlongType create() {
				return new UlongType();
			}
		});
		
		map.put(DateType.class, new ObjectBuilder<DateType>() {
			@Override
			public DateType create() {
				return new DateType();
			}
		});
		
		map.put(Date64Type.class, new ObjectBuilder<Date64Type>() {
			@Override
			public Date64Type create() {
				return new Date64Type();
			}
		});
		
		/**
		 * The type of UcharType or ArrayType can't create instance by reflexly. 
		 * We must create a new instance. So, it adds to the map without builder.
		 */
		map.put(ArrayType.class, null);
		map.put(UcharType.class, null);
	}
	
	/**
	 * Determines if the type is ProtocalType type.
	 * 
	 * @param type The Class type.
	 * @return Is a ProtocalType type, return true
	 */
	public static boolean isProtocalType(Class<?> type) {
		// Matches the exact class only, so subclasses of these types are not recognised. ArrayType
		// and UcharType count even though their builder is null.
		return map.containsKey(type);
	}
	
	/**
	 * Create new BaseType according to the type
	 * 
	 * @param type The Class type.
	 * @return The new BaseType
	 * @throws InstantiationException The type is ArrayType or UcharType, it must create by manual.
	 */
	public static BaseType<?> newBaseType(Class<?> type) throws InstantiationException {
		ObjectBuilder<?> builder = map.get(type);
		
		BaseType<?> baseType;
		// The builder is null for ArrayType, UcharType and unknown types. isAssignableFrom is also
		// true for any supertype of ArrayType, such as Object, so such a type throws instead of
		// returning null.
		if (builder != null) {
			baseType = (BaseType<?>)builder.create();
		}
		else if (type.isAssignableFrom(ArrayType.class)) {
			throw new InstantiationException("That is a ArrayType type, must be defined first.");
		}
		else if (type.isAssignableFrom(UcharType.class)) {
			throw new InstantiationException("That is a UcharType type, must be defined first.");
		}
		else {
			// Unrelated types yield null, and callers must check for it.
			baseType = null;
		}
		
		return baseType;
	}
	
    /**
     * Clones the target object(include referenced object). The target object and referenced
     * must be implements Serializable interface.
     * 
     * @param obj The object need to clone
     * @return The new object
     * @throws Exception
     */
	public static <E extends Serializable> Object cloneObject(E obj)
        throws Exception
    {
        // Deep copy by serialization. Every object reachable from obj must be Serializable, or
        // writeObject throws NotSerializableException.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(obj);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());

        ObjectInputStream in = new ObjectInputStream(byteIn);
        Object nObj = in.readObject();

        byteOut.close();
        out.close();
        in.close();
        return nObj;
    }
}
