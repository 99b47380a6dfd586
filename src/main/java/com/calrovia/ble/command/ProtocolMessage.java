/*
 * Pairs an operating directive, naming the step, with the raw command bytes for that step.
 */
package com.calrovia.ble.command;

import java.util.Arrays;

/**
 * 消息类
 *
 */
public class ProtocolMessage {

	    //操作指令
	    private OperatingDirective operatingDirective;

	    //命令数据
	    private byte[] commandData;

		/**
		 * Goes through the setters, so both fields can be replaced later. The array is stored as
		 * given, not copied, so changes the caller makes to it show here.
		 */
		public ProtocolMessage(OperatingDirective operatingDirective, byte[] commandData) {
			setOperatingDirective(operatingDirective);
			setCommandData(commandData);
		}

		public void setOperatingDirective(OperatingDirective ord) {
			this.operatingDirective = ord;
		}

		public void setCommandData(byte[] commandData) {
			this.commandData = commandData;
		}
		 
		 
		public byte[] getCommandData() {
			return commandData;
		}
		public OperatingDirective getOperatingDirective() {
			return operatingDirective;
		}
		@Override
		public String toString() {
			// Arrays.toString prints each byte as a signed decimal and prints "null" for a null
			// array.
			return "ProtocolMessage [operatingDirective=" + operatingDirective + ", commandData="
					+ Arrays.toString(commandData) + "]";
		}
	 
	 
	 
	 
}
