/*
 * Tests PosPrinter end to end over a Bluetooth StubPrinter under Robolectric. Before each test the
 * printer is opened, claimed and enabled, in that order, and the bytes received so far are
 * cleared. Most tests then check the bytes that text, barcodes, bitmaps, cuts, feeds and directIO
 * calls produce. Others raise status bits on the stub and wait up to five seconds for the matching
 * events, health text and error codes, because these arrive asynchronously. Refused calls are
 * checked by their PosException code, from 101 to 114.
 */
package com.garvevel.ftp2166000r0.ftppos;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.printer.ConnectionType;
import app.printer.spec.PrinterSpecification;
import app.printer.stub.StubPrinter;

import com.garvevel.ftp2166000r0.ftppos.events.DirectIOEvent;
import com.garvevel.ftp2166000r0.ftppos.events.ErrorEvent;
import com.garvevel.ftp2166000r0.ftppos.events.OutputCompleteEvent;
import com.garvevel.ftp2166000r0.ftppos.events.StatusUpdateEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static app.printer.TestBytes.contains;
import static com.garvevel.ftp2166000r0.ftppos.PosPrinterConst.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubPrinter.Device.class, StubPrinter.Manager.class})
public class PosPrinterTest {
    private static final String ADDRESS = "00:11:22:33:44:66";
    private StubPrinter stub;
    private PosPrinter printer;

    // Also used by the state test. It asks for the 576-dot width at 203 dpi, with quality from
    // createWithEnergy(3, DEFAULT_ENERGY); the same model with the 384-dot width is refused with
    // 106.
    static PrinterConfiguration configuration() throws PosException {
        return new PrinterConfiguration(PrinterModel.Ftp_639Usl100, ConnectionType.BluetoothClassic, ADDRESS,
                PrintingWidth.Width576, PrintingResolution.Resolution203, PrintingQuality.createWithEnergy(3, PrintingQuality.DEFAULT_ENERGY));
    }

    @Before
    public void open() throws Exception {
        stub = StubPrinter.bluetooth(ADDRESS);
        printer = new PosPrinter(RuntimeEnvironment.getApplication());
        printer.open(configuration());
        printer.claim();
        printer.setDeviceEnabled(true);
        // Clearing drops the handshake bytes, so each test sees only what it sends itself.
        stub.clearReceived();
    }

    @After
    public void close() throws Exception {
        printer.close();
    }

