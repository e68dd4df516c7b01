/*
 * Tests Printer sessions over StubPrinter, whose shadow classes Robolectric uses for the Bluetooth
 * and USB devices. Each test opens a Printer on a stub and reads back what the stub received. This
 * checks the handshake bytes, the FS r request that follows each send, and the state moving from
 * Connected to Disconnected to Closed. Status changes are pushed through the stub and then polled
 * for up to three seconds, because the Printer sees them asynchronously and reports them to a
 * listener. Failures are checked by ErrorCode through assertCode, which closes any Printer that
 * opens when it should not.
 */
package app.printer;

import app.printer.spec.PrinterSpecification;
import app.printer.stub.StubPrinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static app.printer.TestBytes.contains;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubPrinter.Device.class, StubPrinter.Manager.class})
public class PrinterSessionTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	// Every test uses the first specification that getAll returns; the status bit constants given
	// to the stub come from the same class.
	private static final PrinterSpecification SPEC = PrinterSpecification.getAll().get(0);

	@Test
	public void bluetoothSessionHandshakesSendsAndCloses() throws Exception {
		StubPrinter stub = StubPrinter.bluetooth(ADDRESS);
		// The constructor connects and handshakes before it returns, so the stub already holds the
		// handshake bytes on the next line. Bluetooth needs no context, so null is passed.
		Printer printer = new Printer(SPEC, ConnectionType.BluetoothClassic, ADDRESS, new byte[] {0x1D, 0x45, 0x02}, null);
		byte[] init = stub.received();
		// connection payload, ESC @, the caller's bytes, then FS r 0x81 and FS r 0x80
		assertTrue(contains(init, 0x1B, 0x40, 0x1D, 0x61, 0x07, 0x1B, 0x40, 0x1D, 0x45, 0x02, 0x1C, 0x72, 0x81));
		assertTrue(contains(init, 0, 0x1C, 0x72, 0x80));
		assertEquals(ConnectionState.Connected, printer.getState());

		stub.clearReceived();
		printer.send("Hello\n".getBytes());
		// The FS r after the data ends with the sequence byte; the first send after the handshake
		// uses 0x90.
		assertTrue(contains(stub.received(), 'H', 'e', 'l', 'l', 'o', '\n', 0x1C, 0x72, 0x90));
		assertTrue(printer.getStatus().isReady());

		final List<PrinterStatus> seen = new ArrayList<>();
		printer.setListener(new PrinterListener() {
			@Override public void onStatus(PrinterStatus status) { synchronized (seen) { seen.add(status); } }
			@Override public void onDisconnect() { synchronized (seen) { seen.add(null); } }
		});
		// setStatus raises the cover-open bit along with READY. The loop checks every 20 ms for up
		// to 3 s because the Printer only sees the change later.
		stub.setStatus(PrinterSpecification.COVER_OPEN, PrinterSpecification.READY);
		long end = System.currentTimeMillis() + 3000;
		while (!printer.getStatus().isCoverOpen() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(printer.getStatus().isCoverOpen());
		// The listener adds to seen under its lock from the thread that reports status, so reading
		// it here takes the same lock.
		synchronized (seen) {
			assertTrue(seen.get(seen.size() - 1).isCoverOpen());
		}
		// While the status shows the cover open, send is refused with PrinterError.
		try {
			printer.send(new byte[] {1});
			fail();
		} catch (PrinterException e) {
			assertEquals(ErrorCode.PrinterError, e.getCode());
		}

		// After switchOff, onDisconnect adds null to seen, which is what the loop waits for; the
		// state must then be Disconnected.
		stub.switchOff();
		end = System.currentTimeMillis() + 3000;
		while (!seen.contains(null) && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(seen.contains(null));
		assertEquals(ConnectionState.Disconnected, printer.getState());
		// close still moves a disconnected Printer on to Closed.
		printer.close();
		assertEquals(ConnectionState.Closed, printer.getState());
	}

	@Test
	public void usbSessionHandshakesAndSends() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StubPrinter stub = StubPrinter.usb(context, "/dev/bus/usb/001/002");
		// The USB form takes the connection payload as a List of bytes and needs a Context, unlike
		// the Bluetooth form.
		Printer printer = new Printer(SPEC, ConnectionType.Usb, "/dev/bus/usb/001/002", Arrays.asList((byte) 0x1B, (byte) 0x21, (byte) 0), context);
		assertTrue(contains(stub.received(), 0x1B, 0x40, 0x1B, 0x21, 0, 0x1C, 0x72, 0x81));
		printer.send(Arrays.asList((byte) 'A', (byte) '\n'));
		assertTrue(contains(stub.received(), 'A', '\n', 0x1C, 0x72, 0x90));
		// The first send above used 0x90, so i = 1 gives 0x91 and i = 14 gives 0x9E. At i = 15, 15
		// % 15 = 0 gives 0x90, and i = 16 gives 0x91.
		for (int i = 1; i <= 16; i++) {	// 0x90 to 0x9E, then round again with no repeat
			stub.clearReceived();
			printer.send(new byte[] {'A'});
			assertTrue(contains(stub.received(), 'A', 0x1C, 0x72, 0x90 + i % 15));
		}
		printer.close();
		assertEquals(ConnectionState.Closed, printer.getState());
	}
	@Test
	public void connectionErrorsAreReported() throws Exception {
		StubPrinter.bluetooth(ADDRESS);
		// A malformed address gives NotFoundDevice; a well-formed address with no stub behind it
		// gives FailedConnectingPrinter.
		assertCode(ErrorCode.NotFoundDevice, () -> new Printer(SPEC, ConnectionType.BluetoothClassic, "not an address", new byte[0], null));
		assertCode(ErrorCode.FailedConnectingPrinter, () -> new Printer(SPEC, ConnectionType.BluetoothClassic, "00:11:22:33:44:99", new byte[0], null));
		assertCode(ErrorCode.NotFoundDevice, () -> new Printer(SPEC, ConnectionType.Usb, "/dev/none", new byte[0], RuntimeEnvironment.getApplication()));
		// With the default adapter disabled, even the stubbed address fails with
		// NoPermissionOrNotSupported.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertCode(ErrorCode.NoPermissionOrNotSupported, () -> new Printer(SPEC, ConnectionType.BluetoothClassic, ADDRESS, new byte[0], null));
	}

	@Test
	public void silentPrinterTimesOutAndErrorStatusRefusesTheHandshake() throws Exception {
		StubPrinter stub = StubPrinter.bluetooth(ADDRESS);
		stub.setSilent(true);
		// The sixth argument limits the wait for the handshake reply, so a silent stub fails with
		// Timeout instead of hanging.
		assertCode(ErrorCode.Timeout, () -> new Printer(SPEC, ConnectionType.BluetoothClassic, ADDRESS, new byte[0], null, 300));
		stub.setSilent(false);
		stub.setStatus(PrinterSpecification.PAPER_OUT, PrinterSpecification.READY);
		// A paper-out status during the handshake fails it with PrinterError, and the exception
		// carries that status.
		PrinterException e = assertCode(ErrorCode.PrinterError, () -> new Printer(SPEC, ConnectionType.BluetoothClassic, ADDRESS, new byte[0], null, 3000));
		assertTrue(e.getStatus().isPaperEmpty());
	}

	@Test
	public void eachStatusFlagComesFromItsOwnBit() throws Exception {
		// Byte 1 of the four-byte status holds these eight flags, one per bit from bit 0; byte 2
		// holds the four flags tested next.
		String[] flags = {"CoverOpen", "PaperEmpty", "HeadError", "RibbonError", "Busy", "CutterError", "LowVoltage", "Overheat"};
		for (int bit = 0; bit < 8; bit++) {
			// With one bit set at a time, only that bit's flag may read true; each getter is found
			// by reflection from "is" plus the flag name.
			PrinterStatus status = new PrinterStatus(new byte[] {0, (byte) (1 << bit), 0, 1}, SPEC);
			for (int other = 0; other < 8; other++) {
				assertEquals(flags[other], bit == other, PrinterStatus.class.getMethod("is" + flags[other]).invoke(status));
			}
		}
		String[] flags2 = {"PaperJam", "LabelEnd", "Printing", "Ready"};
		for (int bit = 0; bit < 4; bit++) {
			PrinterStatus status = new PrinterStatus(new byte[] {0, 0, (byte) (1 << bit), 1}, SPEC);
			for (int other = 0; other < 4; other++) {
				assertEquals(flags2[other], bit == other, PrinterStatus.class.getMethod("is" + flags2[other]).invoke(status));
			}
		}
		// Byte 0 is the status code, read as a signed byte and widened, so 0x90 comes back as
		// -112.
		assertEquals((short) (byte) 0x90, new PrinterStatus(new byte[] {(byte) 0x90, 0, 0, 1}, SPEC).getStatusCode());
	}

	private interface Open {
		Printer open() throws Exception;
	}

	// A Printer that opens is closed before fail, so a wrong success leaves no open connection.
	// The caught PrinterException is returned for further checks.
	private static PrinterException assertCode(ErrorCode code, Open open) throws Exception {
		try {
			open.open().close();
			fail("opened");
			return null;
		} catch (PrinterException e) {
			assertEquals(code, e.getCode());
			return e;
		}
	}
}
