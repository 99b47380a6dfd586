package cn.lanroren.base.enums;

/**
 * Error codes that the base library reports to ISFDataListener.onFailure for faults on this side
 * of the service (the service's own codes are positive).
 */
public enum ErrorCode {
	OFF_NET(-1), ERROR_NET(-2), ERROR_HANDSHAKE(-3), ERROR_EMPTY(-4), ERROR_FORMAT(-5),
	ERROR_JOIN_QUEUE(-6), ERRPR_NOT_DATA(-7);

	private final int value;

	ErrorCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
