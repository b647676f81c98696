/*
 * Drives MainActivity on Robolectric through the Host helpers: launch and menu, the walk settings,
 * a full recorded walk with its analysis and saved files, the stop when the walk time is up, a
 * slider let go at half way, the Result item and the back key. Tests share the CommonData
 * singleton and the default shared preferences, so a value one activity stores can reach the next
 * one built. Walks need Host.startWithSensors so that the four sensor types exist. Releasing the
 * slider past half way and calling Host.pass starts the test, and Host.waitFor lets the background
 * analysis finish before its text is read.
 */
package ca.telvavo.walktest.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ca.telvavo.walktest.Data.CommonData;
import ca.telvavo.walktest.Host;
import ca.telvavo.walktest.R;
import ca.telvavo.walktest.StartApp;
import ca.telvavo.walktest.WalkRecording;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherOpensMainScreenWithItsMenu() throws Exception
    {
        Activity activity = StartApp.launch();

        assertTrue(activity instanceof MainActivity);
        // A fresh screen shows a zero timer and two minutes preselected, and the menu holds
        // exactly these five titles in this order; the other tests address items by position, 0
        // being Load file and 1 Result.
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());
        assertEquals("2 minutes", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());
        Menu menu = Host.menu(activity);
        String[] titles = {"Load file", "Result", "Settings", "About", "Help"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
    }

    @Test
    public void walkSettingsReachCommonDataAndAreRemembered() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner spinner = controller.get().findViewById(R.id.spinner);
        EditText length = controller.get().findViewById(R.id.length);
        // Position 1 is six minutes; idling the main looper lets the spinner's selection callback
        // run, while the length field reaches CommonData right after setText with no idling.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        length.setText("30.5");
        assertEquals(MainActivity.SIX_MINUTES, CommonData.getInstance().getWalkTime());
        assertEquals(30.5f, CommonData.getInstance().getWalkLength(), 0);

        controller.pause().stop().destroy();
        // Zeroing the singleton's walk time shows that the rebuilt activity restores six minutes
        // from what the first one stored, not from what CommonData still held.
        CommonData.getInstance().setWalkTime(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = controller.get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("30.5", ((EditText) again.findViewById(R.id.length)).getText().toString());
        assertEquals(MainActivity.SIX_MINUTES, CommonData.getInstance().getWalkTime());

        EditText emptied = again.findViewById(R.id.length);
        emptied.setText("");
        // An empty field falls back to 25 m, the same value the field shows as its hint.
        assertEquals(25f, CommonData.getInstance().getWalkLength(), 0);
        assertEquals("25", emptied.getHint().toString());

        // a lone decimal point is no length yet: the last one stays, also when the screen comes back
        emptied.setText("4");
        emptied.setText(".");
        assertEquals(4f, CommonData.getInstance().getWalkLength(), 0);
        // Stopping without destroying and then building a second activity must still give 4, not
        // the unparsable point.
        controller.pause().stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4f, CommonData.getInstance().getWalkLength(), 0);
    }

    @Test
    public void walkTestRecordsAnalysesAndSaves() throws Exception
    {
        // Raw logging on and a 10 m walkway in the preferences; commit writes synchronously, so
        // the activity started next reads both, and the raw file header later shows 10.0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("preLogRawData", true).putString("preWalkLength", "10").commit();
        Activity activity = Host.startWithSensors();
        SeekBar bar = activity.findViewById(R.id.bar);
        TextView indicator = activity.findViewById(R.id.indicator);
        Menu menu = Host.menu(activity);

        // Let go at 80 % of the track, the slider snaps to its max of 100 and the indicator asks
        // to holster the phone; while running, all five menu items and both walk settings are
        // disabled.
        Host.slide(bar, 0.8f);
        Host.pass(Duration.ZERO);
        assertEquals(100, bar.getProgress());
        assertEquals("Place in Holster", indicator.getText().toString());
        for (int i = 0; i < 5; i++)
            assertFalse(menu.getItem(i).isEnabled());
        assertFalse(activity.findViewById(R.id.spinner).isEnabled());
        assertFalse(activity.findViewById(R.id.length).isEnabled());

        // After 17 s of preparation the timer shows 00:00; each Host.walk call sends one sample
        // and advances 20 ms, so the 55 s recording ends on 00:55.
        Host.pass(Duration.ofSeconds(17));
        assertEquals("00:00", indicator.getText().toString());
        WalkRecording walk = new WalkRecording(55, 10, 1.25, 110, 0.6, 1, 7);
        for (int i = 0; i < walk.count; i++)
            Host.walk(activity, walk, i);
        assertEquals("00:55", indicator.getText().toString());

        // Sliding back to 30 % stops the test; the analysis runs off the main thread, so the wait
        // polls for the distance text ending in " m", after which the slider is at 0 and Result is
        // enabled.
        Host.slide(bar, 0.3f);
        Host.waitFor(() -> indicator.getText().toString().endsWith(" m"));
        assertEquals(0, bar.getProgress());
        assertTrue(menu.getItem(1).isEnabled());
        int distance = Integer.parseInt(indicator.getText().toString().replace(" m", ""));
        // The distance found must lie within 2 m of the distance the recording was built to cover.
        assertEquals(walk.distance, distance, 2);
        File results = Host.shownFile(activity);
        // The result file goes to WALKTEST/TESTDATA on external storage, named with two six-digit
        // groups, and its title line has nothing after the colon because no user name is set.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "WALKTEST/TESTDATA"), results.getParentFile());
        assertTrue(results.getName().matches("TEST_DATA_\\d{6}_\\d{6}\\.csv"));
        assertTrue(Files.readAllLines(results.toPath()).contains("2 Minute Walk Test Results: "));

        File[] raw = new File(Environment.getExternalStorageDirectory(), "WALKTEST/RAWDATA").listFiles();
        // Exactly one raw file, since logging was on: two lines come before the samples, so there
        // are count + 2 rows.
        assertEquals(1, raw.length);
        assertTrue(raw[0].getName().matches("RAW_DATA_\\d{6}_\\d{6}\\.csv"));
        List<String> rows = Files.readAllLines(raw[0].toPath());
        assertEquals("Walkway Length (m)= 10.0", rows.get(0));
        assertEquals(walk.count + 2, rows.size());
        // Row 1002 holds sample 1000; columns are split on comma and space, with linear Z at 12,
        // gyroscope Y at 8 and azimuth at 4, the last within 0.01 because it is rebuilt from the
        // rotation vector Host.walk sends.
        String[] sample = rows.get(1000 + 2).split(", ");
        assertEquals(walk.linZ[1000], Float.parseFloat(sample[12]), 0);
        assertEquals(walk.gyroY[1000], Float.parseFloat(sample[8]), 0);
        assertEquals(walk.azimuth[1000], Float.parseFloat(sample[4]), 0.01);

        // With a finished test, the Result item opens ResultActivity.
        assertTrue(Host.tapMenu(activity, R.id.action_result));
        Host.opened(activity, ResultActivity.class);
    }

    @Test
    public void walkStopsWhenTheWalkTimeIsUp() throws Exception
    {
        Activity activity = Host.startWithSensors();
        SeekBar bar = activity.findViewById(R.id.bar);
        TextView indicator = activity.findViewById(R.id.indicator);
        Host.slide(bar, 0.9f);
        Host.pass(Duration.ofSeconds(17));
        // After the preparation and exactly the walk time the slider is still at max; one second
        // more lets the time check see that the walk is over and set it back to 0.
        Host.pass(Duration.ofSeconds(CommonData.getInstance().getWalkTime()));
        assertEquals(100, bar.getProgress());

        Host.pass(Duration.ofSeconds(1));
        assertEquals(0, bar.getProgress());
        Host.waitFor(() -> indicator.getText().toString().endsWith(" m"));
        assertTrue(Host.menu(activity).getItem(0).isEnabled());
        assertTrue(activity.findViewById(R.id.spinner).isEnabled());
    }

    @Test
    public void sliderReleasedAtHalfStartsNothing() throws Exception
    {
        Activity activity = Host.startWithSensors();
        SeekBar bar = activity.findViewById(R.id.bar);
        // Exactly half way is not past half way, so the slider falls back to 0 and nothing starts.
        Host.slide(bar, 0.5f);
        Host.pass(Duration.ZERO);

        assertEquals(0, bar.getProgress());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());
        assertTrue(Host.menu(activity).getItem(0).isEnabled());
    }

    @Test
    public void resultMenuNeedsAFinishedTest() throws Exception
    {
        Activity activity = Host.startWithSensors();
        Host.tapMenu(activity, R.id.action_result);
        assertEquals("No result available", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // a test stopped during the preparation has no result
        SeekBar bar = activity.findViewById(R.id.bar);
        Host.slide(bar, 0.8f);
        Host.pass(Duration.ofSeconds(5));
        // Sliding to 0 five seconds into the 17 s preparation stops it, and the timer returns to
        // 00:00.
        Host.slide(bar, 0f);
        TextView indicator = activity.findViewById(R.id.indicator);
        Host.waitFor(() -> indicator.getText().toString().equals("00:00"));

        Host.tapMenu(activity, R.id.action_result);
        assertEquals("No result available", ShadowToast.getTextOfLatestToast());
        // Neither tap started an activity; only the toast appeared.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A press of the back key: down, then up. */
    private static void pressBack(Activity activity)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyWhileTestingAsksBeforeQuitting() throws Exception
    {
        Activity idle = Host.startWithSensors();
        // When idle, back finishes the activity at once without a dialog.
        pressBack(idle);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(idle.isFinishing());

        Activity activity = Host.startWithSensors();
        Host.slide(activity.findViewById(R.id.bar), 0.8f);
        Host.pass(Duration.ZERO);
        pressBack(activity);
        // During a test, back asks first; the negative button keeps the activity, while the
        // positive one below finishes it, with Host.pass running what the click posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Walk test is running", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.pass(Duration.ZERO);
        assertFalse(activity.isFinishing());

        pressBack(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }
}
