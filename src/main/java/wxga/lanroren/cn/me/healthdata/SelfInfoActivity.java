/*
 * Loads the user's basic profile (gender, birth date, blood type, special situation, ethnicity,
 * occupation, marital status, education) with a method=2054 request and shows each value as a
 * label. Each row opens a wheel picker dialog, and the save button posts every value back with
 * method=2055. Coded items are held as integer codes in fields and mapped to labels through paired
 * resource arrays that match by index. The pickers share the dialogView and wheelView fields: the
 * click handler builds a picker, which assigns them, and then shows dialogView, and the OK
 * callbacks read the wheel stored there.
 */
package wxga.lanroren.cn.me.healthdata;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 基本信息
 */
public class SelfInfoActivity extends BaseActivity {

	/**
	 * Labels shown on screen; save reads gender and birth date back from genderText and
	 * birthdayText rather than from code fields.
	 */
	private TextView genderText; //性别
	private TextView birthdayText; // 出生
	private TextView bloodTypeText; // 血型
	private TextView specialInfoText; // 特殊
	private TextView ethnicText; // 民族
	private TextView occupationText; // 职业
	private TextView maritalText; // 婚姻
	private TextView educationText; // 学历
	
	/**
	 * Each label array is paired with the int array after it, and index i of the int array is the
	 * server code for the label at index i.
	 */
	private String[] bloodTypeLabels; // 血型
	private int[] bloodTypeValues;
	private String[] specialInfoLabels;// 特殊情况
	private int[] specialInfoValues;
	private String[] ethnicLabels;// 民族
	private int[] ethnicValues;
	private String[] maritalLabels; // 婚姻
	private int[] maritalValues;
	private String[] educationLabels; // 学历
	private int[] educationValues;
	private String[] occupationLabels; // 职业
	private int[] occupationValues;
	
