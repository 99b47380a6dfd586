/*
 * Value holder for a FlashInfoType with start and end addresses and content, all kept as strings.
 * Values go in through setters and come out only through toString.
 */
package com.calrovia.ble.push.message;

import com.calrovia.ble.bean.constant.FlashInfoType;

public class FlashDataMessage {
	
	private String startAddress;

	private String endAddress;

	private String content;

	private FlashInfoType type;

	public void setType(FlashInfoType type) {
		this.type = type;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Any field left unset prints as the word null.
	 */
	public String toString() {
		return "FlashDataMessage [startAddress=" + startAddress + ", endAddress=" + endAddress + ", content="
				+ content + ", type=" + type + "]";
	}

}
