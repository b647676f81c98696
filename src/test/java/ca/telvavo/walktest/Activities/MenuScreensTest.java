/*
 * Exercises the screens behind the main menu on Robolectric. The load test empties the folder that
 * MainActivity's private FILE_PATH names. It then fills that folder itself with a result file
 * copied from a real analysis, the raw samples written by WalkRecording and a stray text file, and
 * moves through the file dialog with pick and listed. Loading either kind of file must give back
 * the distance and step counts of the analysis, and a vanished or malformed file must end in an
 * error toast. The settings test links the raw file name preference to the raw logging switch and
 * checks that the user name reaches the saved result.
 */
package ca.telvavo.walktest.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ca.telvavo.walktest.Data.ResultData;
import ca.telvavo.walktest.Host;
import ca.telvavo.walktest.R;
import ca.telvavo.walktest.StartApp;
import ca.telvavo.walktest.WalkRecording;

/** The screens that the menu opens: Load file, Settings, About and Help. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest
{
    /** Picks the named entry of the file dialog that is showing. */
    private static void pick(String name)
    {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The click goes by the entry's index in the dialog's own order, so the name must match an
        // entry exactly.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(name));
    }

    private static String[] listed()
    {
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++)
            names[i] = items[i].toString();
        // Sorted so the assertions don't depend on the order in which the directory was listed.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void loadFileReadsRawAndResultFiles() throws Exception
    {
        Activity main = StartApp.launch();
        TextView indicator = main.findViewById(R.id.indicator);
        TextView fileName = main.findViewById(R.id.fileName);
        Field root = MainActivity.class.getDeclaredField("FILE_PATH");
        root.setAccessible(true);
        // The field is static, so reflection reads it with a null receiver.
        File walktest = (File) root.get(null);
        // WALKTEST is made anew when missing
        if (walktest.exists())
            try (Stream<Path> files = Files.walk(walktest.toPath()))
            {
                // Reverse order of the paths puts every file before the folder that holds it, so
                // each folder is empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }

        Host.tapMenu(main, R.id.action_load_file);
        assertEquals("Choose File", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, listed().length);
        // The first dialog lists nothing, and by then the folder exists again.
        assertTrue(walktest.isDirectory());

        // a result file saved by the analysis, and the raw samples of the same walk
        WalkRecording walk = new WalkRecording(60, 10, 1.25, 110, 0.6, 1, 1);
        Host.analyse(main, walk);
        // Copies of this analysis, kept for comparison, since ResultData is static and every later
        // load overwrites it.
        int[] steps = Arrays.copyOf(ResultData.steps, ResultData.count);
        float[] cadence = Arrays.copyOf(ResultData.cadence, ResultData.count);
        String distance = indicator.getText().toString();
        File saved = Host.shownFile(main);
        new File(walktest, "TESTDATA").mkdirs();
        File result = new File(walktest, "TESTDATA/" + saved.getName());
        // REPLACE_EXISTING lets the copy succeed even when the saved file already sits at the
        // target path.
        Files.copy(saved.toPath(), result.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File raw = walk.write(new File(walktest, "RAWDATA/RAW_DATA_walk.csv"));
        Files.write(new File(walktest, "notes.txt").toPath(), new byte[0]);

        Host.tapMenu(main, R.id.action_load_file);
        // The text file at the top level is not listed; only the two subfolders are.
        assertArrayEquals(new String[] {"RAWDATA", "TESTDATA"}, listed());
        pick("RAWDATA");
        assertArrayEquals(new String[] {raw.getName()}, listed());
        // Clearing the indicator makes the wait below see only the distance of this load.
        indicator.setText("");
        pick(raw.getName());
        Host.waitFor(() -> indicator.getText().toString().endsWith(" m"));
        assertEquals(distance, indicator.getText().toString());
        assertEquals("Walk File Path: " + raw.getAbsolutePath(), fileName.getText().toString());
        assertArrayEquals(steps, Arrays.copyOf(ResultData.steps, ResultData.count));
        Host.opened(main, ResultActivity.class);

        // Zeroing count shows that the result file refills ResultData by itself; cadence is
        // compared within 0.001 because it passed through text.
        ResultData.count = 0;
        Host.tapMenu(main, R.id.action_load_file);
        pick("TESTDATA");
        indicator.setText("");
        pick(result.getName());
        Host.waitFor(() -> indicator.getText().toString().endsWith(" m"));
        assertEquals(distance, indicator.getText().toString());
        assertArrayEquals(steps, Arrays.copyOf(ResultData.steps, ResultData.count));
        assertArrayEquals(cadence, Arrays.copyOf(ResultData.cadence, ResultData.count), 0.001f);
        Host.opened(main, ResultActivity.class);
        // After a result-file load, the Result menu item works as well.
        assertTrue(Host.tapMenu(main, R.id.action_result));
        Host.opened(main, ResultActivity.class);

        Host.tapMenu(main, R.id.action_load_file);
        pick("RAWDATA");
        // The file is deleted after it was listed, so loading it fails with an error toast and the
        // timer back at 00:00.
        assertTrue(raw.delete());
        pick(raw.getName());
        Host.waitFor(() -> "Error Occurred!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("00:00", indicator.getText().toString());

        // a result file with a bad number
        ShadowToast.reset();
        // A non-numeric value under the Cadence header also ends in the error toast.
        Files.write(new File(walktest, "TESTDATA/TEST_DATA_bad.csv").toPath(), "Cadence\n112.5,x\n".getBytes());
        Host.tapMenu(main, R.id.action_load_file);
        pick("TESTDATA");
        pick("TEST_DATA_bad.csv");
        Host.waitFor(() -> "Error Occurred!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsGiveTheRawFileNameOnlyWhileLoggingAndTheUserNameToResults() throws Exception
    {
        Activity main = StartApp.launch();
        assertTrue(Host.tapMenu(main, R.id.action_settings));
        PreferenceActivity settings = Host.opened(main, SettingsActivity.class);
        Preference fileName = settings.findPreference("preFileName");
        // The raw file name preference starts disabled because raw logging starts off.
        assertFalse(fileName.isEnabled());

        // a tap on "Log raw data", the second entry of the list
        settings.getListView().performItemClick(null, 1, 1);
        assertTrue(fileName.isEnabled());
        // Each tap flips the switch and the dependent entry follows it; after the third tap it is
        // on, and a newly built settings screen still shows the entry enabled, so the switch was
        // stored.
        settings.getListView().performItemClick(null, 1, 1);
        assertFalse(fileName.isEnabled());
        settings.getListView().performItemClick(null, 1, 1);
        ((EditTextPreference) settings.findPreference("preUserName")).setText("Ada Lovelace");
        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findPreference("preFileName").isEnabled());

        // A fresh main screen analyses a 20 s walk, and the title line of the saved result carries
        // the user name set above.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.analyse(again, new WalkRecording(20, 10, 1.25, 110, 0.6, 1, 1));
        assertTrue(Files.readAllLines(Host.shownFile(again).toPath())
                .contains("2 Minute Walk Test Results: Ada Lovelace"));
    }

    private static String page(Activity activity)
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Both pages are laid out as a ScrollView holding one TextView directly under the content
        // root.
        return ((TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void aboutAndHelpShowTheirPages() throws Exception
    {
        Activity main = StartApp.launch();
        assertTrue(Host.tapMenu(main, R.id.action_about));
        assertTrue(page(Host.opened(main, AboutPage.class)).startsWith("Walk Test 1.0"));
        assertTrue(Host.tapMenu(main, R.id.action_help));
        assertTrue(page(Host.opened(main, HelpPage.class)).contains("Slide the slider past half way to start"));
    }
}
