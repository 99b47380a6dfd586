package wxga.lanroren.cn.base;

/**
 * The organisation's serial (sent as sOrgSN) and the salt of the login hash
 * SHA(authcode + YZSN + SHA(password)). The service holds the same values.
 */
public class Authorize {
	public static final String FWSN = "WXGA0001";
	public static final String YZSN = "5D2C8E1FA7B3";
}
