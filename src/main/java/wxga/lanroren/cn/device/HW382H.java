/*
 * Drives one bracelet model over BLE. It discovers services, enables notifications, and answers
 * each device packet with a reply on the write characteristic. GetSportData or BindBracelet sets
 * the mode and starts discovery, and onReceive then dispatches on the command code in each
 * packet's first byte. In sport mode the device reports its stored profile and clock, and either
 * is corrected when it differs from the local values. Data packets are then buffered up to an end
 * packet, checked, parsed into per-minute records and folded into per-day SportInfo objects, which
 * a final packet hands to the data callback. Stride and sex come from the device's profile packet,
 * so parsing relies on that packet arriving before the data batch.
 */
package wxga.lanroren.cn.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * One instance holds the mode flags, the batch buffers and the per-day results, and they are
 * shared across successive notifications. A new GetSportData call discards any batch still in
 * progress.
 */
@SuppressLint("NewApi")
public class HW382H implements ISFBLEGattCallback, ISFBLEBracelet {
	private ISFBLEBraceletDataCallback dataCallback;
	private SFBLE ble;
	/**
	 * Set when services are discovered; every send method writes through it, so no reply can go
	 * out before discovery has found it.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	private SFBLEBraceletEntity.BraceletParam braceletParam;
	/**
	 * Start time, in device seconds, read from the last type-1 data packet; type-2 packets count
	 * their minutes from it.
	 */
	private int baseTime;
	/**
	 * Derived in SetBraceletParam and copied into every SportInfo built.
	 */
	private float bmr;
	private boolean isSportDataRequest;
	private boolean isBinding;
	/**
	 * Stride and sex are read from the device's profile packet (command 0x01), not from
	 * braceletParam. Both stay 0 until that packet arrives, and parsing multiplies steps by stride
	 * and picks activity thresholds by sex.
	 */
	private int stride = 0;
	private int sex = 0;
	/**
	 * The raw packets and order ids of the current data batch, the end packet included; created by
	 * GetSportData and cleared when the end packet arrives.
	 */
	private List<byte[]> packets;
	private List<Integer> sequenceNumbers;
	/**
	 * Per-minute maps: kssj and jssj hold formatted times, sjbs the steps, bxjl the steps times
	 * stride, hdzt the activity code, and rlxh the calorie byte divided by 10.
	 */
	private List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
	/**
	 * One SportInfo per calendar day seen; null outside a GetSportData session and after delivery.
	 */
	private List<SFBLEBraceletEntity.SportInfo> sportInfos;
	/**
	 * The day object that records are added to; it is kept across batches, so a day split over two
	 * batches stays in one object.
	 */
	private SFBLEBraceletEntity.SportInfo currentSportInfo;

	/** 男性基础活动状态-闲置 */
	public static final int CONST_MALE_IDLE_UPPER = 10;
	/** 男性基础活动状态-低速 */
	public static final int CONST_MALE_LOW_UPPER = 100;
	/** 男性基础活动状态-中速 */
	public static final int CONST_MALE_MED_UPPER = 120;
	/** 男性基础活动状态-高速 */
	public static final int CONST_MALE_HIGH_UPPER = 140;

	/** 女性基础活动状态-闲置 */
	public static final int CONST_FEMALE_IDLE_UPPER = 10;
	/** 女性基础活动状态-低速 */
	public static final int CONST_FEMALE_LOW_UPPER = 90;
	/** 女性基础活动状态-中速 */
	public static final int CONST_FEMALE_MED_UPPER = 110;
	/** 女性基础活动状态-高速 */
	public static final int CONST_FEMALE_HIGH_UPPER = 130;

