/*
 * Robolectric tests of the settings screen, opened the way a conference screen opens it. Each test
 * starts the conference activity from a deep link and clicks its settings control. It then starts
 * SettingActivity from the intent that click produced, and drives the screen's buttons, text
 * fields and confirmation dialogs. The tests check the files written under the external config
 * subfolder or the app's private files folder, along with the dialogs and toasts shown. Every
 * started controller is collected so that tearDown can close them all through Device.finish.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Activities are added in start order, with the conference first, so Device.finish closes the
     * conference before the settings screen.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by open(); the FPS test needs them to hand the settings screen's result
     * back to the conference that started it.
     */
    private vqsmCollaboActivity conf;
    private Intent settingIntent;

    @After
    public void tearDown() {
        // For the conference, Device.finish first waits up to 10 s of wall clock for its sound
        // thread, then pauses, stops and destroys each activity not yet destroyed.
        Device.finish(controllers);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // listeners are ready when get() returns it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The conference as the portal opens it, then its settings control; the settings screen from the intent it started. */
    private SettingActivity open() {
        // The ACTION_VIEW intent carries the custom-scheme link with an empty retmethod, the same
        // kind of link the portal uses to start a conference.
        conf = start(vqsmCollaboActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("vqscollabo-nc5-1-bis1://localhost/vqs/c.getvct.php?p1=user1&h2=pw1&reserveid=room1&retmethod=")));
        // the clock runs on while the conference waits for the first sound of the other side
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        conf.findViewById(R.id.open_setting).performClick();
        // The intent is taken from the conference's started-for-result queue and its target class
        // is checked, so the settings screen runs on exactly what the conference sent.
        ShadowActivity.IntentForResult started = shadowOf(conf).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        settingIntent = started.intent;
        return start(SettingActivity.class, settingIntent);
    }

    private File file(String name) {
        // The name may hold subfolders, such as "Data/PreOpen/room1/a.png"; the path is resolved
        // under external storage plus the CONFIG_SUBFOLDER string.
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.CONFIG_SUBFOLDER) + "/" + name);
    }

    private File file(int nameId) {
        return file(context.getString(nameId));
    }

    private String read(int nameId) throws Exception {
        return new String(Files.readAllBytes(file(nameId).toPath()), "UTF-8");
    }

    /** A file with the login or proxy credentials, kept in the app's own folder: only the app may read it. */
    private File privateFile(int nameId) throws Exception {
        File f = new File(context.getFilesDir(), context.getString(nameId));
        // The credentials must not also appear in the shared config folder.
        assertFalse(file(nameId).exists());
        // No GROUP_* or OTHERS_* POSIX permission may be set, and the failure message lists the
        // set found; a missing file makes getPosixFilePermissions throw, which also fails the
        // test.
        assertFalse(Files.getPosixFilePermissions(f.toPath()).toString(), Files.getPosixFilePermissions(f.toPath()).stream()
                .anyMatch(p -> p.name().startsWith("GROUP") || p.name().startsWith("OTHERS")));
        return f;
    }

    private String readPrivate(int nameId) throws Exception {
        return new String(Files.readAllBytes(privateFile(nameId).toPath()), "UTF-8");
    }

    private static void idle() {
        // idle() runs only the tasks already due on the paused main looper, without moving its
        // clock, which is enough for work posted by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        // Idling after the click lets dialogs and saves that the click posts to the looper happen
        // before the test looks.
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The confirmation shows the message; its positive button goes ahead. */
    private void confirm(int mesId) {
        // The confirmation is taken to be the newest dialog; after the positive click, idling runs
        // the save, and the dialog must then be closed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(mesId), text(d, R.id.textviewconfirmdlgmes));
        d.findViewById(R.id.buttonConfirmDlgPositive).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    /** The message of the open one-button message dialog. */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return text(d, R.id.textviewmesdlgmes);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastmessage)).getText().toString();
    }

    @Test
    public void loginSaveWritesIdPasswordAndTheUrlWithItsScheme() throws Exception {
        SettingActivity s = open();
        type(s, R.id.edittextOrgID, "portal.example/login.php");
        type(s, R.id.edittextID, "user1");
        type(s, R.id.edittextPassword, "pw1");
        click(s, R.id.buttonloginsave);
        confirm(R.string.SETTING_MESSAVE);

        assertEquals("\nuser1\npw1\nhttps://portal.example/login.php\n0\n", readPrivate(R.string.FILE_LOGIN));
    }

    @Test
    public void loginWithoutIdOrPasswordIsRefusedWithItsMessage() {
        SettingActivity s = open();
        type(s, R.id.edittextPassword, "pw1");
        click(s, R.id.buttonloginsave);
        // ID is checked before password: with only a password typed, the ID message comes up.
        assertEquals("ID is not entered.", message());

        type(s, R.id.edittextID, "user1");
        // A password of a single space still counts as not entered, and no login file is written
        // in either case.
        type(s, R.id.edittextPassword, " ");
        click(s, R.id.buttonloginsave);
        assertEquals("Password is not entered.", message());
        assertFalse(new File(context.getFilesDir(), context.getString(R.string.FILE_LOGIN)).exists());
    }

    @Test
    public void echoCancelSaveWritesTheChoiceWhereTheDeviceHasOne() throws Exception {
        // Registering an AEC descriptor with ShadowAudioEffect makes the device report an echo
        // canceller, and only then is the echo-cancel row shown.
        AudioEffect.Descriptor aec = new AudioEffect.Descriptor();
        aec.type = AudioEffect.EFFECT_TYPE_AEC;
        aec.uuid = UUID.randomUUID();
        ShadowAudioEffect.addEffect(aec);
        SettingActivity s = open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.linearlayoutechocancel).getVisibility());

        click(s, R.id.togglebuttonEchoOff);
        click(s, R.id.buttonechocancelsave);
        confirm(R.string.SETTING_MESSAVE);

        // Choosing Off saves "0" followed by a newline.
        assertEquals("0\n", read(R.string.FILE_ECHOCANCEL));
    }

    @Test
    public void fpsSaveWritesTheRateTheConferenceCapsItsCameraAt() throws Exception {
        SettingActivity s = open();
        click(s, R.id.togglebuttonFPS3);
        click(s, R.id.buttonfpssave);
        confirm(R.string.SETTING_MESSAVE);
        assertEquals(context.getString(R.string.FPS_3) + "\n", read(R.string.FILE_FPS));

        // Back sets the screen's result; receiveResult hands it to the conference through the
        // intent that started the screen, and the conference then takes on the saved rate as
        // m_iFPS.
        click(s, R.id.settingbackbutton);
        shadowOf(conf).receiveResult(settingIntent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(Integer.parseInt(context.getString(R.string.FPS_3)), conf.m_iFPS);
    }

    @Test
    public void keepDataSaveWritesTheMonths() throws Exception {
        SettingActivity s = open();
        click(s, R.id.togglebuttonKeepData3month);
        click(s, R.id.buttonkeepdatasave);
        confirm(R.string.SETTING_MESSAVE);

        assertEquals("3\n", read(R.string.FILE_KEEPMATERIAL));
    }

    @Test
    public void keepDataDeleteEmptiesTheDataFoldersOfWhatIsOlderThanTheKeepPeriod() throws Exception {
        SettingActivity s = open();
        // 62 days is 62 × 24 × 3600 × 1000 = 5,356,800,000 ms, more than an int holds, so the L
        // keeps the product in long arithmetic.
        long twoMonthsAgo = System.currentTimeMillis() - 62L * 24 * 3600 * 1000;
        for (String name : new String[] {"Data/PreOpen/room1/a.png", "Save/b.png", "log/c.txt", "tmp/d"}) {
            file(name).getParentFile().mkdirs();
            Files.write(file(name).toPath(), new byte[] {1});
            file(name).setLastModified(twoMonthsAgo);
        }
        // Creating room1 made the PreOpen folder new again, so its own time is set back as well.
        file("Data/PreOpen").setLastModified(twoMonthsAgo);
        // Written now, this file is newer than the keep period and must survive the delete.
        Files.write(file("Save/new.png").toPath(), new byte[] {1});
        click(s, R.id.buttonkeepdatadel);
        confirm(R.string.SETTING_MESDEL);

        // Data, log and tmp must end with nothing left in them at all.
        for (String dir : new String[] {"Data", "log", "tmp"}) {
            assertEquals(dir, 0, file(dir).list().length);
        }
        // Only the fresh file remains in Save.
        assertEquals("new.png", String.join(",", file("Save").list()));
        assertEquals(context.getString(R.string.MES_DEL), toast());
    }

    @Test
    public void hostAddChecksItsFieldsAndWritesTheRoomSoftOrMaterialList() throws Exception {
        SettingActivity s = open();
        // Choosing to use the host list shows its editing panel.
        click(s, R.id.buttonhostsuse);
        assertEquals(View.VISIBLE, s.findViewById(R.id.linerlayoutHostsSetting).getVisibility());
        type(s, R.id.edittextHostsOrgID, "org1");
        type(s, R.id.edittextHostsID, "rs1");
        // With organization and ID filled in but no address, adding is refused with the address
        // message.
        click(s, R.id.buttonhostsadd);
        assertEquals("Room soft address is not entered.", message());

        type(s, R.id.edittextHostsIP, "localhost");
        click(s, R.id.buttonhostsadd);
        confirm(R.string.SETTING_MESUPDATE);
        // Each entry is one line made of an org_id_address key, followed by the organization, the
        // ID and the address, separated by commas.
        assertEquals("org1_rs1_localhost,org1,rs1,localhost\n", read(R.string.FILE_RSHOSTS));
        assertEquals(1, ((ListView) s.findViewById(R.id.listviewhosts)).getCount());

        // The material toggle switches the list to the material file, which is still empty, so the
        // count drops to 0.
        click(s, R.id.togglebuttonHostsMaterial);
        assertEquals(0, ((ListView) s.findViewById(R.id.listviewhosts)).getCount());
        type(s, R.id.edittextHostsOrgID, "org1");
        type(s, R.id.edittextHostsID, "mt1");
        type(s, R.id.edittextHostsIP, "localhost");
        click(s, R.id.buttonhostsadd);
        confirm(R.string.SETTING_MESUPDATE);
        assertEquals("org1_mt1_localhost,org1,mt1,localhost\n", read(R.string.FILE_MATEHOSTS));
        // Adding a material host leaves the room soft list unchanged.
        assertEquals("org1_rs1_localhost,org1,rs1,localhost\n", read(R.string.FILE_RSHOSTS));
    }

    @Test
    public void hostSelectedInTheListIsDeleted() throws Exception {
        // The two entries are written before the screen opens, so the screen has them when it
        // starts.
        file(R.string.FILE_RSHOSTS).getParentFile().mkdirs();
        Files.write(file(R.string.FILE_RSHOSTS).toPath(),
                "o1_rs1_localhost,o1,rs1,localhost\no2_rs2_localhost,o2,rs2,localhost\n".getBytes("UTF-8"));
        SettingActivity s = open();
        click(s, R.id.buttonhostsuse);
        ListView list = s.findViewById(R.id.listviewhosts);
        // Selecting the rs2 row fills the fields from that entry, with organization o2 and address
        // localhost.
        shadowOf(list).clickFirstItemContainingText("rs2");
        assertEquals("o2", ((EditText) s.findViewById(R.id.edittextHostsOrgID)).getText().toString());
        assertEquals("localhost", ((EditText) s.findViewById(R.id.edittextHostsIP)).getText().toString());

        // Only the selected entry, the second line, is removed from the file and from the list.
        click(s, R.id.buttonhostsdel);
        confirm(R.string.SETTING_MESDEL);
        assertEquals("o1_rs1_localhost,o1,rs1,localhost\n", read(R.string.FILE_RSHOSTS));
        assertEquals(1, list.getCount());
        assertEquals(context.getString(R.string.MES_DEL), toast());

        // With nothing selected, delete still asks for confirmation and then reports
        // CONFIG_MESNOTSEL in a toast.
        click(s, R.id.buttonhostsdel);
        confirm(R.string.SETTING_MESDEL);
        assertEquals(context.getString(R.string.CONFIG_MESNOTSEL), toast());
    }

    @Test
    public void hostListUseNeedsARoomSoftListAndNotUseRemovesIt() throws Exception {
        SettingActivity s = open();
        click(s, R.id.buttonhostsuse);
        // Saving "use" while the room soft list is empty shows an error and writes no use file.
        click(s, R.id.buttonhostssave);
        assertEquals(context.getString(R.string.SETTING_MES_ERR_USEHOSTS), message());
        assertFalse(file(R.string.FILE_USEHOSTS).exists());

        type(s, R.id.edittextHostsOrgID, "org1");
        type(s, R.id.edittextHostsID, "rs1");
        type(s, R.id.edittextHostsIP, "localhost");
        click(s, R.id.buttonhostsadd);
        confirm(R.string.SETTING_MESUPDATE);
        click(s, R.id.buttonhostssave);
        confirm(R.string.SETTING_MESSAVE);
        // Once an entry exists, saving "use" writes a file holding just a newline.
        assertEquals("\n", read(R.string.FILE_USEHOSTS));

        // The "not necessary" choice hides the panel (INVISIBLE rather than GONE), and saving then
        // deletes the use file.
        click(s, R.id.buttonhostsnecessary);
        assertEquals(View.INVISIBLE, s.findViewById(R.id.linerlayoutHostsSetting).getVisibility());
        click(s, R.id.buttonhostssave);
        confirm(R.string.SETTING_MESSAVE);
        assertFalse(file(R.string.FILE_USEHOSTS).exists());
    }

    @Test
    public void backSavesTheProxySettingsAndReturnsOk() throws Exception {
        SettingActivity s = open();
        // Turning the proxy on enables its address field, and turning authentication on enables
        // the auth ID field.
        click(s, R.id.togglebuttonhttpproxyon);
        assertTrue(s.findViewById(R.id.edittextHTTPProxyAddr).isEnabled());
        type(s, R.id.edittextHTTPProxyAddr, "localhost");
        type(s, R.id.edittextHTTPProxyPort, "8080");
        click(s, R.id.togglebuttonhttpproxyauthon);
        assertTrue(s.findViewById(R.id.edittextHTTPProxyAuthID).isEnabled());
        type(s, R.id.edittextHTTPProxyAuthID, "pid");
        type(s, R.id.edittextHTTPProxyAuthPwd, "ppw");

        // No save button is pressed for the proxy; back alone writes the private proxy file and
        // finishes with RESULT_OK.
        click(s, R.id.settingbackbutton);

        assertEquals("1\n1\nlocalhost\n8080\n1\npid\nppw\n", readPrivate(R.string.FILE_PROXY));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }
}
