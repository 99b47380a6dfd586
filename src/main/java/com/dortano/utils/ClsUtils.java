package com.dortano.utils;

import cn.lanroren.bluetooth.BluetoothUtils;

/**
 * The pairing helpers (setPin, createBond, removeBond) are those of BluetoothUtils.
 */
public class ClsUtils extends BluetoothUtils {
}
