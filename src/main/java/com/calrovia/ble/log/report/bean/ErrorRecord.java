/*
 * Holds either one error occurrence or a summary of several, as a mutable bean whose getters and
 * setters do no validation.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 异常的发生/汇总后的记录.
 * */

public class ErrorRecord {

	private long userId; //当前用户的Id.
	
	private long startTime ;  //起始时间
	
	/**
	 * A numeric code, while errorType and errorCause are free text whose format callers choose.
	 */
	private int errorSources;
	private String errorType ;
	
	/**
	 * Number of occurrences this record covers; stays 0 unless set.
	 */
	private int errorCount ;
	private String errorCause ;
	private String remark;
	
	public String getErrorCause() {
		return errorCause;
	}
	public int getErrorCount() {
		return errorCount;
	}
	public int getErrorSources() {
		return errorSources;
	}
	public String getErrorType() {
		return errorType;
	}
	public String getRemark() {
		return remark;
	}
	public long getStartTime() {
		return startTime;
	}
	public long getUserId() {
		return userId;
	}
	public void setErrorCause(String errorCause) {
		this.errorCause = errorCause;
	}
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
	public void setErrorSources(int errorSources) {
		this.errorSources = errorSources;
	}
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	/**
	 * Lists all seven fields for logging, with startTime printed as the raw long.
	 */
	@Override
	public String toString() {
		return "ErrorRecord [userId=" + userId + ", startTime=" + startTime + ", errorSources=" + errorSources
				+ ", errorType=" + errorType + ", errorCount=" + errorCount + ", errorCause=" + errorCause
				+ ", remark=" + remark + "]";
	}
	
	
	
	
}
