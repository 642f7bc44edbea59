package com.ellevio.lib.dev.barcode.protocol;

import com.garrobex.mobilegrid.HostRunner;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(HostRunner.class)
@Config(application = Application.class)
public class ProtocolIT5X80Test {

	private final BlockingQueue<String> scans = new LinkedBlockingQueue<>();

	/** Replies end at ACK '.' or NAK '.', scans at CR LF. */
	private ProtocolIT5X80 start(ScannerPeer peer) {
		ProtocolIT5X80 protocol = new ProtocolIT5X80(peer.hostIn, peer.hostOut, "ISO-8859-1",
				"\u0006.", "\u0015.", "\r\n", (type, barcode) -> scans.add(type + " " + barcode));
		protocol.start();
		return protocol;
	}

	@Test(timeout = 10000)
	public void handsAScanToTheListener() throws Exception {
		ScannerPeer peer = new ScannerPeer();
		ProtocolIT5X80 protocol = start(peer);

		peer.answerNext("Qhello\r\n");
		protocol.startScan("T");
		assertEquals("QrCode hello", scans.poll(5, TimeUnit.SECONDS));
	}

	@Test(timeout = 10000)
	public void replyIsTheTextBeforeItsLastDot() throws Exception {
		ScannerPeer peer = new ScannerPeer();
		ProtocolIT5X80 protocol = start(peer);

		peer.answerNext("v1.2\u0006.");
		assertEquals("v1.2\u0006", protocol.sendCommand("REV?", 0));
	}

	@Test(timeout = 10000)
	public void scansKeepEveryCharacterAndLeaveNothingBehind() throws Exception {
		ScannerPeer peer = new ScannerPeer();
		ProtocolIT5X80 protocol = start(peer);

		peer.answerNext("Qhello\r\n");
		protocol.startScan("T");
		assertEquals("QrCode hello", scans.poll(5, TimeUnit.SECONDS));
		peer.answerNext("Cworld\r\n");
		protocol.startScan("T");
		assertEquals("Code128 world", scans.poll(5, TimeUnit.SECONDS));
		// more data after the terminator: the scan still keeps its last character
		peer.answerNext("Eab\r\nX");
		protocol.startScan("T");
		assertEquals("EanUpc ab", scans.poll(5, TimeUnit.SECONDS));
		// the next scan is decoded alone, not with the text left behind
		peer.answerNext("Cnext\r\n");
		protocol.startScan("T");
		assertEquals("Code128 next", scans.poll(5, TimeUnit.SECONDS));
	}

	@Test(timeout = 10000)
	public void anEmptyScanLeavesTheReceiverRunning() throws Exception {
		ScannerPeer peer = new ScannerPeer();
		ProtocolIT5X80 protocol = start(peer);

		peer.answerNext("\r\n");
		protocol.startScan("T");
		Thread.sleep(300);
		peer.answerNext("Qhello\r\n");
		protocol.startScan("T");
		assertEquals("QrCode hello", scans.poll(5, TimeUnit.SECONDS));
	}
}
