/*
 * Robolectric tests of the whiteboard dialog: each test opens the conference activity from a deep
 * link, presses its whiteboard button and then drives the dialog with synthetic touches, button
 * taps and list picks. Results are read from the surface view's drawing and work bitmaps, from the
 * material view's background, from toasts and from files the board writes. The fields are filled
 * anew by the set-up method before every test, and each helper ends by advancing the main looper's
 * clock so that work the board posts has run before anything is asserted.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The whiteboard's jobs, each started from the conference screen's whiteboard button. */
@RunWith(RobolectricTestRunner.class)
public class dlgWhiteBoardTest {

    /**
     * Kept so that teardown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<vqsmCollaboActivity> controller;
    private vqsmCollaboActivity conf;
    private dlgWhiteBoard wb;
    private svwhiteboard sv;

    @Before
    public void openTheBoard() {
        // The same deep link the portal would send, with the scheme the activity's intent filter
        // must accept.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vqscollabo-nc5-1-bis1://localhost/vqs/c.getvct.php?p1=user1&h2=pw1&reserveid=room1&retmethod="));
        // Fails set-up early if the manifest no longer routes this URI to the conference activity.
        assertEquals(vqsmCollaboActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the idle below.
        controller = Robolectric.buildActivity(vqsmCollaboActivity.class, intent).setup();
        conf = controller.get();
        idle(1000);  // the board builds itself; the speaker's first wait runs out
        conf.findViewById(R.id.buttonWhiteBoard).performClick();
        idle(100);
        // Taken from the activity's own field rather than from ShadowDialog, so the tests act on
        // the instance the activity manages and reopens.
        wb = conf.m_dlgWB;
        assertTrue(wb.isShowing());
        wb.onWindowFocusChanged(true);  // what the platform tells a window that comes to the front
        // Its bitmaps are what layer() and the pointer tests read; the reference stays valid after
        // the board is closed and opened again.
        sv = wb.findViewById(R.id.surfaceviewDrawLayer);
    }

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    /**
     * The main looper is paused under Robolectric, so delayed tasks run only when this moves its
     * clock forward by ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger moved from (x0, y0) to (x1, y1); moves closer than 1 ms apart are dropped by the board. */
    private static void drag(View v, float x0, float y0, float x1, float y1) throws InterruptedException {
        // Touches go through dispatchTouchEvent, so the view's own touch handling decides what is
        // drawn or moved.
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves; for 50,50 to 150,90 the fifth lands on (100,70), the point
        // drawsAFreeLine checks.
        for (int i = 1; i <= 10; i++) {
            // The pause spaces out the moves for the rule in the note above; without it moves
            // could arrive too close together.
            Thread.sleep(2);
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        // Lets the board finish whatever it posts after the finger is lifted.
        idle(200);
    }

    private void tap(int id) {
        wb.findViewById(id).performClick();
        idle(100);
    }

    /** Picks a row of the list in the dialog shown last (pen lists, File menu, material lists). */
    private static void pickRow(int row) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Material lists carry their own ListView with this id; the other dialogs are plain
        // AlertDialogs whose list is used instead, and any other dialog fails the cast.
        ListView list = d.findViewById(R.id.listMaterial);
        shadowOf(list != null ? list : ((AlertDialog) d).getListView()).performItemClick(row);
        idle(200);
    }

    /** Answers the confirmation dialog shown last. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirmDlgPositive).performClick();
        idle(200);
    }

    private int layer(int x, int y) {
        // Returns ARGB; 0 is a fully transparent pixel, which the tests read as "nothing drawn
        // here".
        return sv.m_bitmapDraw.getPixel(x, y);
    }

    /** The board's background picture, at (x, y). */
    private int background(int x, int y) {
        // Throws ClassCastException while the page is still the plain white ColorDrawable, so call
        // it only once a picture is loaded.
        return ((BitmapDrawable) wb.findViewById(R.id.viewMaterial).getBackground()).getBitmap().getPixel(x, y);
    }

