/*
 * Serializable value object for one blood-glucose reading: its position among stored records, a
 * history flag, the measured value, a status byte, the test temperature and a timestamp. It has no
 * logic; callers fill it through setters and can pass it wherever a Serializable is expected, such
 * as a message Bundle.
 */
package com.dortano.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * @category 血糖数据的数据结构
 * 
 */
public class BloodSugarData implements Serializable{
	
	/**
	 * Kept fixed so that serialized readings stay readable as long as the field layout does not
	 * change.
	 */
	private static final long serialVersionUID = 7408502956488697631L;
	//	通过id或者当前存储的条数进行判断当前存储的cf1卡中有几条数据，区分完当前数据从高位  高地址  到低地址 顺序排列
	private int dataNum;
	//	判断该条数据是否为新数据  或者 历史数据
	private String isHistory;
	//	测试测得的血糖值
	private float bloodSugarValue;
	//	标记血糖值的状态 
	private byte code;
	//	测试时的温度
	private float temperature;
	//	测试时存入到仪器内的数据
	private Date creatTime;
	
	public int getDataNum() {
		return dataNum;
	}
	public void setDataNum(int dataNum) {
		this.dataNum = dataNum;
	}
	public String getIsHistory() {
		return isHistory;
	}
	public void setIsHistory(String isHistory) {
		this.isHistory = isHistory;
	}
	public Date getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}
	public float getBloodSugarValue() {
		return bloodSugarValue;
	}
	public void setBloodSugarValue(float bloodSugarValue) {
		this.bloodSugarValue = bloodSugarValue;
	}
	public byte getCode() {
		return code;
	}
	public void setCode(byte code) {
		this.code = code;
	}
	public float getTemperature() {
		return temperature;
	}
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
	
	
}
