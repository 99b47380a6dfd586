/*
 * Drives the shared LSWifiConfig singleton against a fake scale listening on a loopback UDP
 * socket. setUp hands the socket's host and free port to LSWifiConfig through the
 * lswificonfig.host and lswificonfig.port system properties. The scale thread reads one datagram
 * laid out as a length byte, the SSID, a length byte and the password, and answers with one byte.
 * The delegate set in setUp puts each callback code in a queue that the tests poll with a timeout.
 * tearDown stops the configuration and closes the socket, which ends a scale thread still blocked
 * in receive.
 */
package com.calrovia.wificonfig;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LSWifiConfigTest {

	/**
	 * A scale waiting to be set up on the network "WXGA-Office" (password "s3cret-pass"): it reads
	 * the SSID and password the phone sends and answers 0 when they are its network's, 1 when not.
	 */
	public static class Scale extends Thread {
		public final DatagramSocket socket;
		volatile String heard;

		public Scale() throws Exception {
			// Port 0 lets the system pick a free port, which setUp reads back for the port
			// property.
			socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				DatagramPacket p = new DatagramPacket(new byte[600], 600);
				socket.receive(p);
				byte[] b = p.getData();
				// Each length is one byte, masked so that 128..255 do not turn negative. For the
				// 11-byte SSID "WXGA-Office", the password length sits at index 12 and the
				// password text starts at index 13.
				int ssidLength = b[0] & 0xFF;
				String ssid = new String(b, 1, ssidLength, StandardCharsets.UTF_8);
				String password = new String(b, 2 + ssidLength, b[1 + ssidLength] & 0xFF, StandardCharsets.UTF_8);
				heard = ssid;
				byte joined = (byte) ("WXGA-Office".equals(ssid) && "s3cret-pass".equals(password) ? 0 : 1);
				// The answer goes back to the sender's address, taken from the received packet.
				socket.send(new DatagramPacket(new byte[] { joined }, 1, p.getSocketAddress()));
			} catch (Exception e) {
				// the socket was closed
			}
		}
	}

	/**
	 * Filled on whatever thread calls the delegate; polling with a timeout lets a test wait for
	 * the callback without hanging.
	 */
	final BlockingQueue<LSWifiConfigCode> results = new LinkedBlockingQueue<LSWifiConfigCode>();
	Scale scale;

	@BeforeClass
	public static void loadLibrary() {
		// as the Wi-Fi screens do before they use LSWifiConfig
		System.loadLibrary("LSWifiConfig");
	}

	@Before
	public void setUp() throws Exception {
		scale = new Scale();
		// the setting that points the set-up datagrams at this machine, where the scale listens
		System.setProperty("lswificonfig.host", "127.0.0.1");
		System.setProperty("lswificonfig.port", String.valueOf(scale.socket.getLocalPort()));
		LSWifiConfig.shared().setDelegate(new LSWifiConfigDelegate() {
			@Override
			public void wifiConfigCallBack(LSWifiConfig config, LSWifiConfigCode code) {
				results.add(code);
			}
		});
	}

	@After
	public void tearDown() {
		// The singleton outlives each test, so it is stopped here before the next setUp installs a
		// new delegate.
		LSWifiConfig.shared().stopConfig();
		scale.socket.close();
	}

	@Test
	public void theScaleJoinsTheNetworkItIsGiven() throws Exception {
		scale.start();
		LSWifiConfig.shared().startConfig("WXGA-Office", "s3cret-pass");

		assertEquals(LSWifiConfigCode.Success, results.poll(10, TimeUnit.SECONDS));
		assertEquals("WXGA-Office", scale.heard);
	}

	@Test
	public void aWrongPasswordIsAnError() throws Exception {
		scale.start();
		LSWifiConfig.shared().startConfig("WXGA-Office", "wrong");

		assertEquals(LSWifiConfigCode.Error, results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void noScaleAnsweringWithinTheTimeoutIsATimeOut() throws Exception {
		// The singleton's timeout is saved and restored in finally so that later tests keep their
		// value. No scale thread is started here, so nothing answers.
		int timeout = LSWifiConfig.shared().getTimeout();
		LSWifiConfig.shared().setTimeout(1);
		try {
			long start = System.nanoTime();
			LSWifiConfig.shared().startConfig("WXGA-Office", "s3cret-pass");

			assertEquals(LSWifiConfigCode.TimeOut, results.poll(10, TimeUnit.SECONDS));
			long took = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
			// The TimeOut must come no sooner than 900 ms, leaving slack below the one-second
			// timeout, and well before 5 s. The message carries the measured time.
			assertEquals("took " + took + " ms", true, took >= 900 && took < 5000);
		} finally {
			LSWifiConfig.shared().setTimeout(timeout);
		}
	}
}
