/*
 * Holds report settings: an SDK permission flag, upload and save flags for error, action and
 * statistic reports, and file path, user name and app version strings. The permission flag drives
 * the error and action save flags in both the constructor and setSdkPermission, so those two
 * always match it after either call. The upload flags and the statistic save flag start false and
 * no method here changes them. toString lists every field.
 */
package com.calrovia.ble.log;

public class ReportProfiles 
{
	private boolean sdkPermission=false;


	private boolean automaticUploadErrorReport=false;
	private boolean automaticUploadActionReport=false;
	private boolean automaticUploadStatisticReport=false;

	private boolean saveErrorReport=false;
	private boolean saveActionReport=false;
	private boolean saveStatisticReport=false;

	private String filePath;

	/**
	 * 
	 * @param authorized whether the SDK is permitted; also sets saving of error and action reports
	 * <ul>general default behavior</ul>
	 * <li>automaticUploadErrorReport the default is false</li>
	 * <li>automaticUploadActionReport the default is false</li>
	 * <li>automaticUploadStatisticReport the default is false</li>
	 *
	 */
	public ReportProfiles(boolean authorized)
	{
		// Authorization turns on saving of error and action reports only; statistic saving stays
		// false.
		this.sdkPermission=authorized;

		this.saveErrorReport=authorized;
		this.saveActionReport=authorized;

	}

	/**
	 * Overwrites both save flags as well, so setSdkPermission(false) also turns off error and
	 * action saving that was set earlier.
	 */
	public void setSdkPermission(boolean sdkPermission) {
		this.sdkPermission = sdkPermission;
		this.saveErrorReport=sdkPermission;
		this.saveActionReport=sdkPermission;
	}

	private String userName;
	private String appVersion;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isAutomaticUploadErrorReport() {
		return automaticUploadErrorReport;
	}

	public boolean isAutomaticUploadActionReport() {
		return automaticUploadActionReport;
	}

	public boolean isAutomaticUploadStatisticReport() {
		return automaticUploadStatisticReport;
	}

	public boolean isSaveActionReport() {
		return saveActionReport;
	}

	public boolean isSdkPermission() {
		return sdkPermission;
	}

	@Override
	public String toString() {
		return "BleReportProfiles [sdkPermission=" + sdkPermission + ", automaticUploadErrorReport="
				+ automaticUploadErrorReport + ", automaticUploadActionReport=" + automaticUploadActionReport
				+ ", automaticUploadStatisticReport=" + automaticUploadStatisticReport + ", saveErrorReport="
				+ saveErrorReport + ", saveActionReport=" + saveActionReport + ", saveStatisticReport="
				+ saveStatisticReport + ", filePath=" + filePath + ", userName=" + userName + ", appVersion="
				+ appVersion + "]";
	}


}
