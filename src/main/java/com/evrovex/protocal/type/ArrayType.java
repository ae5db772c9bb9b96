/*
 * Serializes a list of rows, each row an array of BaseType cells of the same shape, as a 4-byte
 * row count followed by every cell's bytes, row by row. Rows are made by cloning a seed row, and
 * when parsing needs more rows than exist, the first row serves as the template. The byte length
 * is cached in length and recomputed lazily; setValue0 is the one place that resets it together
 * with column.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteBuilder;
import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalTypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * byte[] 分布格式如下：
 * 
 * <pre>
 * 属性个数(4 bytes) + 
 * 属性1(n1 bytes) + 
 * 属性2(n2) + 
 * 属性3
 * </pre>
 * 
 */
@SuppressWarnings("unchecked")
public class ArrayType<E extends BaseType<?>> extends BaseType<List<E[]>> {

	private static final long serialVersionUID = -6204885435612242189L;
	
	private static final int SIZE_LENGTH = 4;
	
	/**
	 * -1 means the length has not been computed yet.
	 */
	private int length = -1;
	
	/**
	 * Number of cells per row, taken from the first row.
	 */
	private int column = 0;

	private ArrayType() {
	}
	
	public ArrayType(E[] seed, int size){
		if (seed == null) {
			throw new IllegalArgumentException("seed not allow null or empty.");
		}
		// The seed is cloned size times, so a size of 0 yields an empty list, which setValue
		// rejects.
		setValue(deriveForList(seed, size));
	}

	public ArrayType(E[] seed){
		this(seed, 1);
	}
	
	@Override
	public void setValue(List<E[]> value) {
		if (value == null || value.size() == 0) {
			throw new IllegalArgumentException("value not allow null or empty.");
		}
		setValue0(value);
	}

	private void setValue0(List<E[]> value) {
		this.value = value;
		this.length = -1;
		this.column = (value == null || value.isEmpty()) ? 0 : value.get(0).length;
	}

	@Override
	public byte[] toBytes() {
		// Only the row count is written, not the column count, so the reader must already hold
		// rows of the same shape. Example: 3 rows of 2 cells write the count 3 followed by 6
		// cells.
		int count = size();
		byte[] lenBytes = ByteUtils.intToByte(count);
		if (count == 0) {
			return lenBytes;
		} else {
			ByteBuilder bb = new ByteBuilder(count);
			bb.append(lenBytes);
			for (E[] item : value) {
				for (E e : item) {
					bb.append(e.toBytes());
				}
			}
			lenBytes = bb.toArray();
		}
		return lenBytes;
	}
	
	@Override
	public int parse(byte[] bytes, int offset) {
		int size = ByteUtils.getInt(bytes, offset);
		int cOffset = offset + SIZE_LENGTH;
		if (size == 0) {
			// A zero count leaves no rows, so a later parse with a non-zero count fails until
			// setValue supplies a template row.
			setValue0(null);
		} else {
			if (isEmpty()) {
				throw new RuntimeException("Faild to set size. No value.");
			}
			// Rows are never removed, so the input must hold at least as many rows as are already
			// present.
			if (size < this.value.size()) {
				throw new RuntimeException("Faild to set size. The original size greater than the input size.");
			}
			int existing = this.value.size();
			// New rows are copied from a snapshot of row 0 taken before this parse overwrites row
			// 0. Example: with 1 existing row and a count of 3, row 0 is reused and two copies of
			// the snapshot are appended.
			E[] seed = size > existing ? cloneArr(this.value.get(0)) : null;
			// The length is summed from the parsed cells here instead of being left for getLength.
			this.length = SIZE_LENGTH;
			for (int i = 0; i < size; i++) {
				E[] item;
				if (i < existing) {
					item = this.value.get(i);
				} else {
					item = cloneArr(seed);
					this.value.add(item);
				}
				for (E e : item) {
					cOffset = e.parse(bytes, cOffset);
					this.length += e.getLength();
				}
			}
		}
		return cOffset;
	}

	public int getLength() {
		
		// Example: 2 rows whose cells report 4 and 6 bytes give 4 + 2 × 10 = 24.
		if (this.length == -1) {
			this.length = SIZE_LENGTH;
			if (this.value != null) {
				for (E[] item : value) {
					for (E e : item) {
						this.length += e.getLength();
					}
				}
			}
		}
		
		return this.length;
	}
	
	@Override
	public ArrayType<E> clone() {
		ArrayType<E> clo = super.cloneTo(getClass());
		if (this.value != null) {
			// A fresh list of cloned rows keeps the copy from sharing rows with the original.
			clo.value = new ArrayList<E[]>();
			for (E[] item : this.value) {
				clo.value.add(cloneArr(item));
			}
		}
		return clo;
	}

	/**
	 * 清空数组
	 */
	public void clear() {
		setValue0(null);
	}
	
	public void setSize(int size){
		if (isEmpty()) {
			throw new RuntimeException("Faild to set size. No value.");
		}if (size < this.value.size()) {
			throw new RuntimeException("Faild to set size. The original size greater than the input size.");
		}if (size >= 2) {
			// Appends copies of row 0 until the list holds size rows; for example, 1 row and
			// setSize(4) appends 3. With a size of 1, nothing is appended.
			this.value.addAll(deriveForList(this.value.get(0), size - this.value.size()));
		}
	}

	/**
	 * @return 集合大小
	 */
	public int size() {
		return value == null ? 0 : value.size(); 
	}

	/**
	 * @return 集合列数
	 */
	public int column() {
		return column;
	}

	public boolean isEmpty() {
		return value == null || value.size() == 0;
	}

	/**
	 * 获取集合中指定位置的元素
	 * 
	 * @param index
	 * @return
	 */
	public E[] getItem(int index) {
		return value.get(index);
	}

	/**
	 * 获取指定行列索引的元素
	 * 
	 * @param index
	 * @return
	 */
	public E getCell(int index, int column) {
		return value.get(index)[column];
	}
	
	public <T extends E> T getCell(int index, int column, Class<T> clazz){
		// The cast is unchecked, so a wrong class shows up as a ClassCastException where the
		// caller uses the result.
		return (T) getCell(index, column);
	}
	
	public static ArrayType<BaseType<?>> valueOf(BaseType<?>[] seed, int size) {
		return new ArrayType<BaseType<?>>(seed, size);
	}
	
	public static ArrayType<BaseType<?>> valueOf(BaseType<?> ... seed) {
		return new ArrayType<BaseType<?>>(seed);
	}
	
	public static ArrayType<BaseType<?>> createEmpty(){
		// The result has no rows and so no template; parsing a non-zero count into it fails until
		// setValue supplies rows.
		return new ArrayType<BaseType<?>>();
	}
	
	private static <T extends BaseType<?>> List<T[]> deriveForList(T[] seed, int size) {
		List<T[]> list = new ArrayList<T[]>();
		for (int i = 0; i < size; i++) {
			list.add(cloneArr(seed));
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends BaseType<?>> T[] cloneArr(T[] seed){
		try {
			// Any failure from ProtocalTypeUtils.cloneObject is rethrown as an unchecked
			// exception.
			return (T[]) ProtocalTypeUtils.cloneObject(seed);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}



}
