/*
 * Persistent record of one blood-glucose reading, mapped by the xUtils DbUtils annotations onto
 * the table SC_BloodSuger, one column per field. Every column shares its field's name except
 * commitServer, which is stored as isCommitServer. The reading, temperature, coordinates and
 * history flag are kept as text, while creation, local-insert and upload moments are Dates. The
 * accessors only read or assign fields, with no checks or conversions.
 */
package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/** 
*  
* 血糖实体对象          
*/
@Table(name="SC_BloodSuger")
public class SC_BloodSuger {
	//血糖结果唯一ID
	@Id
	@NotNull
	private int id;
	
	//设备标识
	@Column(column="macAddress")
	private String macAddress;
	
	//血糖结果
	@Column(column="bloodSuger")
	private String bloodSuger;
	//单位
	@Column(column="unit")
	private String unit;
	//吃餐状况
	@Column(column="foodStatus")
	private String foodStatus;
	//血糖生成时间
	@Column(column="creatTime")
	private Date creatTime;
	//返回结果类型
	@Column(column="type")
	private String type;
	//体温
	@Column(column="tempreture")
	private String tempreture;
	//是否遗留血糖值
	@Column(column="isHistory")
	private String isHistory;
	//经度
	@Column(column="longitude")
	private String longitude;
	//纬度
	@Column(column="latitude")
	private String latitude;
	//血糖结果数据入本地库时间
	@Column(column="addTime")
	private Date addTime;
	//提交服务器结果的时间
	@Column(column="uploadTime")
	private Date uploadTime;
	
	//标识血糖结果是否提交到服务器了   0:未提交，1：已经提交
	@Column(column="isCommitServer")
	private boolean commitServer = false;;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getBloodSuger() {
		return bloodSuger;
	}
	public void setBloodSuger(String bloodSuger) {
		this.bloodSuger = bloodSuger;
	}
	public String getFoodStatus() {
		return foodStatus;
	}
	public void setFoodStatus(String foodStatus) {
		this.foodStatus = foodStatus;
	}
	/**
	 * Returns the stored Date object itself, so changing it through the caller also changes this
	 * record.
	 */
	public Date getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getTempreture() {
		return tempreture;
	}
	public void setTempreture(String tempreture) {
		this.tempreture = tempreture;
	}
	/**
	 * The history flag is a String, not a boolean, so whatever text the caller sets is stored as
	 * it is.
	 */
	public String getIsHistory() {
		return isHistory;
	}
	public void setIsHistory(String isHistory) {
		this.isHistory = isHistory;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public Date getAddTime() {
		return addTime;
	}
	/**
	 * The local-insert time is separate from creatTime, so a reading taken earlier and stored
	 * later keeps both moments.
	 */
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public Date getUploadTime() {
		return uploadTime;
	}
	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}
	/**
	 * Backed by the isCommitServer column; a new instance reports false until
	 * setCommitServer(true) marks it as sent.
	 */
	public boolean isCommitServer() {
		return commitServer;
	}
	public void setCommitServer(boolean commitServer) {
		this.commitServer = commitServer;
	}
}
