package com.ellevio.lib.dev.rfid.module;

import com.garrobex.mobilegrid.HostRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Log;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.module.event.IModuleEventListener;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
@Config(application = Application.class)
public class ModuleATX00S1Test {

	@Test
	public void initReadsSerialModelPowerRangeAndRegisters() throws Exception {
		ShadowLog.setLoggable(GlobalData.LOG_TAG, Log.VERBOSE);
		ReaderPeer peer = new ReaderPeer("ATM500S-1 0042");
		peer.registers[MacRegister.MAC_VER.ordinal()] = 0x01020300;
		peer.registers[MacRegister.HST_ANT_DESC_RFPOWER.ordinal()] = 300;
		peer.registers[MacRegister.HST_INV_ALG_PARM_2.ordinal()] = 5;

		new ModuleATX00S1(peer).init();

		List<String> log = ShadowLog.getLogsForTag("ModuleATX00S1").stream().map(item -> item.msg).collect(Collectors.toList());
		assertTrue(log.toString(), log.contains("INFO. getModuleInfo() - Serial No : [ATM500S-1 0042]"));
		assertTrue(log.toString(), log.contains("INFO. getModuleInfo() - Version : [AT500S-1 v1.2.3]"));
		// 300 read, held to the AT500S-1's range of 100 to 260
		assertTrue(log.toString(), log.contains("INFO. getAntennaInfo() - Power Level : [260]"));
		assertTrue(log.toString(), log.contains("INFO. getInventoryInfo() - Inventory Algorithm 2 : [5] [0x00000005]"));
	}

	@Test
	public void initGivesUpAfterSixEmptySerialNumbers() throws Exception {
		ReaderPeer peer = new ReaderPeer("");
		try {
			new ModuleATX00S1(peer).init();
			fail("init without a serial number");
		} catch (ATRfidReaderException e) {
			assertEquals(ResultCode.InvalidResponse.toString(), e.getMessage());
		}
		assertEquals(6, peer.serialRequests);
	}

	@Test
	public void inventoryReportsEachTagToTheListener() throws Exception {
		ReaderPeer peer = new ReaderPeer("IDRO900MI 7");
		peer.tags.add("3000E2001234");
		peer.tags.add("3000E2005678");
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		ModuleATX00S1 module = new ModuleATX00S1(peer);
		module.setEventListener(new IModuleEventListener() {

			@Override
			public void onStateChanged(ActionState state) {
				events.add(state.toString());
			}

			@Override
			public void onReadTag(String epc, short offset, byte status) {
				events.add(epc + " " + offset + " " + status);
			}

			@Override
			public void onAccessResult(ResultCode code, ActionState action, String epc, String data, short offset, byte status) {
			}
		});
		module.init();

		module.startInventory();

		for (String expected : new String[] { "Inventory6cSingle", "3000E2001234 258 1", "3000E2005678 258 1", "Stop" }) {
			assertEquals(expected, events.poll(5, TimeUnit.SECONDS));
		}
	}
}
