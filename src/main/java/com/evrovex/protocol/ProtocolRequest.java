/*
 * Describes one outgoing request: the constructor fills a header with the magic number, project
 * id, subsystem, protocol id and a fresh sequence id, and addRequestParams serialises that header
 * with the attributes into the Packet that the sender transmits.
 */
package com.evrovex.protocol;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.ProtocalHeader;
import com.evrovex.protocal.type.BaseType;

public class ProtocolRequest {
	
	private ProtocalHeader header;
	private int protocolId;
	private int seqId;
	private Packet packet;
	
	public ProtocolRequest(int subSysId, int protocolId) {
		this.protocolId = protocolId;
		
		header = new ProtocalHeader();
		header.setMagicNumber(ProtocolConstant.HEADER_MAGIC);
		header.setProjectId(ProtocolConstant.PROJECT_ID);
		header.setSubsysId(subSysId);
		header.setProtocalId(protocolId);
		
		seqId = SequenceIdGenerator.getNextSequenceId();
		header.setSequenceId(seqId);
	}
	
	/**
	 * Must be called before the request is sent, because the worker reads getPacket().getData()
	 * and the packet is null until then; each call replaces the previous packet.
	 */
	public void addRequestParams(BaseType<?> ...attributes){
		byte[] data = Packet.write(header, attributes);
		packet = new Packet(data);
	}
	
	public ProtocalHeader getHeader() {
		return header;
	}

	public void setHeader(ProtocalHeader header) {
		this.header = header;
	}

	public int getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(int protocolId) {
		this.protocolId = protocolId;
	}

	public int getSeqId() {
		return seqId;
	}

	public void setSeqId(int seqId) {
		this.seqId = seqId;
	}

	public Packet getPacket() {
		return packet;
	}

	public void setPacket(Packet packet) {
		this.packet = packet;
	}
}
