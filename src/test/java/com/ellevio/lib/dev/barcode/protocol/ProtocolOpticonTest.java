package com.ellevio.lib.dev.barcode.protocol;

import com.garrobex.mobilegrid.HostRunner;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ellevio.lib.dev.barcode.opticon.OpticonCommand;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(HostRunner.class)
@Config(application = Application.class)
public class ProtocolOpticonTest {

	private final BlockingQueue<String> scans = new LinkedBlockingQueue<>();

	private ProtocolOpticon start(ScannerPeer peer) {
		ProtocolOpticon protocol = new ProtocolOpticon(peer.hostIn, peer.hostOut, "ISO-8859-1",
				(type, code, barcode) -> scans.add(type + " " + code + " " + barcode));
		protocol.start();
		return protocol;
	}

	@Test(timeout = 10000)
	public void handsEachScanToTheListener() throws Exception {
		ScannerPeer peer = new ScannerPeer();
		start(peer);

		// STX, 6 length digits, data, type byte, closing byte; the second scan comes in two reads
		peer.send("\u0002000005helloE\u0003\u000200000");
		assertEquals("EanUpc x hello", scans.poll(5, TimeUnit.SECONDS));
		peer.send("212C\u0003");
		assertEquals("Code128 x 12", scans.poll(5, TimeUnit.SECONDS));
	}

	@Test(timeout = 10000)
	public void repliesEndTheWaitingCommand() throws Exception {
		ScannerPeer peer = new ScannerPeer();
		ProtocolOpticon protocol = start(peer);

		// a parameter request ends on the ACK after its text
		peer.answerNext("ABC\r\u0006");
		assertEquals("ABC", protocol.requestParam("\u001bZ1\r", 0));
		peer.answerNext("\u0015");
		assertEquals(OpticonCommand.RECV_NAK, protocol.sendCommand("\u001bC0\r", 0));
	}
}