	/** 活动状态代码-闲置 */
	public static final int SPORT_STATE_IDLE = 1;
	/** 活动状态代码-低速 */
	public static final int SPORT_STATE_LOW = 6;
	/** 活动状态代码-中速 */
	public static final int SPORT_STATE_MED = 10;
	/** 活动状态代码-高速 */
	public static final int SPORT_STATE_HIGH = 14;
	/** 活动状态代码-超高速 */
	public static final int SPORT_STATE_SUPER_HIGH = 18;

	/**
	 * Starts in neither mode, and Init only stores ble, so nothing is sent until GetSportData or
	 * BindBracelet.
	 */
	public HW382H(SFBLE ble, ISFBLEBraceletDataCallback dataCallback) {
		this.dataCallback = dataCallback;
		this.baseTime = 0;
		this.isSportDataRequest = false;
		this.isBinding = false;
		Init(ble);
	}

	@Override
	public void onReceive(int action, BluetoothGattCharacteristic characteristic) {
		if (action == SFBLETools.SFBLE_GATT_SERVICES_DISCOVERED) {
			// 发现服务
			BluetoothGattService gattService = this.ble.SFBLE_GetSupportedGattService(UUID
					.fromString(GattAttributes.HW_SERVICE));
			this.writeCharacteristic = this.ble.SFBLE_GetCharacteristic(gattService,
					UUID.fromString(GattAttributes.HW_WRITE));
			BluetoothGattCharacteristic notifyCharacteristic = this.ble.SFBLE_GetCharacteristic(gattService,
					UUID.fromString(GattAttributes.HW_NOTIFY));

			// Notifications are enabled only when the notify characteristic exists and supports
			// NOTIFY; otherwise no data ever arrives.
			if ((notifyCharacteristic != null)
					&& ((notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)) {
				this.ble.SFBLE_SetCharacteristicNotification(notifyCharacteristic, true,
						BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
		} else if (action == SFBLETools.SFBLE_DATA_AVAILABLE) {
			// 收到通知数据
			if (this.isSportDataRequest) {
				// The command code comes from getLowForByte of the first byte and the order id
				// from getHightForByte; every reply echoes that order id.
				byte[] value = characteristic.getValue();

				// 指令头
				int order_id = SFBLETools.getHightForByte(value[0]);

				switch (SFBLETools.getLowForByte(value[0])) {
				case 0x01:
					// Profile layout: bytes 1-6 MAC, 7-8 weight in tenths, 9 age, 10 height, 11
					// stride, 12 sex, 13-15 step target, 16 checksum. Stride and sex are stored
					// before the checksum test.
					this.stride = SFBLETools.byteArrayToInt(new byte[] { value[11] });
					this.sex = SFBLETools.byteArrayToInt(new byte[] { value[12] });
					Log.i("HW", "Mac地址：" + SFBLETools.getHexString(new byte[] { value[1], value[2], value[3], value[4],
							value[5], value[6] }));
					Log.i("HW",
							"性别：" + SFBLETools.byteArrayToInt(new byte[] { value[12] }));
					Log.i("HW",
							"年龄：" + SFBLETools.byteArrayToInt(new byte[] { value[9] }));
					Log.i("HW",
							"身高：" + SFBLETools.byteArrayToInt(new byte[] { value[10] }));
					Log.i("HW",
							"体重：" + SFBLETools.byteArrayToInt(new byte[] { value[7], value[8] }) / 10.0);
					Log.i("HW",
							"步幅：" + SFBLETools.byteArrayToInt(new byte[] { value[11] }));
					Log.i("HW",
							"目标步数：" + SFBLETools.byteArrayToInt(new byte[] { value[13], value[14], value[15] }));
					// A packet whose checksum fails gets no reply at all.
					if (((byte) computeChecksum(value)) == value[16]) {
						// Every field must equal braceletParam exactly, with weight compared as
						// raw/10.0, so 653 matches 65.3. Any difference sends the full profile
						// instead of an acknowledgement.
						if ((this.braceletParam.getiSex() == this.sex)
								&& (this.braceletParam.getiCurrentStepsTarget() == SFBLETools
										.byteArrayToInt(new byte[] { value[13], value[14], value[15] }))
								&& (this.braceletParam.getiStride() == SFBLETools
										.byteArrayToInt(new byte[] { value[11] }))
								&& (this.braceletParam.getiAge() == SFBLETools.byteArrayToInt(new byte[] { value[9] }))
								&& (this.braceletParam.getiHeight() == SFBLETools
										.byteArrayToInt(new byte[] { value[10] }))
								&& (this.braceletParam.getdWeight() == (SFBLETools.byteArrayToInt(new byte[] { value[7],
										value[8] }) / 10.0))) {
							sendSwitchCommand(order_id, true);
						} else {
							sendUserParams(order_id);
						}
					}
					break;
				case 0x02:
					if (((byte) computeChecksum(value)) == value[5]) {
						// Bytes 1-4 hold the device time. A gap over 30 seconds from
						// currentTimestamp resyncs the clock: device 1000 against local 1045 gives
						// 45, so sendTimeSync runs.
						int difVal = Math.abs(SFBLETools.byteArrayToInt(new byte[] { value[1], value[2], value[3],
								value[4] })
								- currentTimestamp());
						if (difVal > 30) {
							sendTimeSync(order_id);
						} else {
							sendSwitchCommand(order_id, true);
						}
					}
					break;
				case 0x03:
					// The checksum sits in byte 14, and a valid packet is simply acknowledged.
					if (((byte) computeChecksum(value)) == value[14]) {
						sendSwitchCommand(order_id, true);
					}
					break;
				case 0x04:
					// Every packet of a batch is buffered with its order id until one arrives
					// whose byte 1 is 3.
					this.sequenceNumbers.add(order_id);
					this.packets.add(value);
					if (value[1] == 3) {
						// All three checks run over the whole batch; if any fails, the batch is
						// dropped without a reply.
						if (isSequenceContinuous(this.sequenceNumbers) && isChecksumValid(this.packets)
								&& isPacketCountValid(this.packets)) {
							// Stops before the last entry, the end packet, which carries only the
							// count checked by isPacketCountValid.
							for (int i = 0; i < this.packets.size() - 1; i++) {
								parseDataPacket(this.packets.get(i));
							}
							// 处理数据
							buildSportInfos();
							// Without this, buildSportInfos would fold this batch's records in
							// again with the next batch.
							records.clear();
							sendSwitchCommand(order_id, true);
						}
						// Cleared whether or not the batch passed, so a bad batch cannot mix with
						// the next one.
						this.packets.clear();
						this.sequenceNumbers.clear();
					}
					break;
				case 0x06:
					Log.i("HW", "断开");
					// The link is closed before the checksum test, so it closes even when the data
					// is not delivered.
					ble.SFBLE_Disconnect();

					if (((byte) computeChecksum(value)) == value[5]) {
						if (this.sportInfos != null) {
							// 输出数据
							this.currentSportInfo = null;
							this.dataCallback.onGetSportData(sportInfos);
							this.sportInfos = null;
						}
					}
					break;
				default:
					break;
				}
			} else if (this.isBinding) {
				// In bind mode every notification, whatever its content, reports a successful
				// bind.
				this.dataCallback.onBindBracelet(true);
			}
		}
	}

	@Override
	public void Init(SFBLE ble) {
		this.ble = ble;
	}

	@Override
	public void UnInit() {
		// After this, every call that talks to the device needs Init again first.
		this.ble = null;
	}

	@Override
	public void GetBraceletInfo() {
	}

	@Override
	public void GetSportData(String date) {
		// The buffers must exist before discovery, because case 0x04 appends to them with no null
		// check.
		this.packets = new ArrayList<byte[]>();
		this.sequenceNumbers = new ArrayList<Integer>();
		this.sportInfos = new ArrayList<SFBLEBraceletEntity.SportInfo>();
		this.currentSportInfo = null;
		this.isSportDataRequest = true;
		this.isBinding = false;
		this.ble.SFBLE_DiscoverServices();
	}

	@Override
	public void GetStepData() {
	}

	@Override
	public void GetSleepData() {
	}

	@Override
	public void GetAllData() {
	}

	@Override
	public void GetHeartRateData() {
	}

	@Override
	public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam braceletParam) {
		// Only stores the profile and derives bmr, then reports success at once; nothing is
		// written to the device here. The profile reaches the bracelet only when its own profile
		// packet differs, and it must be set before a sport session because case 0x01 reads it.
		this.braceletParam = braceletParam;
		this.bmr = calculateBmr(braceletParam.getiSex(), braceletParam.getiHeight(), (float) braceletParam.getdWeight(),
				braceletParam.getiAge());

		this.dataCallback.onSetBraceletParam(true);
	}

	@Override
	public void BindBracelet() {
		// Clearing the sport flag makes onReceive treat each notification as a bind reply.
		this.isSportDataRequest = false;
		this.isBinding = true;
		this.ble.SFBLE_DiscoverServices();
	}

	/**
	 * Acknowledgement frame: 0xE0, order id, 0 for true or 1 for false, then the low byte of the
	 * sum. Order 3 with true gives E0 03 00 E3.
	 */
	private void sendSwitchCommand(int order_id, boolean status) {
		byte[] buffer_w = new byte[4];
		buffer_w[0] = (byte) 0xE0;
		buffer_w[1] = (byte) order_id;
		if (status) {
			buffer_w[2] = 0x00;
		} else {
			buffer_w[2] = 0x01;
		}
		buffer_w[3] = (byte) (buffer_w[0] + buffer_w[1] + buffer_w[2]);
		writeCharacteristic.setValue(buffer_w);
		this.ble.SFBLE_WriteCharacteristic(this.writeCharacteristic);
	}

	/**
	 * Weight goes in tenths over two bytes (65.3 kg sends 653). Age, height and stride take one
	 * byte each, sex is sent as stored (1 or 2), the step target takes three bytes, and the byte
	 * sum comes last.
	 */
	private void sendUserParams(int order_id) {
		byte[] buffer_w = new byte[12];
		buffer_w[0] = (byte) 0xE1;
		buffer_w[1] = (byte) order_id;
		buffer_w[2] = SFBLETools.intToBytes((int) Math.round(this.braceletParam.getdWeight() * 10))[2];
		buffer_w[3] = SFBLETools.intToBytes((int) Math.round(this.braceletParam.getdWeight() * 10))[3];
		buffer_w[4] = SFBLETools.intToBytes(this.braceletParam.getiAge())[3];
		buffer_w[5] = SFBLETools.intToBytes(this.braceletParam.getiHeight())[3];
		buffer_w[6] = SFBLETools.intToBytes(this.braceletParam.getiStride())[3];
		buffer_w[7] = (byte) this.braceletParam.getiSex();
		// The step target is sent as intToBytes indexes 1-3, while weight uses indexes 2-3.
		buffer_w[8] = SFBLETools.intToBytes(this.braceletParam.getiCurrentStepsTarget())[1];
		buffer_w[9] = SFBLETools.intToBytes(this.braceletParam.getiCurrentStepsTarget())[2];
		buffer_w[10] = SFBLETools.intToBytes(this.braceletParam.getiCurrentStepsTarget())[3];
		// Same rule as computeChecksum: the low 8 bits of the signed byte sum.
		buffer_w[11] = (byte) (buffer_w[0] + buffer_w[1] + buffer_w[2] + buffer_w[3] + buffer_w[4] + buffer_w[5]
				+ buffer_w[6] + buffer_w[7] + buffer_w[8] + buffer_w[9] + buffer_w[10]);
		writeCharacteristic.setValue(buffer_w);
		this.ble.SFBLE_WriteCharacteristic(this.writeCharacteristic);
	}

	private void sendTimeSync(int order_id) {
		// The frame is 0xE2, the order id, intToBytes(timestamp) indexes 0-3, then the byte sum;
		// the value carries the 8-hour shift of currentTimestamp.
		int timestamp = currentTimestamp();
		byte[] buffer_w = new byte[7];
		buffer_w[0] = (byte) 0xE2;
		buffer_w[1] = (byte) order_id;
		buffer_w[2] = SFBLETools.intToBytes(timestamp)[0];
		buffer_w[3] = SFBLETools.intToBytes(timestamp)[1];
		buffer_w[4] = SFBLETools.intToBytes(timestamp)[2];
		buffer_w[5] = SFBLETools.intToBytes(timestamp)[3];
		buffer_w[6] = (byte) (buffer_w[0] + buffer_w[1] + buffer_w[2] + buffer_w[3] + buffer_w[4] + buffer_w[5]);
		writeCharacteristic.setValue(buffer_w);
		this.ble.SFBLE_WriteCharacteristic(this.writeCharacteristic);
	}

	private String formatTime(int timeStamp, String format) {
		// Removes the 8 hours added in currentTimestamp to get epoch seconds, then formats in the
		// JVM's default time zone.
		long lTimeStamp = timeStamp - 8 * 60 * 60L;
		Date date = new Date(lTimeStamp * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	private int currentTimestamp() {
		Date date = Calendar.getInstance().getTime();
		// Epoch seconds plus 8 hours: the scale case 0x02 compares against and formatTime
		// reverses.
		return (int) (date.getTime() / 1000) + 8 * 60 * 60;
	}

	/**
	 * Order ids count from 0 to 15 and wrap: an id below 15 must be followed by id+1, and 15 by 0.
	 * So 14,15,0,1 passes and 3,5 fails; ids above 15 are not checked, and an empty or one-element
	 * list passes.
	 */
	private boolean isSequenceContinuous(List<Integer> list) {
		boolean sequence_continuous = true;
		for (int i = 0; i < list.size() - 1; i++) {
			if (list.get(i) < 15) {
				if (list.get(i) + 1 == list.get(i + 1)) {
					sequence_continuous = true;
				} else {
					sequence_continuous = false;
					break;
				}
			} else if (list.get(i) == 15) {
				if (list.get(i + 1) == 0) {
					sequence_continuous = true;
				} else {
					sequence_continuous = false;
					break;
				}
			}
		}
		if (sequence_continuous) {
			Log.i("HW", "循环");
		} else {
			Log.i("HW", "不循环");
		}
		return sequence_continuous;
	}

	private boolean isChecksumValid(List<byte[]> list) {
		// Checks every packet's last byte against computeChecksum; an empty list passes.
		boolean checksum_valid = true;
		for (int j = 0; j < list.size(); j++) {
			if (((byte) computeChecksum(list.get(j))) == list.get(j)[list.get(j).length - 1]) {
				checksum_valid = true;
			} else {
				checksum_valid = false;
				break;
			}
		}
		if (checksum_valid) {
			Log.i("HW", "校验和正确");
		} else {
			Log.i("HW", "校验和不正确");
		}
		return checksum_valid;
	}

	private boolean isPacketCountValid(List<byte[]> list) {
		// The end packet's byte 2 must equal the number of packets before it, so 4 data packets
		// plus the end packet need byte 2 = 4. The list is never empty here, since the end packet
		// was just added.
		boolean isTrue = (list.get(list.size() - 1)[2] == list.size() - 1) ? true : false;
		if (isTrue) {
			Log.i("HW", "包总数正确");
		} else {
			Log.i("HW", "包总数不正确");
		}
		return isTrue;
	}

	/**
	 * Adds the signed bytes, all but the last; callers compare the result after a byte cast.
	 * E0+03+00 is -29, which casts to 0xE3.
	 */
	private int computeChecksum(final byte[] buffer) {
		int sum = 0;

		for (int i = 0; i < buffer.length - 1; i++) {
			sum += buffer[i];
		}

		return sum;
	}

	private void parseDataPacket(byte[] bytes) {
		// Type 1: bytes 2-5 give the base time, then one (steps, calories) pair per minute, with
		// the checksum last. Pair n = (i-6)/2 starts at baseTime + 60n.
		if (bytes[1] == 1) {
			// logo = 1，起始时间后为每分钟的步数与消耗
			this.baseTime = SFBLETools.byteArrayToInt(new byte[] { bytes[2], bytes[3], bytes[4], bytes[5] });
			for (int i = 6; i < bytes.length - 1; i += 2) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("kssj", formatTime(this.baseTime + ((i - 6) / 2) * 60, "yyyy-MM-dd HH:mm:ss"));
				data.put("jssj", formatTime(this.baseTime + ((i - 6) / 2 + 1) * 60, "yyyy-MM-dd HH:mm:ss"));
				data.put("sjbs", String.valueOf(bytes[i] & 0xFF));
				data.put("bxjl", String.valueOf((bytes[i] & 0xFF) * this.stride));
				data.put("hdzt", String.valueOf(getActivityState(bytes[i] & 0xFF, 1)));
				// The last pair may lack its calorie byte when only the checksum follows. In a
				// 20-byte packet, i = 18 has only the checksum at 19, so its rlxh is filled later
				// by byte 2 of a type-2 packet.
				if (i + 1 <= bytes.length - 2) {
					data.put("rlxh", String.valueOf((bytes[i + 1] & 0xFF) / 10.0));
				}
				this.records.add(data);
			}
		} else if (bytes[1] == 2) {
			// logo = 2，首字节为上一包最后一分钟的消耗
			for (int k = 2; k < bytes.length - 1; k += 2) {
				if (k == 2) {
					this.records.get(this.records.size() - 1).put("rlxh", String.valueOf((bytes[k] & 0xFF) / 10.0));
				} else {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("kssj", formatTime(this.baseTime + (((k - 2) / 2) + 6) * 60, "yyyy-MM-dd HH:mm:ss"));
					data.put("jssj", formatTime(this.baseTime + (((k - 2) / 2 + 1) + 6) * 60, "yyyy-MM-dd HH:mm:ss"));
					data.put("sjbs", String.valueOf(bytes[k - 1] & 0xFF));
					data.put("bxjl", String.valueOf((bytes[k - 1] & 0xFF) * this.stride));
					data.put("hdzt", String.valueOf(getActivityState(bytes[k - 1] & 0xFF, 1)));
					data.put("rlxh", String.valueOf((bytes[k] & 0xFF) / 10.0));
					this.records.add(data);
				}
			}
		}
	}

	private void buildSportInfos() {
		// Records are folded in order. A new SportInfo starts when none is open, or when the
		// record's start date is later than the open one's dtCLSJ date.
		for (int i = 0; i < this.records.size(); i++) {
			HashMap<String, String> data = this.records.get(i);

			if (this.currentSportInfo == null) {
				this.currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
				this.sportInfos.add(this.currentSportInfo);
			} else {
				Date dtCLSJ = parseDate(this.currentSportInfo.getDtCLSJ(), "yyyy-MM-dd");
				String time = data.get("kssj");
				// Only the date part is compared, so records from the same day share one object
				// whatever their times.
				time = time.substring(0, 10);
				Date dtKSSJ = parseDate(time, "yyyy-MM-dd");

				if (dtCLSJ.before(dtKSSJ)) {
					this.currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
					this.sportInfos.add(this.currentSportInfo);
				}
			}
			Log.i("HW", "开始:" + data.get("kssj") + ";结束:" + data.get("jssj") + ";步数:" + data.get("sjbs") + ";距离:"
					+ Math.round(Float.parseFloat(data.get("bxjl")) / 100) + ";状态:" + data.get("hdzt") + ";消耗:"
					+ data.get("rlxh"));

			// For example, 85 steps with stride 70 give bxjl 5950, and 5950/100 = 59.5 rounds to
			// 60.
			this.currentSportInfo.setiBXJL(this.currentSportInfo.getiBXJL()
					+ Math.round(Float.parseFloat(data.get("bxjl")) / 100));
			this.currentSportInfo.setiSJBS(this.currentSportInfo.getiSJBS() + Integer.valueOf(data.get("sjbs")));
			this.currentSportInfo.setDblBMR(this.bmr);
			this.currentSportInfo.setDblRLXH(this.currentSportInfo.getDblRLXH() + Double.valueOf(data.get("rlxh")));

			// The lists start as null, hence the empty-string fallback; every entry, the last
			// included, ends with a comma. Start and end are stored as minutes of the day.
			this.currentSportInfo.setAiKSSJ((this.currentSportInfo.getAiKSSJ() == null ? "" : this.currentSportInfo
					.getAiKSSJ()) + String.valueOf(parseMinuteOfDay(data.get("kssj"))) + ",");
			this.currentSportInfo.setAiJSSJ((this.currentSportInfo.getAiJSSJ() == null ? "" : this.currentSportInfo
					.getAiJSSJ()) + String.valueOf(parseMinuteOfDay(data.get("jssj"))) + ",");
			this.currentSportInfo.setAiSJBS((this.currentSportInfo.getAiSJBS() == null ? "" : this.currentSportInfo
					.getAiSJBS()) + data.get("sjbs") + ",");
			this.currentSportInfo.setAiBXJL((this.currentSportInfo.getAiBXJL() == null ? "" : this.currentSportInfo
					.getAiBXJL())
					+ String.valueOf(Math.round(Float.parseFloat(data.get("bxjl")) / 100)) + ",");
			this.currentSportInfo.setAiHDZT((this.currentSportInfo.getAiHDZT() == null ? "" : this.currentSportInfo
					.getAiHDZT()) + data.get("hdzt") + ",");
			this.currentSportInfo.setAdblRLXH((this.currentSportInfo.getAdblRLXH() == null ? "" : this.currentSportInfo
					.getAdblRLXH()) + data.get("rlxh") + ",");
			// Becomes the day key that the next record is compared against.
			this.currentSportInfo.setDtCLSJ(data.get("kssj").substring(0, 10));

			// Idle minutes add to iKXSJ and dblKXXH. LOW adds to iHDSJ and dblHDXH, and MED, HIGH
			// and SUPER_HIGH also add to iYXSJ.
			if (Integer.valueOf(data.get("hdzt")) == SPORT_STATE_IDLE) {
				this.currentSportInfo.setiKXSJ(this.currentSportInfo.getiKXSJ() + 1);
				this.currentSportInfo
						.setDblKXXH(this.currentSportInfo.getDblKXXH() + Double.valueOf(data.get("rlxh")));
			} else if (Integer.valueOf(data.get("hdzt")) == SPORT_STATE_LOW) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ() + 1);
				this.currentSportInfo
						.setDblHDXH(this.currentSportInfo.getDblHDXH() + Double.valueOf(data.get("rlxh")));
			} else if (Integer.valueOf(data.get("hdzt")) == SPORT_STATE_MED) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ() + 1);
				this.currentSportInfo.setiYXSJ(this.currentSportInfo.getiYXSJ() + 1);
				this.currentSportInfo
						.setDblHDXH(this.currentSportInfo.getDblHDXH() + Double.valueOf(data.get("rlxh")));
			} else if (Integer.valueOf(data.get("hdzt")) == SPORT_STATE_HIGH) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ() + 1);
				this.currentSportInfo.setiYXSJ(this.currentSportInfo.getiYXSJ() + 1);
				this.currentSportInfo
						.setDblHDXH(this.currentSportInfo.getDblHDXH() + Double.valueOf(data.get("rlxh")));
			} else if (Integer.valueOf(data.get("hdzt")) == SPORT_STATE_SUPER_HIGH) {
				this.currentSportInfo.setiHDSJ(this.currentSportInfo.getiHDSJ() + 1);
				this.currentSportInfo.setiYXSJ(this.currentSportInfo.getiYXSJ() + 1);
				this.currentSportInfo
						.setDblHDXH(this.currentSportInfo.getDblHDXH() + Double.valueOf(data.get("rlxh")));
			}

			this.sportInfos.set(this.sportInfos.size() - 1, this.currentSportInfo);
		}
	}

	private int parseMinuteOfDay(String time) {
		int minuteOfDay = 0;
		// For example, 08:30:00 gives 8*60+30 = 510. Parsing and reading both use the default time
		// zone, so the clock fields come back as written.
		Date date = parseDate(time, "yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		return minuteOfDay;
	}

	private Date parseDate(String date_str, String format) {
		Date date = null;
		try {
			// Returns null when the string does not match the format, after printing the stack
			// trace.
			date = new SimpleDateFormat(format).parse(date_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获取当前活动状态
	 * 
	 * @param num
	 *            步数
	 * @param fliter
	 *            单位时间
	 * @return 活动状态代码
	 */
	private int getActivityState(int num, int fliter) {
		int state = 0;

		// Both callers pass 1 as fliter, so step is the minute's count.
		Float step = (float) num / fliter;

		// Uses the device-reported sex, and each bound is an exclusive upper limit. 95 steps is
		// LOW for sex 1 (10 ≤ 95 < 100) but MED for sex 2 (90 ≤ 95 < 110).
		if (this.sex == 1) {
			if (step < CONST_MALE_IDLE_UPPER) {
				state = SPORT_STATE_IDLE;
			} else if (step < CONST_MALE_LOW_UPPER) {
				state = SPORT_STATE_LOW;
			} else if (step < CONST_MALE_MED_UPPER) {
				state = SPORT_STATE_MED;
			} else if (step < CONST_MALE_HIGH_UPPER) {
				state = SPORT_STATE_HIGH;
			} else {
				state = SPORT_STATE_SUPER_HIGH;
			}
		} else if (this.sex == 2) {
			if (step < CONST_FEMALE_IDLE_UPPER) {
				state = SPORT_STATE_IDLE;
			} else if (step < CONST_FEMALE_LOW_UPPER) {
				state = SPORT_STATE_LOW;
			} else if (step < CONST_FEMALE_MED_UPPER) {
				state = SPORT_STATE_MED;
			} else if (step < CONST_FEMALE_HIGH_UPPER) {
				state = SPORT_STATE_HIGH;
			} else {
				state = SPORT_STATE_SUPER_HIGH;
			}
		} else {
			// Any other sex, including 0 before the profile packet arrives, maps to IDLE.
			state = SPORT_STATE_IDLE;
		}

		return state;
	}

	/**
	 * 计算基础代谢
	 * 
	 * @param iSex
	 *            性别
	 * @param height
	 *            身高
	 * @param weight
	 *            体重
	 * @param iAge
	 *            年龄
	 * @return 基础代谢
	 */
	private static float calculateBmr(int iSex, float height, float weight, int iAge) {
		// Harris-Benedict coefficients for sex 1 and sex 2. With sex 1, height 175, weight 70 and
		// age 30: 959 + 875 - 204 + 66 = 1696. Any other sex gives 0.
		if (iSex == 1) {
			return weight * 13.7f + height * 5.0f - iAge * 6.8f + 66.0f;
		} else if (iSex == 2) {
			return weight * 9.6f + height * 1.8f - iAge * 4.7f + 655.0f;
		} else {
			return 0;
		}
	}
}