    // Checks every 20 ms for up to five seconds, then asserts once more, so a timeout fails on the
    // condition's last value.
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(condition.call());
    }

    @Test
    public void printsTextWithEscapeSequences() throws Exception {
        // Async mode is not set here, so the bytes are in the stub once printNormal returns. ESC |
        // bC turns bold on and ESC | N goes back to normal.
        printer.printNormal(PTR_S_RECEIPT, "\u001b|bCBold\u001b|NLine\n");
        byte[] sent = stub.received();
        assertTrue(contains(sent, 0x1b, 0x45, 0x01));          // ESC|bC
        assertTrue(contains(sent, 'B', 'o', 'l', 'd'));
        assertTrue(contains(sent, 'L', 'i', 'n', 'e', '\n'));
        stub.clearReceived();
        printer.printImmediate(PTR_S_RECEIPT, "Now\n");
        assertTrue(contains(stub.received(), 'N', 'o', 'w', '\n'));
        // Logo location 1 holds text; an ESC | tL sequence in later output prints it.
        printer.setLogo(1, "Top\n");
        printer.printNormal(PTR_S_RECEIPT, "\u001b|tL");
        assertTrue(contains(stub.received(), 'T', 'o', 'p'));
        stub.clearReceived();
        // validateData sends nothing. A supported sequence passes silently, while the italic
        // sequence ESC | iC is refused with 111.
        printer.validateData(PTR_S_RECEIPT, "\u001b|bCbold");
        assertEquals(0, stub.received().length);
        assertError(111, () -> printer.validateData(PTR_S_RECEIPT, "\u001b|iCitalic"));
        // TIS-620: a closing vowel mark is kept
        assertArrayEquals(new byte[] {(byte) 0xA1, (byte) 0xD1},
                com.garvevel.ftp2166000r0.ftppos.internal.BaseTextMethod.convertNormalTextToBinaryWithCharacterSet("\u0E01\u0E31", 126));
    }

    @Test
    public void printsBarcodeStraightAndRotated() throws Exception {
        // EAN-13 goes out as GS k 67 with a length byte of 13, followed by the digits.
        printer.printBarCode(PTR_S_RECEIPT, "4901234567894", PTR_BCS_EAN13, 80, 300, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
        assertTrue(contains(stub.received(), 0x1d, 0x6b, 67, 13, '4', '9', '0', '1'));
        stub.clearReceived();
        printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_RIGHT90 | PTR_RP_BARCODE);
        printer.printBarCode(PTR_S_RECEIPT, "Hello", PTR_BCS_QRCODE, 200, 200, 0, PTR_BC_TEXT_NONE);
        byte[] sent = stub.received();
        assertTrue(contains(sent, 0x1b, 0x4c, 0x1b, 0x54, 0x03));   // page mode, turned right
        // pL 8 counts cn 49, fn 80 and m 48 plus the five data bytes: 3 + 5 = 8.
        assertTrue(contains(sent, 0x1d, 0x28, 0x6b, 8, 0, 49, 80, 48, 'H', 'e', 'l', 'l', 'o'));
    }

    @Test
    public void printsAndStoresBitmaps() throws Exception {
        // A 64 by 16 all-black bitmap is printed once from memory and once from a PNG file; both
        // must give the same first raster row.
        Bitmap bitmap = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        File file = File.createTempFile("bitmap", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printer.printBitmap(PTR_S_RECEIPT, bitmap, 64, PTR_BM_LEFT);
        assertBlackThenWhite(stub.received());
        stub.clearReceived();
        printer.printBitmap(PTR_S_RECEIPT, file.getPath(), 64, PTR_BM_LEFT);
        assertBlackThenWhite(stub.received());
        stub.clearReceived();
        printer.setBitmap(1, PTR_S_RECEIPT, bitmap, 64, PTR_BM_LEFT);
        // The bitmap is stored as number 1 with GS &. The 72 equals the 72 bytes (576 / 8) of a
        // full raster row checked below.
        assertTrue(contains(stub.received(), 0x1d, 0x26, 1, 72, 16, 0));
        printer.directIO(13, new int[] {1}, new int[] {128});      // black boundary halftone
        int[] mode = new int[1];
        int[] threshold = new int[1];
        // directIO 14 reads back the mode and threshold that directIO 13 set.
        printer.directIO(14, mode, threshold);
        assertEquals(1, mode[0]);
        assertEquals(128, threshold[0]);
        stub.clearReceived();
        // ESC | 1B in text prints stored bitmap 1, sent as GS ' 1.
        printer.printNormal(PTR_S_RECEIPT, "\u001b|1B");
        assertTrue(contains(stub.received(), 0x1d, 0x27, 1, 0, 10));
    }

    /** The first raster row: the 64 black dots print, the rest of the 576-dot line stays white. */
    private static void assertBlackThenWhite(byte[] sent) {
        // The row data starts five bytes after the ESC * a header. Of its 72 bytes, the first 64 /
        // 8 = 8 are 0xFF and the rest are 0.
        int header = app.printer.TestBytes.indexOf(sent, 0x1b, 0x2a, 0x61);
        assertTrue(header >= 0);
        for (int i = 0; i < 72; i++) {
            assertEquals("byte " + i, i < 8 ? (byte) 0xff : 0, sent[header + 5 + i]);
        }
    }

    @Test
    public void cutsFeedsAndMarkFeeds() throws Exception {
        // A cut of 12 sends ESC d 0 before GS V 0; for 11 only GS V 0 is checked.
        printer.cutPaper(PTR_S_RECEIPT, 12);
        assertTrue(contains(stub.received(), 0x1b, 'd', 0, 0x1d, 'V', 0));
        stub.clearReceived();
        printer.cutPaper(PTR_S_RECEIPT, 11);
        assertTrue(contains(stub.received(), 0x1d, 'V', 0));
        stub.clearReceived();
        // Two lines come out as ESC J 48, which is 24 units a line.
        printer.feedPaper(PTR_S_RECEIPT, 2);
        assertTrue(contains(stub.received(), 0x1b, 0x4a, 48));
        // Feeding to the next top of form sends GS <.
        printer.markFeed(PTR_MF_TO_NEXT_TOF);
        assertTrue(contains(stub.received(), 0x1d, 0x3c));
    }

    @Test
    public void checksHealthAndReportsStatus() throws Exception {
        // Check 1 reports only through getCheckHealthText. Check 2 prints a report, and the stub
        // receives the word External.
        printer.checkHealth(1, "", 0);
        assertEquals("Internal HCheck: Successful", printer.getCheckHealthText());
        printer.checkHealth(2, "report", 3);
        assertTrue(contains(stub.received(), 'E', 'x', 't', 'e', 'r', 'n', 'a', 'l'));

        final List<StatusUpdateEvent> updates = new CopyOnWriteArrayList<>();
        printer.addStatusUpdateListener(updates::add);
        // After the cover bit is raised, the first event the status listener gets is
        // PTR_SUE_COVER_OPEN, and isStatusOk turns false.
        stub.setStatus(PrinterSpecification.COVER_OPEN, PrinterSpecification.READY);
        waitUntil(() -> !updates.isEmpty() && printer.getCoverOpen());
        assertEquals(PTR_SUE_COVER_OPEN, updates.get(0).getStatus());
        assertFalse(printer.isStatusOk());
    }

    @Test
    public void reportsOfflineWhenPrinterIsSwitchedOff() throws Exception {
        final List<DirectIOEvent> online = new CopyOnWriteArrayList<>();
        // With online notification on, going offline arrives as DirectIOEvent number 1 with data
        // 0.
        printer.setOnlineNotify(1);
        printer.addDirectIOListener(online::add);
        stub.switchOff();
        waitUntil(() -> !online.isEmpty());
        assertEquals(1, online.get(0).getEventNumber());
        assertEquals(0, online.get(0).getData());
        // Once the printer is off, the health text reads OFF/OFFLINE instead of Successful.
        printer.checkHealth(1, "", 0);
        assertEquals("Internal HCheck: OFF/OFFLINE", printer.getCheckHealthText());
    }

    @Test
    public void reportsOutputCompleteAndErrors() throws Exception {
        final List<OutputCompleteEvent> done = new CopyOnWriteArrayList<>();
        final List<ErrorEvent> errors = new CopyOnWriteArrayList<>();
        printer.addOutputCompleteListener(done::add);
        // The listener answers every error with 12 through setErrorResponse; the last wait in this
        // test depends on that answer.
        printer.addErrorListener(event -> { errors.add(event); event.setErrorResponse(12); });
        printer.setAsyncMode(true);
        // In async mode printNormal returns at once, and the OutputCompleteEvent carries the ID
        // that getOutputID reports.
        printer.printNormal(PTR_S_RECEIPT, "async\n");
        waitUntil(() -> done.size() == 1);
        assertEquals(printer.getOutputID(), done.get(0).getOutputID());

        // The test waits for getRecEmpty so the next print starts while the printer already knows
        // there is no paper. The error then arrives as an ErrorEvent with EPTR_REC_EMPTY, and
        // later as the error string Paper End.
        stub.setStatus(PrinterSpecification.PAPER_OUT, PrinterSpecification.READY);
        waitUntil(printer::getRecEmpty);
        printer.printNormal(PTR_S_RECEIPT, "no paper\n");
        waitUntil(() -> errors.size() == 1);
        assertEquals(PosPrinterConst.EPTR_REC_EMPTY, errors.get(0).getErrorCodeExtended());
        waitUntil(() -> "Paper End".equals(printer.getErrorString()));
        waitUntil(() -> {                       // Busy (113) until the error is answered
            try {
                printer.checkHealth(1, "", 0);
                return true;
            } catch (PosException e) {
                return false;
            }
        });
    }

    @Test
    public void directIoSendsBinaryAndSetsSpeedAndQuality() throws Exception {
        // directIO 10 sends the bytes in its object argument straight to the printer.
        printer.directIO(10, null, new byte[] {0x1b, 0x40});
        assertTrue(contains(stub.received(), 0x1b, 0x40));
        // directIO 15 with selector 1 and value 7 shows up in the next output's header. With
        // selector 2 and value 300 it shows up as FS s, since 300 = 1 × 256 + 44.
        printer.directIO(15, new int[] {1}, new int[] {7});
        stub.clearReceived();
        printer.printNormal(PTR_S_RECEIPT, "x");
        assertTrue(contains(stub.received(), 0x1b, 0x73, 7));     // ESC s 7 in the header
        printer.directIO(15, new int[] {2}, new int[] {300});
        stub.clearReceived();
        printer.printNormal(PTR_S_RECEIPT, "x");
        assertTrue(contains(stub.received(), 0x1c, 0x73, 44, 1));  // FS s 300, low byte first
        // Levels out of range, such as 17, are refused with 106 in the state test.
        printer.selectSpecification(4);
        assertTrue(contains(stub.received(), 0x1d, 0x45, 0x23));  // GS E: level 4, bit 5
    }

    @Test
    public void transactionHoldsOutputUntilItEnds() throws Exception {
        // In transaction mode the text and the cut are held back; PTR_TP_NORMAL sends all of them.
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "first\n");
        printer.cutPaper(PTR_S_RECEIPT, 12);
        assertFalse(contains(stub.received(), 'f', 'i', 'r', 's', 't'));
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        assertTrue(contains(stub.received(), 'f', 'i', 'r', 's', 't', '\n'));
        assertTrue(contains(stub.received(), 0x1d, 'V', 0));
    }

    @Test
    public void rotatedTextIsPrintedInPageMode() throws Exception {
        // Rotated text is held until rotation goes back to normal. It is then sent in page mode
        // with ESC T 1 before the text, and ends with ESC FF and ESC S.
        printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_LEFT90);
        printer.printNormal(PTR_S_RECEIPT, "side\n");
        assertFalse(contains(stub.received(), 's', 'i', 'd', 'e'));
        printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
        byte[] sent = stub.received();
        int start = app.printer.TestBytes.indexOf(sent, 0x1b, 0x54, 1);
        assertTrue(start >= 0 && app.printer.TestBytes.indexOf(sent, 's', 'i', 'd', 'e') > start);
        assertTrue(contains(sent, 0x1b, 0x0c, 0x1b, 0x53));
    }
    private interface Call {
        void run() throws Exception;
    }

    // Fails unless the call throws a PosException with exactly this error code.
    private static void assertError(int code, Call call) throws Exception {
        try {
            call.run();
            fail("no error");
        } catch (PosException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void refusesCallsOutOfStateAndBadArguments() throws Exception {
        // A second PosPrinter with a null context is refused before open and again before claim.
        // The shared printer is refused once it is disabled.
        PosPrinter other = new PosPrinter(null);
        assertError(101, () -> other.printNormal(PTR_S_RECEIPT, "x"));          // Closed
        other.open(configuration());
        assertError(103, () -> other.printNormal(PTR_S_RECEIPT, "x"));          // NotClaimed
        printer.setDeviceEnabled(false);
        assertError(105, () -> printer.printNormal(PTR_S_RECEIPT, "x"));        // Disabled
        printer.setDeviceEnabled(true);
        // Each call from here on is refused with 106: journal station, cut 50, markFeed 1, health
        // check 3, a 3-digit UPC-A, symbology 999, specification 17, directIO 99 and transaction
        // control 13.
        assertError(106, () -> printer.printNormal(PTR_S_JOURNAL, "x"));
        assertError(106, () -> printer.cutPaper(PTR_S_RECEIPT, 50));
        assertError(106, () -> printer.markFeed(1));
        assertError(106, () -> printer.checkHealth(3, "", 0));
        assertError(106, () -> printer.printBarCode(PTR_S_RECEIPT, "123", PTR_BCS_UPCA, 80, 300, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
        assertError(106, () -> printer.printBarCode(PTR_S_RECEIPT, "12345678", 999, 80, 300, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
        assertError(106, () -> printer.selectSpecification(17));
        assertError(106, () -> printer.directIO(99, new int[1], null));
        assertError(106, () -> printer.transactionPrint(PTR_S_RECEIPT, 13));
        // An 8-dot bitmap with width 100 and alignment 500 is refused with 114, not 106.
        assertError(114, () -> printer.printBitmap(PTR_S_RECEIPT, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 100, 500));
        assertError(107, () -> {                                                // NoHardware
            // No stub answers at this address, so claim fails with 107.
            PosPrinter absent = new PosPrinter(null);
            absent.open(new PrinterConfiguration(PrinterModel.Ftp_639Usl100, ConnectionType.BluetoothClassic, "00:11:22:33:44:00",
                    PrintingWidth.Width576, PrintingResolution.Resolution203, PrintingQuality.createWithEnergy(3, PrintingQuality.DEFAULT_ENERGY)));
            absent.claim();
        });
        // The 384-dot width is refused with 106 while the configuration is built, before any
        // connection is made.
        assertError(106, () -> new PrinterConfiguration(PrinterModel.Ftp_639Usl100, ConnectionType.BluetoothClassic, ADDRESS,
                PrintingWidth.Width384, PrintingResolution.Resolution203, PrintingQuality.createWithEnergy(3, PrintingQuality.DEFAULT_ENERGY)));
    }

    @Test
    public void synchronousOutputFailsWithThePrinterError() throws Exception {
        // Each pair maps a status bit set on the stub to the extended code that a refused
        // printNormal must carry along with 114.
        int[][] causes = {{PrinterSpecification.COVER_OPEN, EPTR_COVER_OPEN}, {PrinterSpecification.PAPER_OUT, EPTR_REC_EMPTY},
                {PrinterSpecification.OVERHEAT, 10005}, {PrinterSpecification.LOW_VOLTAGE, 10001}};
        for (int[] cause : causes) {
            stub.setStatus(cause[0], PrinterSpecification.READY);
            waitUntil(() -> {                   // until the new status is seen and refused with its cause
                try {
                    printer.printNormal(PTR_S_RECEIPT, "x");
                    return false;
                } catch (PosException e) {
                    return e.getErrorCode() == 114 && e.getErrorCodeExtended() == cause[1];
                }
            });
        }
        // Code 0 converts to the Success enum value.
        assertEquals(com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode.Success,
                com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode.convertErrorCodeIntToEnum(0));
    }
}
