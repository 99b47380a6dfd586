/*
 * Holds age, gender, height, health status and tip text in public fields, plus a BodyInfoBean
 * created with each instance. toString prints age, gender and the body measures, each on its own
 * line.
 */
package wxga.lanroren.cn.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
	/**
	 * The HEALTH_STATUS constants run from 1 to 4, but mHealthStatus is a plain int and is never
	 * checked against them; an unset one is 0.
	 */
	public static final int HEALTH_STATUS_GOOD = 1;
	public static final int HEALTH_STATUS_SUB = 2;
	public static final int HEALTH_STATUS_THIN = 3;
	public static final int HEALTH_STATUS_BAD = 4;
	public String mTipText;
	public int mHealthStatus;
	private static final long serialVersionUID = -3860500252028221106L;

	/**
	 * defaultId is static, so every instance shares one value rather than holding its own.
	 */
	public static int defaultId;

	/**
	 * mAge and mGender are bytes, so they hold -128 to 127, and toString prints them as numbers,
	 * so an age of 30 prints as 30.
	 */
	public byte mAge;
	public byte mGender;

	public int mHeight;

	public BodyInfoBean mBodyInfo = new BodyInfoBean();

	public Bitmap mUserPhotoBmp;

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("\nage:");
		sb.append(String.valueOf(mAge));
		sb.append("\ngender:");
		sb.append(String.valueOf(mGender));

		// mBodyInfo is public and can be replaced with null; the body section is then skipped, and
		// the text ends after gender.
		if (mBodyInfo != null) {
			sb.append("\nWeight:");
			sb.append(mBodyInfo.mWeight);
			sb.append(",");
			sb.append("\nbmi:");
			sb.append(mBodyInfo.mBmi);
			sb.append(",");
			sb.append("\nwater:");
			sb.append(mBodyInfo.mWater);
			sb.append(",");
			sb.append("\nmuscle:");
			sb.append(mBodyInfo.mMuscle);
			sb.append(",");
			sb.append("\nVisceralFat:");
			sb.append(mBodyInfo.mVisceralFat);
			sb.append(",");
			sb.append("\nCalorie:");
			sb.append(mBodyInfo.mCalorie);
			sb.append(",");
			sb.append("\nBone:");
			sb.append(mBodyInfo.mBone);
		}

		return sb.toString();
	}

}
