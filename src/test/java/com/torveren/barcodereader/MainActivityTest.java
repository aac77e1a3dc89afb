/*
 * Each test starts from two stored goods and two clients of trade type S, launches MainActivity,
 * acts on it through the helpers, and then checks table rows, toasts, spinners and the stored
 * counted rows. Every helper idles the main looper after acting, so UI work the action posted has
 * run before any assertion. Tests that need the network start a loopback HttpServer and write its
 * port into the preferences before launch. The status field switches all of that server's answers
 * to an error. Work off the main thread is awaited by polling for a toast.
 */
package com.torveren.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torveren.barcodereader.Model.Client;
import com.torveren.barcodereader.Model.DatabaseWrapper;
import com.torveren.barcodereader.Model.Goods;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives MainActivity as a user does: typing into edBarcode and pressing Enter, tapping rows and
 * buttons, choosing menu items and answering dialogs. Goods and clients are stored beforehand
 * through the app's own DatabaseWrapper.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Positions in the trade type spinner, matching the codes the start test checks: T at 0, S at
     * 3, P at 5 and Q at 6.
     */
    static final int T = 0, S = 3, P = 5, Q = 6;

    DatabaseWrapper db;
    MainActivity activity;
    HttpServer server;
    /**
     * Read on the server's thread at every request; any value other than 200 makes every path
     * answer with that status and an ERROR body.
     */
    int status = 200;
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void storeMasters() {
        db = new DatabaseWrapper(RuntimeEnvironment.getApplication());
        // The tests read these numbers back: Water has the single box size 24, price 1.5 and stock
        // 7, and Juice offers a box of 24 as the second choice of its picker.
        db.getGoodsHelper().createGoods(new Goods(0, "4901", "G1", "Water", "", 24, 0, 0, 1.5, 7));
        db.getGoodsHelper().createGoods(new Goods(0, "4902", "G2", "Juice", "", 6, 24, 0, 0, 0));
        db.getClientsHelper().createClient(new Client(0, "S", "S01", "Shop"));
        db.getClientsHelper().createClient(new Client(0, "S", "S02", "Mart"));
    }

    @After
    public void stopServer() {
        // Tests that never start a server leave it null; stop(0) closes it without waiting for
        // exchanges.
        if (server != null) server.stop(0);
    }

    /** A back-office server on 127.0.0.1 that answers both lists and records what is posted. */
    void startServer(final String clientsList, final String goodsList) throws Exception {
        // Port 0 lets the system pick a free loopback port, which pointSettingsAt then writes into
        // the preferences.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/sendgoodsqtylist")) {
                // The body is recorded before the status is checked, so a send that is answered
                // with an error still counts in posted.
                posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // Every path other than the two list paths gets OK while status is 200, the send path
            // included.
            byte[] answer = (status != 200 ? "<ERROR>Server error</ERROR>" : path.equals("/getclientslist") ? clientsList : path.equals("/getgoodslist") ? goodsList : "OK")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        pointSettingsAt(server.getAddress().getPort());
    }

    void pointSettingsAt(int port) {
        setPref("prefServerIP", "127.0.0.1");
        setPref("prefServerPort", Integer.toString(port));
    }

    /** Lets the background tasks run until a toast starting with the text shows. */
    static void waitForToast(String text) throws InterruptedException {
        // Each round sleeps 50 ms of real time so the network threads can progress, then advances
        // the main looper by 100 ms so their posted results run; 200 rounds cap the sleeping at
        // about 10 s. String.valueOf turns a missing toast into "null", so startsWith never
        // throws.
        for (int i = 0; i < 200 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text); i++) {
            Thread.sleep(50);
            idle();
        }
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        // The toast text is the failure message, so a failed wait shows what did appear.
        assertTrue(toast, toast.startsWith(text));
    }

    static void idle() {
        // Advances the looper's clock by 100 ms and runs everything due within it, including
        // delayed posts, not only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void launch() {
        // Built as the launcher builds it; setup carries the activity through create, start and
        // resume.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.torveren.barcodereader", MainActivity.class.getName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
    }

    void setPref(String key, String value) {
        // commit writes synchronously, so the next scan or click already sees the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    void scan(String code) {
        EditText edBarcode = activity.findViewById(R.id.edBarcode);
        edBarcode.setText(code);
        // Enter is sent as a down and an up event on the field itself; the tests expect this to
        // add or count the row and to clear the field.
        edBarcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edBarcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Without animation the listener runs once, from layout, as on a device. */
    void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position, false);
        idle();
    }

    void menu(int id) {
        // Menu ids as these tests use them: 1 used clients, 2 send, 3 delete current, 4 delete
        // all, 5 receive masters, 6 settings.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static void answer(int button) {
        // Acts on the most recently shown dialog, so that dialog must already be open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    TableLayout table() {
        return activity.findViewById(R.id.tblGoodsQty);
    }

    /** The cells of each table row, joined by '|'. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table().getChildCount(); i++) {
            TableRow tr = (TableRow) table().getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < tr.getChildCount(); c++) {
                // A plain row reads "4901|Water||2": barcode, name, an empty box count and the
                // quantity. Box rows fill the third cell, and price and stock rows have only three
                // cells.
                sb.append(c == 0 ? "" : "|").append(((TextView) tr.getChildAt(c)).getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    void tapRow(int index) {
        // The tapped row becomes the target of the quantity and delete buttons.
        table().getChildAt(index).performClick();
        idle();
    }

    @Test
    public void startShowsTradeTypesGoodsCountAndEmptyTable() {
        launch();
        Spinner tradeTypes = activity.findViewById(R.id.spinTradeType);
        assertEquals(7, tradeTypes.getCount());
        String[] codes = {"T", "M", "B", "S", "C", "P", "Q"};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(tradeTypes.getItemAtPosition(i).toString().startsWith(codes[i]));
        }
        // The label shows the two goods stored before launch, after four spaces.
        assertEquals("    Goods:2", ((TextView) activity.findViewById(R.id.textGoodsCount)).getText().toString());
        // Box mode starts off when prefStartWithBox is unset.
        assertFalse(((ToggleButton) activity.findViewById(R.id.btnIsBox)).isChecked());
        assertEquals(0, table().getChildCount());
    }

    @Test
    public void scanningCountsByBarcodeAndGoodsNumber() {
        launch();
        // Barcode 4901 and goods number G1 name the same goods, so the second scan adds to the
        // first row: 1 + 1 = 2.
        scan("4901");
        scan("G1");
        assertEquals(List.of("4901|Water||2"), rows());
        assertEquals("", ((EditText) activity.findViewById(R.id.edBarcode)).getText().toString());
    }

    @Test
    public void unregisteredCodeIsSavedWithWarning() {
        launch();
        // An unknown code still gets a row, named (unregistered), and a toast.
        scan("777");
        assertEquals(List.of("777|(unregistered)||1"), rows());
        assertEquals("Unregistered barcode : [777]", ShadowToast.getTextOfLatestToast());
        select(R.id.spinTradeType, S);
        scan("777");
        scan("4901");
        // Switching to the other client and back reloads the table, so the color checked below is
        // drawn for the reloaded row 0.
        select(R.id.spinClients, 1);
        select(R.id.spinClients, 0);
        assertEquals(Color.RED, ((TextView) ((TableRow) table().getChildAt(0)).getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void scannedTextIsCutAndCleaned() {
        launch();
        // Whitespace alone adds no row.
        scan("   ");
        assertEquals(0, table().getChildCount());
        // Cleaned, this counts as 4901. With a maximum length of 4, "490155" is then cut to 4901,
        // so both scans land in one row with quantity 2.
        scan("# 4901 ");
        setPref("prefMaxBarcodeLength", "4");
        scan("490155");
        assertEquals(List.of("4901|Water||2"), rows());
    }

    @Test
    public void boxScanUsesTheOneSizeOrThePickedSize() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefStartWithBox", true).commit();
        launch();
        assertTrue(((ToggleButton) activity.findViewById(R.id.btnIsBox)).isChecked());
        // Water has one box size, 24, so no picker opens: 1 box gives 24 units, and a second scan
        // gives 2 boxes and 48.
        scan("4901");
        assertEquals(List.of("4901|Water * 24|1|24"), rows());
        scan("4901");
        assertEquals(List.of("4901|Water * 24|2|48"), rows());

        scan("4902");
        // Juice's scan waits on a picker; its second item gives a box of 24 and adds a second row.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("BOX Qty", shadowOf(picker).getTitle().toString());
        shadowOf(picker).clickOnItem(1);
        idle();
        assertEquals("4902|Juice * 24|1|24", rows().get(1));
    }

    @Test
    public void quantityButtonsSnapAddAndDeleteAtZero() {
        launch();
        scan("4901");
        // The default ±10 mode snaps the result to a multiple of 10 and does not simply add or
        // subtract 10.
        tapRow(0);
        click(R.id.btnIncrease10);   // 1 + 10 snaps down to 10
        assertEquals("4901|Water||10", rows().get(0));
        click(R.id.btnIncrease1);
        click(R.id.btnDecrease10);   // 11 - 10 snaps up to 10
        assertEquals("4901|Water||10", rows().get(0));

        // Mode 1 adds and subtracts plainly: 10 + 1 + 10 = 21, then 21 - 1 - 10 - 10 = 0. At 0 the
        // row and its stored record both go.
        setPref("prefIncDec10Type", "1");
        click(R.id.btnIncrease1);
        click(R.id.btnIncrease10);
        assertEquals("4901|Water||21", rows().get(0));
        click(R.id.btnDecrease1);
        click(R.id.btnDecrease10);
        click(R.id.btnDecrease10);
        assertEquals(0, table().getChildCount());
        // An empty trade type and client read back every stored row, as the delete-all test also
        // relies on.
        assertTrue(db.getGoodsQtyHelper().getGoodsQty("", "").isEmpty());
    }

    @Test
    public void boxRowButtonsChangeBoxes() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefStartWithBox", true).commit();
        launch();
        scan("4901");
        tapRow(0);
        // In box mode the buttons count boxes: 1 + 1 = 2 boxes of 24, which is 48 units.
        click(R.id.btnIncrease1);
        assertEquals("4901|Water * 24|2|48", rows().get(0));
        // Renaming the table makes the next update fail; it is renamed back so the later clicks
        // work.
        db.getWritableDatabase().execSQL("ALTER TABLE GoodsQty RENAME TO GoodsQtyAway");
        click(R.id.btnIncrease1);    // the update fails, so the row keeps 2 boxes
        db.getWritableDatabase().execSQL("ALTER TABLE GoodsQtyAway RENAME TO GoodsQty");
        click(R.id.btnIncrease1);
        assertEquals("4901|Water * 24|3|72", rows().get(0));
        click(R.id.btnDecrease1);
        click(R.id.btnDecrease1);
        click(R.id.btnDecrease1);
        // Three decreases from 3 boxes reach 0, which removes the row.
        assertEquals(0, table().getChildCount());
    }

    @Test
    public void priceAndStockCountAreReadOnlyAndShowTheirColumn() {
        launch();
        // Price rows have three cells, and an unregistered code shows - as its price.
        select(R.id.spinTradeType, P);
        scan("4901");
        scan("777");
        assertEquals(List.of("4901|Water|1.5", "777|(unregistered)|-"), rows());
        tapRow(0);
        // Under P the buttons leave the stored quantity at 1; neither +1 nor -10 reaches the
        // database.
        click(R.id.btnIncrease1);
        click(R.id.btnDecrease10);
        assertEquals(1.0, db.getGoodsQtyHelper().getGoodsQty("P", "").get(0).getItemQty(), 0);

        // Q starts with an empty table of its own and shows the stock count, 7, in place of the
        // price.
        select(R.id.spinTradeType, Q);
        assertEquals(0, table().getChildCount());
        scan("4901");
        assertEquals(List.of("4901|Water|7"), rows());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedRow() {
        launch();
        scan("4901");
        scan("4902");
        tapRow(0);
        click(R.id.btnDeleteOne);
        // No keeps both rows; Yes then deletes row 0, the selected 4901.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, table().getChildCount());
        click(R.id.btnDeleteOne);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("4902|Juice||1"), rows());
    }

    @Test
    public void switchingTradeTypeAndClientReloadsTheTable() {
        launch();
        scan("4901");
        // S has two clients, and its table starts empty even though T already holds a row.
        select(R.id.spinTradeType, S);
        Spinner clients = activity.findViewById(R.id.spinClients);
        assertEquals(2, clients.getCount());
        assertEquals(0, table().getChildCount());
        scan("4902");
        scan("4902");
        // Each client keeps its own rows: S01 gets Juice twice and S02 gets Water once, so
        // switching back shows S01's quantity of 2.
        select(R.id.spinClients, 1);
        assertEquals(0, table().getChildCount());
        scan("4901");
        select(R.id.spinClients, 0);
        assertEquals(List.of("4902|Juice||2"), rows());
        select(R.id.spinTradeType, T);
        assertEquals(List.of("4901|Water||1"), rows());
        // S02's row is stored even though it is not shown.
        assertEquals(1, db.getGoodsQtyHelper().getGoodsQty("S", "S02").size());
        select(R.id.spinTradeType, P);
        scan("4902");                // the scanned row stays selected while switching away
        select(R.id.spinTradeType, T);
        assertEquals(List.of("4901|Water||1"), rows());
    }

    @Test
    public void usedClientsMoveTheClientsSpinner() {
        launch();
        // With no rows under any client, menu 1 only shows a toast.
        menu(1);
        assertEquals("No client in use", ShadowToast.getTextOfLatestToast());

        select(R.id.spinTradeType, S);
        select(R.id.spinClients, 1);
        scan("4901");
        select(R.id.spinClients, 0);
        // Only S02 holds rows, so it is the single entry; Yes moves the clients spinner to S02 and
        // loads its row.
        menu(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCount());
        assertEquals("Mart (S02)", dialog.getListView().getItemAtPosition(0));
        answer(DialogInterface.BUTTON_POSITIVE);
        Spinner clients = activity.findViewById(R.id.spinClients);
        assertEquals(1, clients.getSelectedItemPosition());
        assertEquals(List.of("4901|Water||1"), rows());
    }

    @Test
    public void deleteCurrentRemovesOnlyTheShownTradeTypeAndClient() {
        // Two T clients give T a clients spinner too, so the two T scans below land under T01 and
        // T02.
        db.getClientsHelper().createClient(new Client(0, "T", "T01", "Store 1"));
        db.getClientsHelper().createClient(new Client(0, "T", "T02", "Store 2"));
        launch();
        scan("4901");
        select(R.id.spinClients, 1);
        scan("4901");
        select(R.id.spinTradeType, P);
        scan("4901");
        scan("4902");
        // Delete current under P removes just the two P rows; both T rows stay.
        menu(3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Current barcodes deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, table().getChildCount());
        assertTrue(db.getGoodsQtyHelper().getGoodsQty("P", "").isEmpty());
        assertEquals(2, db.getGoodsQtyHelper().getGoodsQty("T", "").size());

        // Back on T the shown client is T01 again, so this delete removes T01's row and keeps
        // T02's.
        select(R.id.spinTradeType, T);
        menu(3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getGoodsQtyHelper().getGoodsQty("T", "T01").isEmpty());
        assertEquals(1, db.getGoodsQtyHelper().getGoodsQty("T", "T02").size());
    }

    @Test
    public void deleteAllEmptiesEveryTradeType() {
        launch();
        scan("4901");
        select(R.id.spinTradeType, S);
        scan("4902");
        menu(4);
        // No keeps the rows of both trade types; Yes empties the table and every stored counted
        // row.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.getGoodsQtyHelper().getGoodsQty("", "").size());
        menu(4);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("All barcodes deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, table().getChildCount());
        assertTrue(db.getGoodsQtyHelper().getGoodsQty("", "").isEmpty());
    }

    @Test
    public void settingsMenuOpensThePreferences() {
        launch();
        menu(6);
        // Menu 6 only starts the settings screen; the screen is built here from that intent to
        // check its five keys.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        for (String key : new String[] {"prefServerIP", "prefServerPort", "prefIncDec10Type",
                "prefStartWithBox", "prefMaxBarcodeLength"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // Opening the settings stores no server address of its own.
        assertNull(PreferenceManager.getDefaultSharedPreferences(settings).getString("prefServerIP", null));
    }

    @Test
    public void receiveMastersReplacesClientsAndGoods() throws Exception {
        startServer("<CLIENTSLIST><CLIENT><ID>1</ID><TY>T</TY><CD>T01</CD><NM>Main store</NM></CLIENT>"
                        + "<CLIENT><ID>2</ID><TY>S</TY><CD>S09</CD><NM>A&amp;B Shop</NM></CLIENT></CLIENTSLIST>",
                "<GOODSLIST><GOODS><ID>1</ID><BC>5001</BC><NO>N1</NO><NM>Tea</NM><AL>T</AL><BQ1>10</BQ1><BQ2>0</BQ2>"
                        + "<BQ3>0</BQ3><RP1>2.5</RP1><SC>4</SC></GOODS>"
                        + "<GOODS><ID>2</ID><BC>5002</BC><NO>N2</NO><NM>Rice</NM><AL></AL><BQ1>0</BQ1><BQ2>5</BQ2>"
                        + "<BQ3>20</BQ3><RP1>9</RP1><SC>0</SC></GOODS>"
                        + "<GOODS><ID>3</ID><BC>5003</BC><NO>N3</NO><NM>Salt</NM><AL></AL><BQ1>0</BQ1><BQ2>0</BQ2>"
                        + "<BQ3>0</BQ3><RP1>1</RP1><SC>2</SC></GOODS></GOODSLIST>");
        launch();
        // With every answer a 500 the receive fails on the clients list, and the two stored goods
        // are kept.
        status = 500;
        menu(5);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Could not receive clients");
        assertEquals(2, db.getGoodsHelper().getGoodsCount());
        status = 200;
        menu(5);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A good answer replaces the goods: the count becomes 3, 4901 is gone and Rice's third box
        // size is 20.
        waitForToast("Goods registered : 3");
        assertEquals("    Goods:3", ((TextView) activity.findViewById(R.id.textGoodsCount)).getText().toString());
        assertNull(db.getGoodsHelper().getGoods("4901"));
        assertEquals(20.0, db.getGoodsHelper().getGoods("5002").getBoxQty3(), 0);
        // The name sent escaped as A&amp;B is stored unescaped.
        assertEquals("A&B Shop", db.getClientsHelper().getClients("S").get(0).getName());
        Spinner clients = activity.findViewById(R.id.spinClients);
        // The spinner is reloaded for trade type T, which now has the single client Main store.
        assertEquals(1, clients.getCount());
        assertEquals("Main store (T01)", clients.getItemAtPosition(0).toString());
    }

    @Test
    public void receiveMastersWithNoServerToastsTheFailure() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a free port that nothing listens on,
        // so the connection is refused.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = unused.getLocalPort();
        }
        pointSettingsAt(port);
        launch();
        menu(5);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Could not receive clients");
        // The failed receive leaves the stored goods as they were.
        assertEquals(2, db.getGoodsHelper().getGoodsCount());
    }

    @Test
    public void sendPostsTheShownRowsEscaped() throws Exception {
        // This name holds &, < and >, to check the escaping of the sent XML.
        db.getGoodsHelper().createGoods(new Goods(0, "4903", "G3", "A&B <1>", "", 0, 0, 0, 0, 0));
        startServer("", "");
        launch();
        select(R.id.spinTradeType, S);
        scan("4903");
        scan("4903");
        // Two scans of 4903 and one of an unregistered code give the two rows that the count
        // attribute reports.
        scan("777");
        menu(2);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Barcodes sent");
        assertEquals(1, posted.size());
        String sent = posted.get(0);
        assertTrue(sent, sent.startsWith("<GOODSQTYLIST count='2'><CLIENT><TY>S</TY><CD>S01</CD><NM>Shop</NM></CLIENT>"
                + "<GQ><BC>4903</BC><NO>G3</NO><NM>A&amp;B &lt;1&gt;</NM><BOXQTY>0.0</BOXQTY><QTY>2.0</QTY><ST>"));
        // An unregistered row sends its barcode as its goods number, with zero boxes.
        assertTrue(sent, sent.contains("<GQ><BC>777</BC><NO>777</NO><NM>(unregistered)</NM><BOXQTY>0.0</BOXQTY><QTY>1.0</QTY>"));
        // The error answer still records the body, so posted reaches 2 here.
        status = 500;
        menu(2);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Could not send barcodes");

        // Under P, send opens no confirmation dialog, and after a pause posted is still 2, so
        // nothing was sent.
        select(R.id.spinTradeType, P);
        scan("4903");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        menu(2);
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        Thread.sleep(200);
        idle();
        assertEquals(2, posted.size());
    }
}