    /**
     * Writes a 200 by 200 PNG of one colour, creating parent folders first, and returns the same
     * file so it can be passed straight on.
     */
    private static File png(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void drawsAFreeLine() throws Exception {
        drag(sv, 50, 50, 150, 90);
        assertEquals(Color.BLACK, layer(100, 70));
        // 50 px below the stroke, so it must stay transparent.
        assertEquals(0, layer(100, 120));
    }

    @Test
    public void drawsEachFigure() throws Exception {
        tap(R.id.buttonPenStyle);
        // Row numbers are positions in the pen style list, as the notes beside them name.
        pickRow(5);  // filled rectangle
        drag(sv, 20, 20, 80, 80);
        assertEquals(Color.BLACK, layer(50, 50));
        tap(R.id.buttonPenStyle);
        pickRow(4);  // rectangle
        drag(sv, 120, 20, 180, 80);
        // The outline's left edge at x=120 is drawn while the centre at (150,50) stays empty.
        assertEquals(Color.BLACK, layer(120, 50));
        assertEquals(0, layer(150, 50));
        tap(R.id.buttonPenStyle);
        pickRow(1);  // line
        drag(sv, 20, 120, 180, 120);
        assertEquals(Color.BLACK, layer(100, 120));
        tap(R.id.buttonPenStyle);
        pickRow(3);  // filled circle
        drag(sv, 20, 150, 80, 210);
        assertEquals(Color.BLACK, layer(50, 180));
        // (22,152) is about 40 px from the box centre (50,180), beyond the 30 px half-width, so a
        // circle fitted to the 20..80 box leaves it clear.
        assertEquals(0, layer(22, 152));
        tap(R.id.buttonPenStyle);
        pickRow(2);  // circle
        drag(sv, 120, 150, 180, 210);
        assertEquals(Color.BLACK, layer(120, 180));
        // Like the rectangle, the outline passes through the box's left edge and leaves its centre
        // empty.
        assertEquals(0, layer(150, 180));
    }

    @Test
    public void theEraserClearsWhatWasDrawn() throws Exception {
        tap(R.id.buttonPenStyle);
        pickRow(5);
        // A filled black square from 20 to 120 that both erasers then work on.
        drag(sv, 20, 20, 120, 120);
        tap(R.id.buttonPenStyle);
        pickRow(7);  // eraser
        drag(sv, 20, 40, 120, 40);
        assertEquals(0, layer(70, 40));
        tap(R.id.buttonPenStyle);
        pickRow(6);  // erase an area
        drag(sv, 60, 60, 120, 120);
        // (90,90) lies inside the erased area from 60 to 120, while (30,90) lies left of it and
        // keeps its black.
        assertEquals(0, layer(90, 90));
        assertEquals(Color.BLACK, layer(30, 90));
    }

    @Test
    public void typedTextBecomesAPictureOnTheBoard() throws Exception {
        tap(R.id.togglebuttonText);
        View pointer = wb.findViewById(R.id.imageviewTextPointer);
        assertEquals(View.VISIBLE, pointer.getVisibility());
        // drag the text pointer and let go: the text dialog opens there
        drag(pointer, 10, 10, 60, 60);
        Dialog text = ShadowDialog.getLatestDialog();
        // Letting go of the pointer must open the text dialog, the last dialog shown.
        assertTrue(text instanceof dlgText);
        ((EditText) text.findViewById(R.id.edittextText)).setText("Hello");
        text.findViewById(R.id.buttonEnter).performClick();
        idle(200);
        assertFalse(text.isShowing());
        assertEquals(conf.getString(R.string.MES_SEND), ShadowToast.getTextOfLatestToast());
        // Counts every non-transparent pixel of the layer, so the check does not depend on where
        // or in which font the text lands.
        int drawn = 0;
        for (int y = 0; y < sv.m_bitmapDraw.getHeight(); y++) {
            for (int x = 0; x < sv.m_bitmapDraw.getWidth(); x++) {
                drawn += Color.alpha(layer(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(drawn > 20);
    }

    @Test
    public void theDeleteKeyRemovesOneCharacter() throws Exception {
        tap(R.id.togglebuttonText);
        drag(wb.findViewById(R.id.imageviewTextPointer), 10, 10, 60, 60);
        EditText et = ShadowDialog.getLatestDialog().findViewById(R.id.edittextText);
        et.setText("Hello");
        // The caret sits after the fifth character, so DEL removes the one before it.
        et.setSelection(5);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("Hell", et.getText().toString());
    }

    @Test
    public void penMemorySavesAndRestoresThreePresets() throws Exception {
        tap(R.id.buttonpenmemoryset);
        Dialog mem = ShadowDialog.getLatestDialog();
        // Slot 2 is selected before the pen settings, so the settings are stored in that slot.
        mem.findViewById(R.id.togglebuttonmemory2).performClick();
        mem.findViewById(R.id.linebutton).performClick();
        mem.findViewById(R.id.size4button).performClick();
        mem.findViewById(R.id.redbutton).performClick();
        mem.findViewById(R.id.buttonsetenter).performClick();
        idle(100);
        assertFalse(mem.isShowing());
        // Saving one slot still leaves a file for each of the three.
        for (int i = 1; i <= 3; i++) {
            assertTrue(new File(conf.m_strSavePath + "penmemory" + i + ".txt").exists());
        }
        // The second file holds four lines, the last being the value of drawDefine.RED.
        assertEquals("3\n0\n6\n" + drawDefine.RED + "\n",
                new String(Files.readAllBytes(new File(conf.m_strSavePath + "penmemory2.txt").toPath())));

        tap(R.id.buttonpenmemory2);
        // the stroke right after a preset is picked is skipped (the board's pen memory state 11)
        drag(sv, 20, 250, 200, 250);
        // (110,250) lies on the first stroke after the preset was picked, which must leave
        // nothing.
        assertEquals(0, layer(110, 250));
        drag(sv, 20, 300, 200, 300);
        int c = layer(110, 300);
        // The colour is checked by ranges rather than by one exact value.
        assertTrue(Color.alpha(c) > 0 && Color.red(c) > 200 && Color.green(c) < 100);
        // 5 px below the stroke's centre line must be empty.
        assertEquals(0, layer(110, 305));  // 6 px wide
    }

    @Test
    public void arrowAndTextPointers() throws Exception {
        tap(R.id.togglebuttonMyArrow);
        View arrow = wb.findViewById(R.id.imageviewArrow0);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // the arrow is drawn at its place on the board, and follows the finger
        drag(arrow, 0, 0, 40, 50);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        // The view's margins give its place on the board; 16 px inside that corner the work bitmap
        // must hold the arrow colour the test expects.
        assertEquals(0xFFE02020, sv.m_bitmapWorkOffScreen.getPixel(p.leftMargin + 16, p.topMargin + 16));
        tap(R.id.togglebuttonMyArrow);
        // Switching the arrow off collapses its view to zero width and clears that pixel.
        assertEquals(0, arrow.getLayoutParams().width);
        assertEquals(0, sv.m_bitmapWorkOffScreen.getPixel(p.leftMargin + 16, p.topMargin + 16));

        tap(R.id.togglebuttonText);
        View pointer = wb.findViewById(R.id.imageviewTextPointer);
        // The board sets this width itself; the value is not read from the layout.
        assertEquals(72, pointer.getWidth());  // the size the board gives the text pointer
        p = (ViewGroup.MarginLayoutParams) pointer.getLayoutParams();
        // The text pointer is drawn into the work bitmap like the arrow, in its own colour.
        assertEquals(0xFF20A020, sv.m_bitmapWorkOffScreen.getPixel(p.leftMargin + 16, p.topMargin + 16));
        tap(R.id.togglebuttonText);
        assertEquals(0, pointer.getLayoutParams().width);
    }

    @Test
    public void theTextPointerShowsAgainWhereItWasLeft() throws Exception {
        tap(R.id.togglebuttonText);
        View pointer = wb.findViewById(R.id.imageviewTextPointer);
        // Runs twice: once with a drag that ends where it began, once with a drag by (30,60).
        for (int move = 0; move <= 30; move += 30) {
            drag(pointer, 10, 10, 10 + move, 10 + 2 * move);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) pointer.getLayoutParams();
            int left = p.leftMargin;
            int top = p.topMargin;
            // Off and on again; the margins afterwards must equal those before.
            tap(R.id.togglebuttonText);
            tap(R.id.togglebuttonText);
            p = (ViewGroup.MarginLayoutParams) pointer.getLayoutParams();
            assertEquals(left, p.leftMargin);
            assertEquals(top, p.topMargin);
        }
    }

    @Test
    public void pagesOfTheMaterialAndClearing() throws Exception {
        // a new board shows its white page
        View page = wb.findViewById(R.id.viewMaterial);
        // A new board's page spans the same width as the drawing surface.
        assertEquals(sv.getWidth(), page.getWidth());
        assertEquals(Color.WHITE, ((ColorDrawable) page.getBackground()).getColor());

        // Two folders under the material path: "1" with two pages, "2" with one, read in that
        // order.
        String base = conf.m_strMaterialBasePath;
        png(new File(base + "/1/p1.png"), Color.BLUE);
        png(new File(base + "/1/p2.png"), Color.GREEN);
        png(new File(base + "/2/q1.png"), Color.RED);
        tap(R.id.buttonDLMaterial);  // the material arrives: its first page opens
        assertEquals(Color.BLUE, background(10, 10));
        assertTrue(wb.findViewById(R.id.buttonPageNext).isEnabled() && wb.findViewById(R.id.buttonPaging).isEnabled());
        drag(sv, 50, 50, 150, 50);
        tap(R.id.buttonPageNext);
        assertEquals(Color.GREEN, background(10, 10));
        // The stroke drawn on p1 must not appear on the next page's layer.
        assertEquals(0, layer(100, 50));
        // Next crosses from the first folder into the second.
        tap(R.id.buttonPageNext);
        assertEquals(Color.RED, background(10, 10));
        tap(R.id.buttonPageNext);  // the last page: it stays
        assertEquals(Color.RED, background(10, 10));
        tap(R.id.buttonPagePrevious);
        assertEquals(Color.GREEN, background(10, 10));
        tap(R.id.buttonPagePrevious);
        // p1 again, with its drawing where it was
        assertEquals(Color.BLUE, background(10, 10));
        // The restored stroke from (50,50) to (150,50) is drawn at its middle and near its end,
        // and not 40 px above it.
        assertEquals(Color.BLACK, layer(100, 50));
        assertEquals(Color.BLACK, layer(145, 50));
        assertEquals(0, layer(100, 10));

        tap(R.id.buttonPaging);
        // The paging control picks twice: first the book, then a page of it.
        pickRow(1);  // the second book
        pickRow(0);  // its first page
        assertEquals(Color.RED, background(10, 10));

        drag(sv, 50, 50, 150, 50);
        tap(R.id.buttonWBFile);
        pickRow(1);  // clear the drawing
        confirm();
        // Row 1 of the File menu clears only the layer; the red page stays behind it.
        assertEquals(0, layer(100, 50));
        assertEquals(Color.RED, background(10, 10));
        tap(R.id.buttonWBFile);
        pickRow(0);  // clear the board
        confirm();
        // Row 0 also removes the material picture from the page.
        assertFalse(wb.findViewById(R.id.viewMaterial).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void savesTheBoardAsAPicture() throws Exception {
        drag(sv, 50, 50, 150, 50);
        // Closes the board; saving is then asked for from the conference screen.
        tap(R.id.button3);
        conf.findViewById(R.id.buttonWbd).performClick();
        idle(100);
        confirm();
        assertEquals(conf.getString(R.string.MES_WB_SAVE_FILE_SUCCESS),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastmessage)).getText().toString());
        File[] saved = new File(conf.m_strWhiteBoardPath).listFiles();
        assertEquals(1, saved.length);
        // The file name is fourteen digits followed by .png.
        assertTrue(saved[0].getName().matches("\\d{14}\\.png"));
        Bitmap b = BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(Color.red(b.getPixel(100, 50)) < 60);
        // ORing in 0x0F0F0F equals white only when every channel is at least 0xF0, so off-stroke
        // pixels must be near-white.
        assertEquals(Color.WHITE, b.getPixel(100, 100) | 0x0F0F0F);
    }

    @Test
    public void opensALocalImageOntoTheBoard() throws Exception {
        tap(R.id.buttonWBFile);
        pickRow(2);  // open an image
        // The board asks for a picture with startActivityForResult; Robolectric only records the
        // intent, so the test answers it below.
        Intent pick = shadowOf(conf).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = png(new File(conf.getCacheDir(), "photo.png"), Color.RED);
        // The result is delivered to the activity as if the picker returned this file's URI.
        shadowOf(conf).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(300);
        int c = background(10, 10);
        assertTrue(Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16);
        // (100,700) is away from the picture, and with the same OR check it must be near-white.
        assertEquals(Color.WHITE, background(100, 700) | 0x0F0F0F);  // the picture lies on a white page
    }

    @Test
    public void closesTheBoardAndKeepsItsDrawing() throws Exception {
        drag(sv, 50, 50, 150, 50);
        // Closing the board must write the layer file checked below.
        tap(R.id.button3);
        assertFalse(wb.isShowing());
        // participant 0 keeps the board for the next time it opens
        assertTrue(new File(conf.m_strSavePath + "Save/Resume/data_room1_lyr01.png").exists());
        conf.findViewById(R.id.buttonWhiteBoard).performClick();
        idle(100);
        assertTrue(wb.isShowing());
        // Reopening shows the same dialog, and the same surface view holds the stroke drawn before
        // closing.
        assertEquals(Color.BLACK, layer(100, 50));
    }
}
