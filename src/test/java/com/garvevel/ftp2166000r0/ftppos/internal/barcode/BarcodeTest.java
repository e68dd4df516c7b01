/*
 * Checks that each barcode class turns its data into the expected printer command bytes, and that
 * bad data fails in its constructor. Linear codes, GS1 DataBar and two-dimensional codes each get
 * a test that first builds accepted codes and matches their command bytes, then passes altered
 * input to rejected().
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarExpandedStacked;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarLimited;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarOmnidirectional;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode2;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static app.printer.TestBytes.contains;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    private static final Size SIZE = new Size(300, 80);
    private static final Size ROOM = new Size(576, 255);
    private static final BinaryConversion NONE = BinaryConversion.None;

    /**
     * The call must throw a PosException with error code 106. fail() throws an AssertionError,
     * which this catch does not take, so a barcode that accepts bad data fails the test; any other
     * exception also propagates.
     */
    private static void rejected(Callable<BaseBarcode> barcode) throws Exception {
        try {
            barcode.call();
            fail("accepted bad data");
        } catch (PosException e) {
            assertEquals(106, e.getErrorCode());
        }
    }

    @Test
    public void linearCodesBuildGsKAndCheckTheirData() throws Exception {
        // Only UPC-A is matched byte for byte; the others use contains(), so bytes before or after
        // the sequence are not checked.
        byte[] upc = new UpcA("03600029145", SIZE, -13, NONE).getPrinterCommand();
        // height, module width 300/95 = 3, text below, GS k 65
        assertArrayEquals(new byte[] {0x1d, 0x68, 80, 0x1d, 0x77, 3, 0x1d, 0x48, 2, 0x1d, 0x6b, 65, 11,
                '0', '3', '6', '0', '0', '0', '2', '9', '1', '4', '5'}, upc);
        assertTrue(contains(new Ean13("4901234567894", SIZE, -11, NONE).getPrinterCommand(), 0x1d, 0x48, 0, 0x1d, 0x6b, 67, 13));
        assertTrue(contains(new Ean8("9638507", SIZE, -12, NONE).getPrinterCommand(), 0x1d, 0x6b, 68, 7));
        assertTrue(contains(new UpcE("04252614", SIZE, -11, NONE).getPrinterCommand(), 0x1d, 0x6b, 66, 8));
        assertTrue(contains(new Itf("1234", SIZE, -11, NONE).getPrinterCommand(), 0x1d, 0x6b, 70, 4));
        assertTrue(contains(new Codabar("A123B", SIZE, -11, NONE).getPrinterCommand(), 0x1d, 0x6b, 71, 5));
        assertTrue(contains(new Code39("*AB-1*", SIZE, -11, NONE).getPrinterCommand(), 0x1d, 0x6b, 69, 6));
        // The count 6 is for the sent bytes, not the 3 input characters: a "{B" prefix, 'a', the
        // '{' written twice, and 'b'.
        assertTrue(contains(new Code128("a{b", SIZE, -11, NONE).getPrinterCommand(), 0x1d, 0x6b, 73, 6, '{', 'B', 'a', '{', '{', 'b'));
        // the Nibble conversion turns "3132" into "12"
        assertTrue(contains(new Itf("3132", SIZE, -11, BinaryConversion.Nibble).getPrinterCommand(), 0x1d, 0x6b, 70, 2, '1', '2'));

        // Each pair below differs from an accepted code in one way only: a different last digit
        // (UPC-A, EAN-13, UPC-E), fewer digits (EAN-8), an odd digit count (ITF), no start and
        // stop letters (Codabar).
        rejected(() -> new UpcA("036000291453", SIZE, -11, NONE));
        rejected(() -> new Ean13("4901234567895", SIZE, -11, NONE));
        rejected(() -> new Ean8("123456", SIZE, -11, NONE));
        rejected(() -> new UpcE("04252615", SIZE, -11, NONE));
        rejected(() -> new UpcE("2425261", SIZE, -11, NONE));
        rejected(() -> new Itf("123", SIZE, -11, NONE));
        rejected(() -> new Codabar("1234", SIZE, -11, NONE));
        rejected(() -> new Code39("a*b", SIZE, -11, NONE));
        // Empty data is rejected rather than sent as a zero-length command.
        rejected(() -> new Code128("", SIZE, -11, NONE));
    }

    @Test
    public void gs1DataBarBuildsOneRowAndStackedCommands() throws Exception {
        // the 14th digit is the check digit and is not sent
        assertTrue(contains(new Gs1DataBarOmnidirectional("24012345678905", SIZE, ROOM, (byte) 0, NONE).getPrinterCommand(),
                0x1d, 0x6b, 75, 13, '2', '4', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'));
        assertTrue(contains(new Gs1DataBarExpandedStacked("(01)24012345678905", SIZE, ROOM, (byte) 0, NONE).getPrinterCommand(),
                0x1d, 0x28, 0x6b, 22, 0, 51, 80, 48, 76, '(', '0', '1', ')'));
        // Only the final digit differs from the accepted code above, so the check digit is
        // verified even though it is not sent.
        rejected(() -> new Gs1DataBarOmnidirectional("24012345678906", SIZE, ROOM, (byte) 0, NONE));
        rejected(() -> new Gs1DataBarLimited("2401234567890", SIZE, ROOM, (byte) 0, NONE));
        // The same 13 digits with a room only 50 wide fails, so the barcode width is checked
        // against the room.
        rejected(() -> new Gs1DataBarOmnidirectional("2401234567890", SIZE, new Size(50, 255), (byte) 0, NONE));
    }

    @Test
    public void twoDimensionalCodesStoreAndPrintTheirData() throws Exception {
        byte[] qr = new QrCode("Hi", new Size(84, 84), ROOM, Encoding.Utf8, QrCode.ErrorCorrectionLevel.M, 0, NONE).getPrinterCommand();
        assertTrue(contains(qr, 0x1d, 0x28, 0x6b, 3, 0, 49, 67, 4));       // 84 / 21 modules
        assertTrue(contains(qr, 0x1d, 0x28, 0x6b, 3, 0, 49, 69, 49));      // level M
        // The store block's length 5 is 3 command bytes plus the 2 data bytes; the print command
        // must follow it directly.
        assertTrue(contains(qr, 0x1d, 0x28, 0x6b, 5, 0, 49, 80, 48, 'H', 'i', 0x1d, 0x28, 0x6b, 3, 0, 49, 81, 48));
        byte[] pdf = new Pdf417("PDF", (short) 5, (byte) 4, SIZE, ROOM, NONE).getPrinterCommand();
        assertTrue(contains(pdf, 0x1d, 0x28, 0x6b, 3, 0, 48, 65, 5));
        assertTrue(contains(pdf, 0x1d, 0x28, 0x6b, 4, 0, 48, 69, 48, 52));
        assertTrue(contains(new MaxiCode4("MAXI", ROOM, NONE).getPrinterCommand(), 0x1d, 0x28, 0x6b, 3, 0, 50, 65, 52));
        assertTrue(contains(new MaxiCode2("123456789840001rest", ROOM, NONE).getPrinterCommand(), 0x1d, 0x28, 0x6b, 3, 0, 50, 65, 50));
        // The same digits as the accepted MaxiCode2, but with letters in the first nine places.
        rejected(() -> new MaxiCode2("ABCDEFGHI840001", ROOM, NONE));
        rejected(() -> new QrCode("", SIZE, ROOM, Encoding.Utf8, QrCode.ErrorCorrectionLevel.M, 0, NONE));
        // 30 columns do not fit a room 300 wide, so the constructor rejects them.
        rejected(() -> new Pdf417("x", (short) 30, (byte) 4, SIZE, new Size(300, 255), NONE));
    }
}
