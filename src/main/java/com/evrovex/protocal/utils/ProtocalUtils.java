package com.evrovex.protocal.utils;

import com.evrovex.protocal.ProtocalConvertor;
import com.evrovex.protocal.ProtocalException;
import com.evrovex.protocal.ProtocalHeader;
import com.evrovex.protocal.ProtocalModel;
import com.evrovex.protocal.type.BaseType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides utility method for the model of protocal data package.
 */
public class ProtocalUtils {
	/**
	 * Parse the header information.
	 * 
	 * @param bytes The byte array read from
	 * @return The header object
	 * @throws ProtocalException The length of byte array is less than header.
	 */
	public static ProtocalHeader parseHeader(byte[] bytes) throws ProtocalException {
		ProtocalHeader header = new ProtocalHeader();
		// The header is five 4-byte big-endian ints, 20 bytes in total. Extra bytes are ignored
		// here.
		if (bytes.length < ProtocalHeader.LENGTH)
			throw new ProtocalException("The length of header is invalid.");

		try {
			header.setMagicNumber(ByteUtils.getInt(bytes, 0));
			header.setProjectId(ByteUtils.getInt(bytes, 4));
			header.setSubsysId(ByteUtils.getInt(bytes, 8));
			header.setProtocalId(ByteUtils.getInt(bytes, 12));
			header.setSequenceId(ByteUtils.getInt(bytes, 16));
		} catch (Exception e) {
			throw new ProtocalException("Failed to get header.", e);
		}
		return header;
	}

	/**
	 * Convert the header object to byte array.
	 * 
	 * @param header The header object
	 * @return The byte array of header
	 */
	public static byte[] headerToByte(ProtocalHeader header) {
		// Field order and offsets 0, 4, 8, 12 and 16 must match parseHeader exactly.
		byte[] bytes = new byte[ProtocalHeader.LENGTH];
		int offset = 0;
		offset = ByteUtils.putInt(bytes, offset, header.getMagicNumber());
		offset = ByteUtils.putInt(bytes, offset, header.getProjectId());
		offset = ByteUtils.putInt(bytes, offset, header.getSubsysId());
		offset = ByteUtils.putInt(bytes, offset, header.getProtocalId());
		offset = ByteUtils.putInt(bytes, offset, header.getSequenceId());
		
		return bytes;
	}

	/**
	 * Parse data from byte array to the handlers.
	 * 
	 * @param data The source of byte array
	 * @param offset The offset of begin.
	 * @param handlers The handlers need to load data
	 * @return The offset of the next handler begin.
	 */
	public static int parseToHandler(byte[] data, int offset,
			ProtocalConvertor... handlers) {
		// A null or empty handler list consumes nothing and returns the offset unchanged.
		if (handlers == null || handlers.length == 0) {
			return offset;
		}

		for (ProtocalConvertor item : handlers) {
			// Each handler starts where the previous one ended, so array order defines the wire
			// order.
			offset = item.parse(data, offset);
		}
		return offset;
	}

	/**
	 * Convert multiple ProtocolHandler objects to a byte array
	 * 
	 * @param handlers The handlers that load data from
	 * @return The byte array.
	 */
	public static byte[] handlerToByte(ProtocalConvertor... handlers) {
		// A null array throws NullPointerException here, unlike parseToHandler.
		if (handlers.length == 0) {
			return new byte[0];
		}

		ByteBuilder bb = new ByteBuilder(handlers.length);
		for (ProtocalConvertor item : handlers) {
			// ByteBuilder skips empty results, so such handlers add no bytes.
			bb.append(item.toBytes());
		}
		return bb.toArray();
	}

	/**
	 * Convert multiple ProtocolHandler objects to a byte array
	 * 
	 * @param handlers The handlers that load data from
	 * @return The byte array.
	 */
	public static <E extends ProtocalConvertor> byte[] handlerToByte(
			Collection<E> handlers) {
		if (handlers.size() == 0) {
			return new byte[0];
		}

		ByteBuilder bb = new ByteBuilder(handlers.size());
		for (E item : handlers) {
			bb.append(item.toBytes());
		}
		return bb.toArray();
	}

