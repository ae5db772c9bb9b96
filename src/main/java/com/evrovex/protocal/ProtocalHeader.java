/*
 * Holds the five 32-bit fields that open every message and converts them to and from bytes through
 * ProtocalUtils. Packet parses one from the start of its array and puts one's bytes in front when
 * writing, using LENGTH to find where the body begins. Instances are mutable beans, and clone
 * gives an independent copy because every field is a primitive.
 */
package com.evrovex.protocal;

import com.evrovex.protocal.utils.ProtocalUtils;

import java.io.Serializable;

/**
 * 通信协议头<br>
 * <p>
 * 
 * <pre>
 * 报文格式说明
 * -- 魔术字(4B)                     --
 * -- 项目ID(4B)                     --
 * -- 子系统ID(4B)                   -- 
 * -- 协议ID(4B)                     -- 
 * -- 会话ID(4B)                     --
 * </pre>
 * 
 */
public class ProtocalHeader implements Serializable, Cloneable {

	/**
	 * Five 4-byte ints make 20 bytes; Packet uses this both as the size of the header slice and as
	 * the body's start offset.
	 */
	public static final int LENGTH = 4 * 5;

	private static final long serialVersionUID = 4802362820811804659L;

	/**
	 * 魔法数
	 */
	private int magicNumber;
	/**
	 * 项目ID
	 */
	private int projectId;
	/**
	 * 子系统ID
	 */
	private int subsysId;

	/**
	 * 协议ID
	 */
	private int protocalId;
	/**
	 * 该通信会话的Id
	 */
	private int sequenceId;

	public int getMagicNumber() {
		return magicNumber;
	}

	public void setMagicNumber(int magicNumber) {
		this.magicNumber = magicNumber;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getSubsysId() {
		return subsysId;
	}

	public void setSubsysId(int subsysId) {
		this.subsysId = subsysId;
	}

	public int getProtocalId() {
		return protocalId;
	}

	public void setProtocalId(int protocalId) {
		this.protocalId = protocalId;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public ProtocalHeader() {
	}

	public ProtocalHeader(int magicNumber, int projectId, int subsysId, int protocalId,
			int sequenceId) {
		this.magicNumber = magicNumber;
		this.projectId = projectId;
		this.subsysId = subsysId;
		this.protocalId = protocalId;
		this.sequenceId = sequenceId;
	}

	@Override
	public boolean equals(Object anObject) {
		boolean r = false;
		if (this == anObject) {
			r = true;
		} else if (anObject != null && anObject instanceof ProtocalHeader) {
			ProtocalHeader header = (ProtocalHeader) anObject;
			// Headers are equal only when all five fields match, so two headers that differ only
			// in sequenceId are not equal.
			r = this.magicNumber == header.magicNumber
					&& this.projectId == header.projectId
					&& this.subsysId == header.subsysId
					&& this.protocalId == header.protocalId
					&& this.sequenceId == header.sequenceId;
		}
		return r;
	}

	@Override
	public String toString() {
		return String
				.format("[magicNumber: %d, projectId: %d, subsysId: %d, protocalId: %d, sequenceId: %d]",
						magicNumber, projectId, subsysId, protocalId, sequenceId);
	}

	@Override
	public ProtocalHeader clone() {
		try {
			// Object.clone copies every int field, so the copy shares no state with the original.
			return (ProtocalHeader) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] toBytes() {
		return ProtocalUtils.headerToByte(this);
	}

	/**
	 * 将二进制数据转换为头文件信息
	 * 
	 * @param data
	 * @return
	 */
	public static ProtocalHeader parse(byte[] data) {
		// Static form of the same ProtocalUtils.parseHeader call that Packet.getHeader uses.
		return ProtocalUtils.parseHeader(data);
	}
}
