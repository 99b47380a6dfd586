package com.calrovia.ble.push.message;

/**
 * Holds only the anti-lost switch, which is false until set.
 */
public class AntilostMessage {

	private boolean enabled;

	/**
	 * @param enabled
	 *            the enable to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * toString
	 * 
	 */
	public String toString() {
		return "AntilostMessage [enable=" + enabled + "]";
	}

}