	/**
	 * Parse data to model
	 * 
	 * @param data The byte array of source
	 * @param offset The offset of begin
	 * @param target The model of need to parse with source
	 * @return The offset of the next model begin.
	 */
	public static int parseToModel(byte[] data, int offset, ProtocalModel target) {
		if (target == null)
			throw new IllegalArgumentException("target is not allow null.");

		return target.parse(data, offset);
	}

	public static byte[] modelToBytes(ProtocalModel target) {
		// A null model serialises to nothing, while parseToModel rejects null.
		if (target == null)
			return new byte[0];
		
		return handlerToByte(target.getProtocalTypes());
	}
	
	/**
	 * Parse input by the meta information (protocal type) of fields specifies 
	 * by target to target object.
	 * 
	 * @param data The byte array of input
	 * @param offset The offset of begin
	 * @param target The model of need to parse with input
	 * @return The offset of the next model begin.
	 */
	public static int parseToModelByFiled(byte[] data, int offset, ProtocalModel target) {
		// getFields lists public fields only, inherited ones included. Their order is not
		// guaranteed by the platform, yet that order fixes the byte layout here.
		Field[] fields = target.getClass().getFields();
		if (fields.length == 0)
			return offset;

		// Any failure, including a ProtocalException from a field's parse, is rethrown as a
		// RuntimeException. Fields already set stay set.
		try {
			int index = offset;
			for (Field field : fields) {
				// make the field accessible
				field.setAccessible(true); 
				
				BaseType<?> item = getBaseType(field, target);
				
				// parse's returned offset is ignored and index advances by getLength. Each field
				// type's getLength must equal the bytes its parse consumes.
				item.parse(data, index);
				// Writing the item back replaces a null field with the newly created instance.
				field.set(target, item);
				index += item.getLength();
			}
			offset = index;
		} catch (Exception e) {
			throw new RuntimeException("Failed to set value.", e);
		}
		return offset;
	}

	/**
	 * Get the meta information (protocal type) of fields specifies by target. 
	 * 
	 * @param target The model of need to load field to return protocal types 
	 * @return An protocal type array.
	 */
	public static BaseType<?>[] getProtocalTypesByField(ProtocalModel target) {
		// Same field rules as parseToModelByFiled. Instances created for null fields are returned
		// but never stored in the model.
		Field[] fields = target.getClass().getFields();
		if (fields.length == 0)
			return new BaseType[0];

		ArrayList<BaseType<?>> list = new ArrayList<BaseType<?>>();
		for (Field field : fields) {
			// make the field accessible
			field.setAccessible(true); 
			
			BaseType<?> item = getBaseType(field, target);
			list.add(item);
		}

		BaseType<?>[] arr = new BaseType[list.size()];
		return list.toArray(arr);
	}
    
	/**
	 * Throws parse exception of protocal
	 * 
	 * @param type The type name
	 * @param byteLength The length of bytes
	 * @param offset The offset
	 * @throws ProtocalException The reason is that the length of bytes less than offset.
	 */
	public static void throwParseException(String type, int byteLength, int offset) {
		// Always throws. ProtocalException is unchecked, because this method declares nothing.
		throw new ProtocalException(String.format(
				"Faild to parse for %s. Byte length: %d, offset: %d", 
				type, 
				byteLength,
				offset));
	}
	
	private static BaseType<?> getBaseType(Field field, Object target) {
		BaseType<?> item;
		try {
			Object obj = field.get(target);
			if (obj == null) {
				// A null field gets a default instance of its declared type. ArrayType and
				// UcharType throw InstantiationException, which the handler below wraps.
				item = ProtocalTypeUtils.newBaseType(field.getType());
				if (item == null) { // the type must instance of BaseType.
					throw new RuntimeException("The type of " + field.getName() + " must implement BaseType class.");
				}
			} else {
				// A non-null value that is not a BaseType throws ClassCastException, which the
				// handler below wraps.
				item = (BaseType<?>) obj;
			}
			return item;
		} catch (ProtocalException e) {
			// ProtocalException passes through unchanged. Other exceptions keep only their
			// message, not the cause.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(String.format("Failed to init the field(%s). %s",
					field.getName(),
					e.getMessage()));
		}
	}
}
