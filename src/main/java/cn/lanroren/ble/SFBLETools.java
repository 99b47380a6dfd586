/*
 * Defines the result and event codes that SFBLE returns or posts, plus helpers that turn bytes
 * into hex or binary text and convert between byte arrays and ints.
 */
package cn.lanroren.ble;

/**
 * 	蓝牙常用的方法封装
 */

public class SFBLETools {
	
	
	//*************************
	//BT START
	//*************************
	/**	
	 * 	OK
	 */
	public  final static  int SFBLE_OK = 0;
	
	/**
	 * 	Bluetooth not supported
	 */
	
	public final static int SFBLE_NOT_SUPPORTED = 1;
	/**
	 * 	Bluetooth not enabled
	 */
	public final static int SFBLE_NOT_ENABLED = 2;
	
	/**
	 * Of the scan codes, SFBLE_SCAN_TIMEOUT and SFBLE_FINDDEVICE arrive as Message.what on the
	 * handler, while SFBLE_NOT_FINDDEVICE and SFBLE_SCANNING are return values of the scan
	 * methods.
	 */
	public final static int SFBLE_SCAN_START = 11;
	
	public final static int SFBLE_SCAN_STOP = 12;
	
	public final static int SFBLE_SCAN_TIMEOUT = 13;
	/**
	 * 	find the device
	 */
	public final static int SFBLE_FINDDEVICE = 14;
	
	public final static int SFBLE_NOT_FINDDEVICE = 15;
	
	public final static int SFBLE_SCANNING = 16;
	
	/**
	 * GATT has been connected
	 */
	public final static int SFBLE_GATT_CONNECTED = 21;
	/**
	 * GATT has been disconnected
	 */
	public final static int SFBLE_GATT_DISCONNECTED = 22;
	/**
	 * GATT specification discovered
	 */
	public final static int SFBLE_GATT_SERVICES_DISCOVERED = 23;
	/**
	 * Data is available
	 */
	public final static int SFBLE_DATA_AVAILABLE = 24;
	
	public final static int SFBLE_COMMAND_WRITE = 25;
	

	
	
	//*************************
	//BT END
	//*************************
	
	/**
	 * Convert byte[] to hex string.
	 * @param b byte[] data
	 * @return hex string
	 */
	
	public static String getHexString(byte[] b){
		// Each byte becomes two lower-case hex digits, so {0x0A, (byte) 0xFF} gives "0aff"; an
		// empty array gives "".
		String result = "";
		for(int i = 0; i < b.length; i++){
			String hex = Integer.toHexString(b[i] & 0xFF);
			if(hex.length() == 1){
				hex = '0' + hex;
		    }
			result += hex;
		}
		return result;
	}

	
	/**
	 * Reads big-endian and only the last four bytes count, since earlier ones would shift by 32 or
	 * more: {0x01, 0x02} gives 258, and a fifth leading byte is ignored.
	 */
	public static int byteArrayToInt(byte[] b){  
	    int s = 0;  
	    for (int i = 0; i < b.length; i++) {   
	        int shift = (b.length - 1 - i) * 8;  
	        if (shift < 32) s += (b[i] & 0xFF) << shift;   
	    }  
	    return s;  
	}
	
	/**
	 * Inverse for four bytes, most significant first: 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] intToBytes( int n ){   
        byte[] b = new byte[4];    
        for(int i = 0;i < b.length;i++) {  
            b[i] = (byte) (n >>> ( 24 - i * 8));  
        }  
        return b;  
    }  

	
	/**
	 * Pads to eight digits, so 5 gives "00000101"; longer results such as 256 or a sign-extended
	 * negative byte (32 digits) are returned unpadded.
	 */
	public static String getBitFromByte(int bite) { 
       String byteString = Integer.toBinaryString(bite); 
       if(byteString.length()>8)
    	   return byteString;
       for(int i=byteString.length();i<8;i++){
    	   byteString = "0" +byteString;
       }
       return byteString; 
	  }
	
	
	public static int  getHightForByte(byte c){
		// Masking before the shift keeps the result in 0..15 with no sign extension: (byte) 0xA5
		// gives 10 here and 5 from getLowForByte.
		int hi = (c & 0xF0) >> 4;
		return hi;
	}
	
	public static int getLowForByte(byte c){
		int lo = c & 0x0F;
		return lo;
	}
	 
}
