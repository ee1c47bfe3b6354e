/*
 * Robolectric tests that start the conference activity from its deep-link intent and work its
 * dialogs as a user would: status, sound volume, chat, personal chat, comment and orientation
 * confirmation. Conference activities come from start(), which records each controller so tearDown
 * can pass them all to Device.finish. Dialogs are opened through tap(), which clicks a control,
 * idles the main looper and returns the new dialog, checking that it is showing. setUp clears the
 * camera list and opens a Microphone, which tearDown closes.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The conference screen's dialogs, each opened through the screen's control that opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceDialogsTest {

    /**
     * Every controller that start() creates is kept here, so each conference is finished after its
     * test.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Microphone mic;

    @Before
    public void setUp() {
        // With no camera registered, the status test expects the no-camera text and a zero video
        // target.
        ShadowCamera.clearCameraInfo();
        mic = new Microphone();
    }

    @After
    public void tearDown() {
        Device.finish(controllers);
        mic.close();
    }

    private ActivityController<vqsmCollaboActivity> start() {
        return start("Hanako");
    }

    /** Starts the conference the way the portal does, the manifest's filter picking the activity. */
    private ActivityController<vqsmCollaboActivity> start(String userName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vqscollabo-nc5-1-bis1://localhost/vqs/c.getvct.php?p1=user1&h2=pw1&reserveid=room1&retmethod="));
        intent.putExtra("EnableVideo", 1);
        intent.putExtra("UserName", userName);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The manifest's filter must resolve the intent to vqsmCollaboActivity; the activity is
        // then built directly with the same intent.
        assertEquals(vqsmCollaboActivity.class.getName(), ri.activityInfo.name);
        ActivityController<vqsmCollaboActivity> c = Robolectric.buildActivity(vqsmCollaboActivity.class, intent).setup();
        controllers.add(c);
        return c;
    }

    /** Taps the screen's control and gives back the dialog it opened. */
    private static Dialog tap(Activity screen, int id) {
        // Comparing with the latest dialog from before the click makes the check fail if nothing
        // new opened or if the new dialog is not showing.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper, which may be what shows the
        // dialog.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text shows whole on one line of its view. */
    private static boolean whole(TextView view) {
        // Measures the text with the view's own paint against its width less total padding,
        // compound drawables included. A view that is not laid out has width 0 and fails for any
        // non-empty text.
        return view.getPaint().measureText(view.getText().toString())
                <= view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
    }

    private static void idle() {
        // Runs every task on the paused main looper that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableId(View view) {
        // The resource id the background drawable was created from, as Robolectric's shadow
        // records it.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void statusShowsTheDeviceTheMediaAndTheTrafficAndRefreshesEveryFiveSeconds() throws Exception {
        vqsmCollaboActivity conf = start().get();
        Dialog status = tap(conf, R.id.textviewStatus);

        assertEquals("Refreshed every 5 s", text(status, R.id.textviewComment));
        assertEquals(Build.MODEL, text(status, R.id.edittextModel));
        assertEquals("Android " + Build.VERSION.RELEASE, text(status, R.id.edittextRelease));
        assertTrue(text(status, R.id.edittextMyMem).matches("Mem:\\d+KBytes"));
        assertEquals("Built-in mic (Vol:100)", text(status, R.id.edittextMicVol));
        assertTrue(text(status, R.id.edittextSpeakerVol).startsWith("Built-in speaker (Vol:100  MainVol:"));
        assertEquals("The camera cannot be used.", text(status, R.id.edittextCam));
        // targets: 22050 Hz x 16 bit, and no video without a camera
        assertEquals("(352800)", text(status, R.id.edittextSendTargetAudio));
        assertEquals("(0)", text(status, R.id.edittextSendTargetVideo));
        assertEquals("(352800)", text(status, R.id.edittextTargetAudio0));
        // Each of these fields must fit on one line of its laid-out view, and the failure message
        // is the field's text.
        for (int id : new int[] {R.id.textviewComment, R.id.edittextModel, R.id.edittextMyMem, R.id.edittextMicVol,
                R.id.edittextSpeakerVol, R.id.edittextCam, R.id.edittextSendTargetAudio, R.id.edittextTargetAudio0}) {
            assertTrue(text(status, id), whole(status.findViewById(id)));
        }

        // the user turns the mic down and speaks; the figures on screen change with the next refresh
        ((SeekBar) conf.findViewById(R.id.seekBarRecVol)).setProgress(40);
        assertEquals("Built-in mic (Vol:100)", text(status, R.id.edittextMicVol));
        // Waits up to 6 s of real time, just over one 5 s refresh. Each pass feeds a microphone
        // period and calls Device.clock(40) until the volume no longer ends in "100)".
        long end = System.currentTimeMillis() + 6000;
        while (text(status, R.id.edittextMicVol).endsWith("100)") && System.currentTimeMillis() < end) {
            mic.period();
            Device.clock(40);
        }
        assertEquals("Built-in mic (Vol:40)", text(status, R.id.edittextMicVol));
        long sent = Long.parseLong(text(status, R.id.edittextSendAudio));
        long received = Long.parseLong(text(status, R.id.edittextAudio0));
        assertTrue(sent > 0 && received > 0);
        // The totals must equal the audio counts alone, and the frame rate reads 0.0, in line with
        // the absent camera.
        assertEquals(String.valueOf(sent), text(status, R.id.edittextSendTotal));
        assertEquals(String.valueOf(received), text(status, R.id.edittextTotal0));
        assertEquals("Frames/s: 0.0(0.0)", text(status, R.id.edittextFPS));

        ((Button) status.findViewById(R.id.buttonStatusClose)).performClick();
        idle();
        assertFalse(status.isShowing());
    }

    @Test
    public void soundVolumeMirrorsTheScreensVolumeAndMuteBothWays() {
        vqsmCollaboActivity conf = start().get();
        SeekBar play = conf.findViewById(R.id.seekBarPlayVol);
        SeekBar rec = conf.findViewById(R.id.seekBarRecVol);
        ToggleButton playMute = conf.findViewById(R.id.togglebuttonPlayMute);
        ToggleButton recMute = conf.findViewById(R.id.togglebuttonRecMute);
        // The screen's controls are set first, with recording muted, so the dialog has to open
        // mirroring them.
        play.setProgress(70);
        rec.setProgress(30);
        recMute.performClick();

        Dialog sound = tap(conf, R.id.buttonSet);
        assertEquals("room1", text(sound, R.id.textviewConfName));
        assertEquals("Version 1.0 (nc5-1-bis1)\nCopyright (C) VQSCollabo", text(sound, R.id.textviewVerNo));
        SeekBar dlgPlay = sound.findViewById(R.id.seekbarVolPlay);
        SeekBar dlgRec = sound.findViewById(R.id.seekbarVolRec);
        ToggleButton dlgPlayMute = sound.findViewById(R.id.togglebuttonPlayMute4SoundDlg);
        ToggleButton dlgRecMute = sound.findViewById(R.id.togglebuttonRecMute4SoundDlg);
        assertTrue(dlgPlay.getWidth() > 0 && dlgRec.getWidth() > 0);
        assertEquals(70, dlgPlay.getProgress());
        assertEquals(30, dlgRec.getProgress());
        assertTrue(dlgRecMute.isChecked());
        // A muted side's bar is INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, dlgRec.getVisibility());
        assertFalse(dlgPlayMute.isChecked());
        assertEquals(View.VISIBLE, dlgPlay.getVisibility());

        // Changes in the dialog reach the screen's controls at once, before Enter is pressed.
        dlgPlay.setProgress(25);
        assertEquals(25, play.getProgress());
        dlgPlayMute.performClick();
        assertTrue(playMute.isChecked());
        assertEquals(View.INVISIBLE, dlgPlay.getVisibility());
        dlgRecMute.performClick();
        assertFalse(recMute.isChecked());
        assertEquals(View.VISIBLE, dlgRec.getVisibility());
        dlgRec.setProgress(55);
        assertEquals(55, rec.getProgress());

        // Enter closes the dialog without an idle() call.
        sound.findViewById(R.id.buttonVolEnter).performClick();
        assertFalse(sound.isShowing());
    }

    @Test
    public void chatSendsTheTypedTextToTheChatViewAndCancelOrKeysSendNothing() {
        vqsmCollaboActivity conf = start().get();
        TextView chat = conf.findViewById(R.id.textviewChat);

        Dialog send = tap(conf, R.id.buttonSend);
        ((EditText) send.findViewById(R.id.edittextSendChat)).setText("  Hello room ");
        send.findViewById(R.id.buttonSendOK).performClick();
        assertFalse(send.isShowing());
        assertEquals("Hanako: Hello room\n", chat.getText().toString());

        send = tap(conf, R.id.buttonSend);
        ((EditText) send.findViewById(R.id.edittextSendChat)).setText("never mind");
        // Cancel, and then the Back key, close the dialog; the final chat text proves neither one
        // added a line.
        send.findViewById(R.id.buttonSendCancel).performClick();
        assertFalse(send.isShowing());

        send = tap(conf, R.id.buttonSend);
        ((EditText) send.findViewById(R.id.edittextSendChat)).setText("not this either");
        send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(send.isShowing());

        send = tap(conf, R.id.buttonSend);
        EditText edit = send.findViewById(R.id.edittextSendChat);
        edit.setText("Bye");
        // Enter, as a key-up on the edit field itself, sends the text as OK does.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(send.isShowing());
        assertEquals("Hanako: Hello room\nHanako: Bye\n", chat.getText().toString());
    }

    @Test
    public void chatBackspaceDeletesOneCharacterPerPress() {
        vqsmCollaboActivity conf = start().get();
        Dialog send = tap(conf, R.id.buttonSend);
        EditText edit = send.findViewById(R.id.edittextSendChat);
        edit.setText("Hello");
        edit.setSelection(5);

        // A key press is a down event and an up event. "Hello" losing only its last character
        // shows the pair deletes once, not twice.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("Hell", edit.getText().toString());
    }

    @Test
    public void aChatWithNoNameShowsTheTextAlone() {
        // a customer's conference: the portal has no user name to give
        vqsmCollaboActivity conf = start(null).get();
        Dialog send = tap(conf, R.id.buttonSend);
        ((EditText) send.findViewById(R.id.edittextSendChat)).setText("Hello room");
        send.findViewById(R.id.buttonSendOK).performClick();
        // With a null UserName extra, no "name: " prefix is added.
        assertEquals("Hello room\n", ((TextView) conf.findViewById(R.id.textviewChat)).getText().toString());
    }

    @Test
    public void personalChatShowsEachPersonsLogBehindATabAndChimesForAHiddenTab() {
        // Made before the activity starts; its players list is where the chime's MediaPlayer is
        // looked for.
        Device device = new Device();
        vqsmCollaboActivity conf = start().get();
        // what the media engine's receive calls with a personal message
        conf.recvPersonalChat(1, "Taro", "Hi <Hanako>");

        Dialog personal = tap(conf, R.id.buttonNChat);
        Button[] tab = new Button[6];
        for (int i = 0; i < 6; i++) {
            // Tabs buttonPersonalTab0 to 5 are found by resource name. Slot 1, the one the message
            // named, shows the sender and is the only enabled tab.
            tab[i] = personal.findViewById(conf.getResources().getIdentifier("buttonPersonalTab" + i, "id", conf.getPackageName()));
            assertEquals(i == 1 ? "Taro" : "----", tab[i].getText().toString());
            assertTrue(whole(tab[i]));
            assertEquals(i == 1, tab[i].isEnabled());
        }
        TextView log = personal.findViewById(R.id.textviewPersonalChat);
        assertEquals("", log.getText().toString());
        // Tab 0 starts with the tab_2_d background and the log is empty, although the message went
        // to slot 1.
        assertEquals(R.drawable.btn_5_1_tab_2_d, drawableId(tab[0]));

        tab[1].performClick();
        assertEquals("Taro: Hi <Hanako>\n", log.getText().toString());
        // Clicking a tab shows its log and moves tab_2_d to that tab, while tab 0 changes to
        // tab_1_d.
        assertEquals(R.drawable.btn_5_1_tab_2_d, drawableId(tab[1]));
        assertEquals(R.drawable.btn_5_1_tab_1_d, drawableId(tab[0]));

        // on the shown tab the message is added to the log; on a hidden one the tab lights up and chimes
        conf.recvPersonalChat(1, "Taro", "Are you there?");
        assertEquals("Taro: Hi <Hanako>\nTaro: Are you there?\n", log.getText().toString());
        // A message to the tab on show creates no player.
        assertTrue(device.players.isEmpty());
        conf.recvPersonalChat(3, "Jiro", "Hello");
        assertEquals("Jiro", tab[3].getText().toString());
        assertTrue(tab[3].isEnabled());
        // A message to a hidden tab fills in the tab's name, enables it and gives it tab_1_a. It
        // also plays chat_recieve through a new MediaPlayer.
        assertEquals(R.drawable.btn_5_1_tab_1_a, drawableId(tab[3]));
        MediaPlayer chime = device.players.get(0);
        assertEquals(R.raw.chat_recieve, shadowOf(chime).getSourceResId());
        assertTrue(chime.isPlaying());
        tab[3].performClick();
        assertEquals("Jiro: Hello\n", log.getText().toString());

        personal.findViewById(R.id.buttonSendPersonalCancel).performClick();
        assertFalse(personal.isShowing());
        // opened again, it shows the tab it was left on
        personal = tap(conf, R.id.buttonNChat);
        // The reopened dialog shows tab 3's log, the tab it was left on, rather than tab 0's.
        assertEquals("Jiro: Hello\n", text(personal, R.id.textviewPersonalChat));
    }

    @Test
    public void commentOpensUnderItsButtonAndClosesOnTheNextTap() {
        vqsmCollaboActivity conf = start().get();
        View button = conf.findViewById(R.id.buttonCom);
        int[] at = new int[2];
        // The button's screen position, read before the tap, is where the comment window is
        // expected.
        button.getLocationOnScreen(at);

        Dialog comment = tap(conf, R.id.buttonCom);
        assertEquals(conf.getString(R.string.MES_WB_STR_COMMENT), text(comment, R.id.textviewcomment));
        TextView tv = comment.findViewById(R.id.textviewcomment);
        // 16 sp is converted with the screen's display metrics and compared within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, conf.getResources().getDisplayMetrics()),
                tv.getTextSize(), 0.01);
        WindowManager.LayoutParams lp = comment.getWindow().getAttributes();
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner: x matches the
        // button's left edge and y its bottom.
        assertEquals(Gravity.TOP | Gravity.LEFT, lp.gravity);
        assertEquals(at[0], lp.x);
        assertEquals(at[1] + button.getHeight(), lp.y);

        // The second click goes straight to the button rather than through tap(), because it has
        // to close the dialog instead of opening one.
        button.performClick();
        assertFalse(comment.isShowing());
    }

    @Test
    public void turningTheScreenShowsTheOrientationConfirmationOnTheConferenceScreenOnly() {
        ActivityController<vqsmCollaboActivity> c = start();
        vqsmCollaboActivity conf = c.get();

        // Switches the qualifiers to landscape and delivers the change through the controller.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        idle();
        // assertSame shows the activity handled the change itself and was not recreated.
        assertSame(conf, c.get());  // the conference goes on
        DialogFragment check = (DialogFragment) conf.getFragmentManager().findFragmentByTag("orientation");
        assertNotNull(check);
        Dialog dialog = check.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(conf.getString(R.string.MES_ORIENTATION), text(dialog, R.id.textviewconfirmdlgmes));
        // Back down and up dismiss the confirmation, and idling lets its fragment be removed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(conf.getFragmentManager().findFragmentByTag("orientation"));

        // any other screen refuses it
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // executePendingTransactions attaches the fragment at once, so the exception has to
            // come from inside the try. If it does not, the AssertionError below escapes the
            // UnsupportedOperationException clause and fails the test.
            DFOrientationCheck.newInstance(R.string.MES_ORIENTATION).show(other.getFragmentManager(), "orientation");
            other.getFragmentManager().executePendingTransactions();
            throw new AssertionError("shown on another screen");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
