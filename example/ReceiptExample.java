/*
 * Example: an application printing a receipt with PosPrinter. Robolectric plays the Android host
 * and StubPrinter (stubs/) the Bluetooth printer; it prints what the printer received and the
 * events that came back. Run: mvn -B -q test -Dtest=ReceiptExample -Dsurefire.failIfNoSpecifiedTests=false
 */
import android.graphics.Bitmap;
import android.graphics.Color;

import app.printer.ConnectionType;
import app.printer.spec.PrinterSpecification;
import app.printer.stub.StubPrinter;

import com.garvevel.ftp2166000r0.ftppos.PosPrinter;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;
import com.garvevel.ftp2166000r0.ftppos.PrinterModel;
import com.garvevel.ftp2166000r0.ftppos.PrintingQuality;
import com.garvevel.ftp2166000r0.ftppos.PrintingResolution;
import com.garvevel.ftp2166000r0.ftppos.PrintingWidth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.garvevel.ftp2166000r0.ftppos.PosPrinterConst.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubPrinter.Device.class, StubPrinter.Manager.class})
public class ReceiptExample {
    // The same address goes to StubPrinter.bluetooth and to the PrinterConfiguration, which lets
    // claim find this stub.
    private static final String ADDRESS = "00:11:22:33:44:77";

    // Shows only the bytes received since the last clear. Printable ASCII (0x20 to 0x7E) is shown
    // as characters and any other byte as hex, so ESC @ appears as <1B>@.
    private static void show(String job, StubPrinter stub) {
        byte[] sent = stub.received();
        StringBuilder text = new StringBuilder();
        // The length is checked before each append, so a final four-character <XX> token can take
        // the text slightly past 150.
        for (int i = 0; i < sent.length && text.length() < 150; i++) {
            text.append(sent[i] >= 0x20 && sent[i] < 0x7f ? String.valueOf((char) sent[i]) : String.format("<%02X>", sent[i]));
        }
        System.out.println(job + ": " + sent.length + " bytes: " + text + (text.length() >= 150 ? "..." : ""));
        // Clearing here makes each later call show one job's bytes only.
        stub.clearReceived();
    }

    @Test
    public void printReceipt() throws Exception {
        StubPrinter stub = StubPrinter.bluetooth(ADDRESS);
        PosPrinter printer = new PosPrinter(RuntimeEnvironment.getApplication());
        // Listeners are added before claim, so every event from the session's event thread reaches
        // them.
        printer.addStatusUpdateListener(e -> System.out.println("event: status update " + e.getStatus()));
        printer.addOutputCompleteListener(e -> System.out.println("event: output complete " + e.getOutputID()));
        printer.addErrorListener(e -> {
            System.out.println("event: error " + e.getErrorCode() + "/" + e.getErrorCodeExtended());
            // The response is read after this listener returns, because fireErrorEvent calls
            // setFired only once all error listeners have run.
            e.setErrorResponse(12); // give up the output rather than retry
        });

        // open only stores a copy of the configuration. Nothing connects until claim.
        printer.open(new PrinterConfiguration(PrinterModel.Ftp_639Usl100, ConnectionType.BluetoothClassic, ADDRESS,
                PrintingWidth.Width576, PrintingResolution.Resolution203, PrintingQuality.createWithEnergy(3, PrintingQuality.DEFAULT_ENERGY)));
        // The order open, claim, enable is required. Skipping open fails with Closed, and skipping
        // claim fails with NotClaimed.
        printer.claim();
        printer.setDeviceEnabled(true);
        show("open", stub);

        printer.printNormal(PTR_S_RECEIPT, "\u001b|cA\u001b|bCCOFFEE SHOP\u001b|N\nLatte        3.50\n");
        show("text", stub);
        printer.printBarCode(PTR_S_RECEIPT, "4901234567894", PTR_BCS_EAN13, 60, 300, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
        show("barcode", stub);
        // This builds an 8-dot-high strip, 64 dots wide, that is solid black.
        Bitmap logo = Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        printer.printBitmap(PTR_S_RECEIPT, logo, 64, PTR_BM_CENTER);
        show("bitmap", stub);
        printer.feedPaper(PTR_S_RECEIPT, 3);
        show("feed", stub);
        printer.cutPaper(PTR_S_RECEIPT, 12);
        show("cut", stub);
        // Level 1 checks the connection, and its result is read back with getCheckHealthText.
        printer.checkHealth(1, "", 0);
        System.out.println("check health: " + printer.getCheckHealthText());

        // From here output is sent with ids and calls return early, so each sleep gives the send
        // and event threads time before show.
        printer.setAsyncMode(true);
        printer.printNormal(PTR_S_RECEIPT, "Thank you\n");
        Thread.sleep(300);
        show("async text", stub);
        // Sets the stub's flag bytes so that byte 1 carries COVER_OPEN and byte 2 carries READY.
        stub.setStatus(PrinterSpecification.COVER_OPEN, PrinterSpecification.READY);
        Thread.sleep(300);
        printer.printNormal(PTR_S_RECEIPT, "cover is open\n");
        Thread.sleep(500);

        // close releases the claimed session first and then forgets the configuration.
        printer.close();
    }
}