	/**
	 * Codes sent by save; they are set from the load response and replaced by the picker OK
	 * callbacks, and stay 0 until either happens.
	 */
	private int bloodTypeCode = 0; // 血型
	private int specialInfoCode = 0; // 特殊情况
	private int ethnicCode = 0; // 民族
	private int maritalCode = 0; // 婚姻
	private int educationCode = 0; // 学历
	private int occupationCode = 0; // 职业

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfinfo);
		if (StatusBarUtil.getSysType(this) != 0) {
			View rl = findViewById(R.id.relTitleLay);
			StatusBarUtil.transparencyBar(this, rl, true);
		}
		initViews();
		// Label and key arrays must be filled before the load response is handled, because its
		// success callback looks each code up in them.
		bloodTypeLabels = getResources().getStringArray(R.array.blood_val);// 血型
		bloodTypeValues = getResources().getIntArray(R.array.blood_key);
		
		specialInfoLabels = getResources().getStringArray(R.array.tsxx_val);//特殊情况
		specialInfoValues = getResources().getIntArray(R.array.tsxx_key);
		
		ethnicLabels = getResources().getStringArray(R.array.khmz_val);//民族
		ethnicValues = getResources().getIntArray(R.array.khmz_key);
		
		occupationLabels = getResources().getStringArray(R.array.khzy_val);//职业
		occupationValues = getResources().getIntArray(R.array.khzy_key);
		
		maritalLabels = getResources().getStringArray(R.array.hyzk_val);//婚姻
		maritalValues = getResources().getIntArray(R.array.hyzk_key);
		
		educationLabels = getResources().getStringArray(R.array.whcd_val);//学历
		educationValues = getResources().getIntArray(R.array.whcd_key);
		
	}

	private void initViews() {
		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.BasicInfo);
		((RelativeLayout) findViewById(R.id.relCSSJ)).setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relKHXB)).setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relKHXX)).setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relTSXX)).setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relKHMZ)).setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relWHCD)).setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relHYZK)).setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relKHZY)).setOnClickListener(clickListener);
		genderText = (TextView) findViewById(R.id.txtKHXB);
		birthdayText = (TextView) findViewById(R.id.txtCSSJ);
		bloodTypeText = (TextView) findViewById(R.id.txtKHXX);
		specialInfoText = (TextView) findViewById(R.id.txtTSXX);
		ethnicText = (TextView) findViewById(R.id.txtKHMZ);
		occupationText = (TextView) findViewById(R.id.txtKHZY);
		maritalText = (TextView) findViewById(R.id.txtHYZK);
		educationText = (TextView) findViewById(R.id.txtWHCD);
		((Button) findViewById(R.id.btnSave)).setOnClickListener(clickListener);
		loadData();
	}

	/**
	 * Linear search that returns the label at the first index whose key equals code, or "" when
	 * nothing matches; e.g. arr {1,2,3}, labels {"A","B","C"}, code 2 gives "B" and code 9 gives
	 * "". label must be at least as long as arr.
	 */
	private String findLabelByValue(int[] arr,String[] label,int code){
		String labelStr ="";
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == code) {
				labelStr = label[i];
				break;
			}
		}
		return labelStr;
	}
	
	// 加载数据
	private void loadData() {
		// The progress dialog is removed in both onFailure and onSuccess, so it never outlives the
		// request.
		DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnJsonCall(this, "method=2054&guid=" + getGUID(), "", true, true, new ISFDataListener() {

			@Override
			public void onFailure(int arg0, String arg1) {
				DialogUtil.removeDialog(SelfInfoActivity.this);
				toast(arg1);
			}

			@Override
			public void onSuccess(Object arg0) {
				JSONObject json = (JSONObject) arg0;
				DialogUtil.removeDialog(SelfInfoActivity.this);
				try {
					// A missing KHXB key counts as 1; a code other than 1 or 2 leaves the gender
					// label unchanged.
					int genderCode = json.optInt("KHXB", 1); // 性别
					switch (genderCode) {
					case 1:
						genderText.setText("男");
						break;
					case 2:
						genderText.setText("女");
						break;
					}
					// Missing keys default to 0; if 0 is not among a key array's values, the label
					// stays blank while code 0 is still what save would send.
					bloodTypeCode = json.optInt("KHXX", 0); // 血型
					specialInfoCode = json.optInt("TSXX", 0); // 特殊
					ethnicCode = json.optInt("KHMZ", 0); // 民族
					occupationCode = json.optInt("KHZY", 0); //职业
					maritalCode = json.optInt("HYZK", 0); //婚姻
					educationCode = json.optInt("WHCD", 0);//学历
					
					String bloodTypeStr = findLabelByValue(bloodTypeValues, bloodTypeLabels, bloodTypeCode);
					bloodTypeText.setText(bloodTypeStr); // 血型

					specialInfoText.setText(findLabelByValue(specialInfoValues, specialInfoLabels, specialInfoCode)); // 特殊情况

					// Defaults to "1990-01-01" when CSRQ is absent; showBirthdayPicker later
					// splits this text on "-" into year, month and day.
					String birthday = json.optString("CSRQ", "1990-01-01");
					birthdayText.setText(birthday); // 出生日期

					ethnicText.setText(findLabelByValue(ethnicValues, ethnicLabels, ethnicCode)); // 民族

					occupationText.setText(findLabelByValue(occupationValues, occupationLabels, occupationCode)); // 职业

					maritalText.setText(findLabelByValue(maritalValues, maritalLabels, maritalCode)); // 婚姻

					educationText.setText(findLabelByValue(educationValues, educationLabels, educationCode)); // 学历

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	private void save() {
		// Gender is derived from the displayed text: exactly "男" gives 1, and anything else,
		// including empty text, gives 2.
		int genderCode = genderText.getText().equals("男") ? 1 : 2; // 性别
		String saveBirthday = birthdayText.getText().toString();

		// All eight values go into one query string using the same key names the load response
		// used, each prefixed i or dt.
		String strParam = "method=2055&guid=" + getGUID() + "&iKHXB=" + genderCode + "&dtCSRQ=" + saveBirthday + "&iKHXX=" + bloodTypeCode
				+ "&iTSXX=" + specialInfoCode + '&' + "iKHMZ=" + ethnicCode + "&iKHZY=" + occupationCode + "&iHYZK=" + maritalCode
				+ "&iWHCD=" + educationCode;
		SFAccessQueue.getInstance().setOnJsonCall(this, strParam, "", true, true, new ISFDataListener() {

			@Override
			public void onFailure(int arg0, String arg1) {
				toast(arg1);
			}

			@Override
			public void onSuccess(Object arg0) {
				toast(R.string.Save_Success);
				// On success the caller receives RESULT_FIRST_USER and the screen closes; on
				// failure only a toast is shown and the edits stay on screen.
				SelfInfoActivity.this.setResult(RESULT_FIRST_USER);
				finish();
			}
		});
	}

	/**
	 * Used only for gender: the target TextView and the starting index go to WheelUtil, and no
	 * code field is updated, since save recomputes gender from the label text.
	 */
	private void showWheelPicker(TextView textView, ArrayWheelAdapter arrayAdapter, int index) {
		// Overwrites the shared dialogView, which the click handler then passes to
		// DialogUtil.showFragment.
		dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
		wheelView = (WheelView) dialogView.findViewById(R.id.wheelString);
		wheelView.setValueTextColor(value_text);
		btnOK = (Button) dialogView.findViewById(R.id.btnOK);
		btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		WheelUtil.initWheelArrayStr(getBaseContext(), arrayAdapter, textView, 20, R.drawable.wheel_select_line, index,
				wheelView, btnOK, btnCancel);
	}

	// 自定义点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// In each picker branch the show method must run before showFragment, because
			// showFragment displays whatever dialogView the show method just assigned.
			if (v.getId() == R.id.imgBack) { // 返回
				finish();
			} else if (v.getId() == R.id.relKHXB) { // 性别
				showGenderPicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.relTSXX) { // 特殊情况
				showSpecialInfoPicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.relKHXX) { // 血型
				showBloodTypePicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.relCSSJ) {// 出生日期
				showBirthdayPicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.relKHMZ) {// 民族
				showEthnicPicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.relKHZY) {// 职业
				showOccupationPicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.relWHCD) {// 学历
				showEducationPicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.relHYZK) {// 婚姻
				showMaritalPicker();
				DialogUtil.showFragment(dialogView);
			} else if (v.getId() == R.id.btnSave) { // 保存
				save();
			}
		}
	};
	
	/**
	 * Starts the date wheels at the displayed birth date, or at today when the label is empty.
	 */
	private void showBirthdayPicker() {
		// 生日默认 当前系统时间
		Calendar calendarNow = Calendar.getInstance();
		int birYear, birMonth, birDay;
		if (TextUtils.isEmpty(birthdayText.getText())) {
			birYear = calendarNow.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to match the one-based month in the
			// "yyyy-MM-dd" text.
			birMonth = calendarNow.get(Calendar.MONTH) + 1;
			birDay = calendarNow.get(Calendar.DAY_OF_MONTH);
		} else {
			// Non-empty text must hold three dash-separated integers, e.g. "1990-01-01" gives
			// 1990, 1 and 1; any other form makes parseInt or the array index throw.
			String[] arr = birthdayText.getText().toString().split("-");
			birYear = Integer.parseInt(arr[0]);
			birMonth = Integer.parseInt(arr[1]);
			birDay = Integer.parseInt(arr[2]);
		}
		dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
		WheelView wheelYear = (WheelView) dialogView.findViewById(R.id.wheelDateYear);
		WheelView wheelMonth = (WheelView) dialogView.findViewById(R.id.wheelDateMonth);
		WheelView wheelDay = (WheelView) dialogView.findViewById(R.id.wheelDateDay);
		wheelDay.setValueTextColor(value_text);
		wheelMonth.setValueTextColor(value_text);
		wheelYear.setValueTextColor(value_text);
		Button dateOK = (Button) dialogView.findViewById(R.id.btnOK);
		Button dateCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		// The year wheel starts at 1900 and receives the current year minus 1900 as its count
		// argument; the chosen date is handed to birthdayText through WheelUtil.
		WheelUtil.initWheelDatePicker(SelfInfoActivity.this, birthdayText, label_size, R.drawable.wheel_select_line, wheelYear, wheelMonth,
				wheelDay, dateOK, dateCancel, birYear, birMonth, birDay, 1900, calendarNow.get(Calendar.YEAR) - 1900, false);

	}

	private void showGenderPicker() {
		// Index 0 is "男" and 1 is "女", matching genderArray; empty text or "男" selects index 0,
		// and any other text selects 1.
		int gender = 0; // 默认为 男
		if (!TextUtils.isEmpty(genderText.getText()) && !genderText.getText().equals("男")) {
			gender = 1;
		} else {
			gender = 0;
		}
		String[] genderArray = { "男", "女" };
		ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(genderArray, 2);
		showWheelPicker(genderText, arrayWheelAdapter, gender);
	}

	/**
	 * The starting index is the last label equal to the displayed text, or 0 if none matches, so a
	 * blank label opens the wheel at the first entry.
	 */
	private void showSpecialInfoPicker() {
		int index = 0;
		ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(specialInfoLabels);
		for (int i = 0; i < specialInfoLabels.length; i++) { // 查找
			if (specialInfoText.getText().equals(specialInfoLabels[i])) {
				index = i;
			}
		}

		showWheelPickerWithListener(arrayWheelAdapter, index, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.removeDialog(view);
				// Reads the shared wheelView, which belongs to this dialog because
				// showWheelPickerWithListener assigned it just before; the selected index is
				// mapped to a code through the paired key array.
				specialInfoCode = specialInfoValues[wheelView.getCurrentItem()];
				String textVal = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
				specialInfoText.setText(textVal);
			}
		});
	}

	/**
	 * Same flow as the special-situation picker, using the blood type arrays, label and code.
	 */
	private void showBloodTypePicker() {
		int index = 0;
		ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(bloodTypeLabels);
		for (int i = 0; i < bloodTypeLabels.length; i++) { // 查找
			if (bloodTypeText.getText().equals(bloodTypeLabels[i])) {
				index = i;
			}
		}

		showWheelPickerWithListener(arrayWheelAdapter, index, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.removeDialog(view);
				// The wheel position indexes bloodTypeValues, so the label and key arrays must
				// have the same length.
				bloodTypeCode = bloodTypeValues[wheelView.getCurrentItem()];
				String textVal = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
				bloodTypeText.setText(textVal);
			}
		});
	}

	/**
	 * Same flow for ethnicity: match the current label, open the wheel there, and store the key
	 * and label on OK.
	 */
	private void showEthnicPicker() {
		int index = 0;
		ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(ethnicLabels);
		for (int i = 0; i < ethnicLabels.length; i++) { // 查找
			if (ethnicText.getText().equals(ethnicLabels[i])) {
				index = i;
			}
		}

		showWheelPickerWithListener(arrayWheelAdapter, index, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.removeDialog(view);
				ethnicCode = ethnicValues[wheelView.getCurrentItem()];
				String textVal = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
				ethnicText.setText(textVal);
			}
		});
	}

	/**
	 * Same flow for marital status with its paired arrays.
	 */
	private void showMaritalPicker() {
		int index = 0;
		ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(maritalLabels);
		for (int i = 0; i < maritalLabels.length; i++) { // 查找
			if (maritalText.getText().equals(maritalLabels[i])) {
				index = i;
			}
		}

		showWheelPickerWithListener(arrayWheelAdapter, index, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.removeDialog(view);
				maritalCode = maritalValues[wheelView.getCurrentItem()];
				String textVal = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
				maritalText.setText(textVal);
			}
		});
	}
	/**
	 * Same flow for education with its paired arrays.
	 */
	private void showEducationPicker() {
		int index = 0;
		ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(educationLabels);
		for (int i = 0; i < educationLabels.length; i++) { // 查找
			if (educationText.getText().equals(educationLabels[i])) {
				index = i;
			}
		}

		showWheelPickerWithListener(arrayWheelAdapter, index, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.removeDialog(view);
				educationCode = educationValues[wheelView.getCurrentItem()];
				String textVal = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
				educationText.setText(textVal);
			}
		});
	}
	/**
	 * Same flow for occupation with its paired arrays.
	 */
	private void showOccupationPicker() {
		int index = 0;
		ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(occupationLabels);
		for (int i = 0; i < occupationLabels.length; i++) { // 查找
 			if (occupationText.getText().equals(occupationLabels[i])) {
				index = i;
			}
		}

		showWheelPickerWithListener(arrayWheelAdapter, index, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.removeDialog(view);
				occupationCode = occupationValues[wheelView.getCurrentItem()];
				String textVal = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
				occupationText.setText(textVal);
			}
		});
	}
	
	/**
	 * State shared by every picker; each show call replaces it, so only the most recently built
	 * dialog is shown and read.
	 */
	private WheelView wheelView;
	private Button btnOK, btnCancel;
	private View dialogView;
	/**
	 * label_size is the text size passed to the array and date wheels; value_text is an opaque
	 * ARGB dark grey for wheel values.
	 */
	private int label_size = 18;
	private int value_text = 0XFF333333;

	/**
	 * Differs from showWheelPicker in that the OK button gets the caller's listener and no
	 * TextView goes to WheelUtil, so the callback must close the dialog and write both the label
	 * and the code itself.
	 */
	private void showWheelPickerWithListener(ArrayWheelAdapter arrayAdapter, int select, View.OnClickListener cbk) {
		dialogView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.wheel_arraystring, null);
		wheelView = (WheelView) dialogView.findViewById(R.id.wheelString);
		wheelView.setValueTextColor(value_text);
		btnOK = (Button) dialogView.findViewById(R.id.btnOK);
		btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		// The listener is attached here because btnOK, unlike in showWheelPicker, is not passed to
		// initWheelArrayStr.
		btnOK.setOnClickListener(cbk);
		WheelUtil.initWheelArrayStr(getBaseContext(), arrayAdapter, label_size, R.drawable.wheel_select_line, select, wheelView, btnCancel);
	}
}
