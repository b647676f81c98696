package ca.telvavo.walktest.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.telvavo.walktest.CustomViews.Slider;
import ca.telvavo.walktest.Data.CommonData;
import ca.telvavo.walktest.Functions.MainFunctionTask;
import ca.telvavo.walktest.R;
import ca.telvavo.walktest.Threads.MainHandler;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The main activity for the walk test application.
 */
@SuppressWarnings("unused, deprecation")
public class MainActivity extends ActionBarActivity
{
    /**
     * Walk durations in seconds: 2 * 60 = 120 and 6 * 60 = 360. They are handed to the handler as
     * the test length.
     */
    public static final long TWO_MINUTES = 2 * 60;
    public static final long SIX_MINUTES = 6 * 60;
    // test status: stopped (0) or running (1).
    private static final int TEST_STOP = 0;
    /**
     * Only these two values are ever stored in testStatus. The slider and back-key handlers check
     * it so that a test is never started twice or stopped when idle.
     */
    private static final int TEST_START = 1;
    // the root directory for read and write files, used as the starting point when loading csv file from shared sdcard.
    private static final File FILE_PATH = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/WALKTEST");
    // string array of file list
    private String[] mFileList;
    // file extension
    private final static String FILE_TYPE = ".csv";
    // the current selected file
    private String mChosenFile;
    // the handler that starts and stops the walk test.
    private MainHandler mainHandler;
    // the activity as MainActivity.java itself.
    private Activity mActivity;
    // root path
    private File mPath;
    // data object shared among classes
    private CommonData data;
    // settings
    private SharedPreferences settings;
    // preferences
    private SharedPreferences preferences;

    // display the path of result csv file.
    private TextView fileName_TextView;
    private Spinner walkTime_spinner;
    private EditText walkLength_editText;

    private Slider slider;

    private int testStatus;
    private Menu menu;
    /**
     * True once a test has been stopped from the slider. Together with load, it decides whether
     * the result screen may open.
     */
    private boolean start = false;
    /**
     * True after a csv file was chosen in the load dialog. Starting a new test clears both flags.
     */
    private boolean load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // keep screen turned on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        testStatus = TEST_STOP;
        data = CommonData.getInstance();
        // get settings
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = getPreferences(MODE_PRIVATE);
        // reset shared id that has been set by settings
        data.setUserName(settings.getString("preUserName", ""));
        data.setLogRawData(settings.getBoolean("preLogRawData", false));
        data.setRawDataFileName(settings.getString("preFileName", ""));
        // setup walk time and walk length;
        walkTime_spinner = (Spinner) findViewById(R.id.spinner);
        walkLength_editText = (EditText) findViewById(R.id.length);
        fileName_TextView = (TextView) findViewById(R.id.fileName);
        // The position saved in onStop (0 = two minutes, anything else = six minutes) is restored
        // before the listener below is attached.
        walkTime_spinner.setSelection(preferences.getInt("WALK_TIME", 0));
        if (walkTime_spinner.getSelectedItemPosition() == 0)
        {
            data.setWalkTime(TWO_MINUTES);
        } else
        {
            data.setWalkTime(SIX_MINUTES);
        }
        // if preference has not been set, the walk length should be set to 25.
        if (preferences.getString("WALK_LENGTH", "25").isEmpty())
        {
            data.setWalkLength(25);
            walkLength_editText.setText("25");
        } else
        {
            walkLength_editText.setText(preferences.getString("WALK_LENGTH", "25"));
            // The text may be a lone decimal point; onResume then sets the last length.
            try
            {
                data.setWalkLength(Float.parseFloat(walkLength_editText.getText().toString()));
            } catch (NumberFormatException e)
            {
                data.setWalkLength(25);
            }
        }
        // set spinner and editText listener to get input.
        walkTime_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void
                    onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The walk time is mirrored into the default settings as "0" or "1" so
                        // that onResume can reselect the same spinner position.
                        if (position == 0)
                        {
                            data.setWalkTime(TWO_MINUTES);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("preWalkTime", "0");
                            editor.commit();
                        } else
                        {
                            data.setWalkTime(SIX_MINUTES);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("preWalkTime", "1");
                            editor.commit();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
        walkLength_editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // A blank field falls back to 25 both in the shared data and in the saved setting.
                // The text itself stays empty, and only the hint shows 25.
                if (s.toString().isEmpty())
                {
                    data.setWalkLength(25);
                    walkLength_editText.setHint("25");
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("preWalkLength", "25");
                    editor.commit();
                } else
                {
                    // A lone decimal point is no length yet, so the last length stays.
                    try
                    {
                        data.setWalkLength(Float.parseFloat(s.toString()));
                    } catch (NumberFormatException e)
                    {
                        return;
                    }
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("preWalkLength", s.toString());
                    editor.commit();
                }
            }
        });
        mActivity = this;
        // This must be created before the slider listener can fire, since both the stop and start
        // paths call it.
        mainHandler = new MainHandler(this);

        slider = (Slider) findViewById(R.id.bar);
        // The slider works as a two-state switch. Releasing it settles it at 0 (stopped) or 100
        // (running).
        slider.setMax(100);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                progressChanged = progress;
                // Dragging back to 0 while a test runs stops the test at once, before release. The
                // release handler then finds testStatus already stopped and does not stop it a
                // second time.
                if (progressChanged == 0 && testStatus == TEST_START)
                {
                    // Menu items 0 to 4 are the ones locked while a test runs. This relies on the
                    // menu already being inflated, and on menu_main having at least five items.
                    menu.getItem(0).setEnabled(true);
                    menu.getItem(1).setEnabled(true);
                    menu.getItem(2).setEnabled(true);
                    menu.getItem(3).setEnabled(true);
                    menu.getItem(4).setEnabled(true);
                    walkTime_spinner.setEnabled(true);
                    walkLength_editText.setEnabled(true);
                    start = mainHandler.stopWalkTest();
                    testStatus = TEST_STOP;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // A release at 50 or below counts as off. For example, 50 snaps to 0, while 51
                // snaps to 100 and starts a test.
                if (progressChanged <= 50)
                {
                    // if the slider didn't reach half way, it is reset to 0.
                    seekBar.setProgress(0);
                    // if a test is running, stop it.
                    if (testStatus == TEST_START)
                    {
                        menu.getItem(0).setEnabled(true);
                        menu.getItem(1).setEnabled(true);
                        menu.getItem(2).setEnabled(true);
                        menu.getItem(3).setEnabled(true);
                        menu.getItem(4).setEnabled(true);
                        walkTime_spinner.setEnabled(true);
                        walkLength_editText.setEnabled(true);
                        start = mainHandler.stopWalkTest();
                        testStatus = TEST_STOP;
                    }
                } else
                {
                    seekBar.setProgress(100);
                    // start a test only if none is running.
                    if (testStatus == TEST_STOP)
                    {
                        menu.getItem(0).setEnabled(false);
                        menu.getItem(1).setEnabled(false);
                        menu.getItem(2).setEnabled(false);
                        menu.getItem(3).setEnabled(false);

                        menu.getItem(4).setEnabled(false);
                        walkTime_spinner.setEnabled(false);
                        walkLength_editText.setEnabled(false);
                        // clear out fileAddress text view
                        fileName_TextView.setText("Walk File Path: ");
                        // The start time is taken with nanoTime, a monotonic clock, so changes to
                        // the wall clock during the walk do not affect it.
                        mainHandler.startWalkTest(System.nanoTime(), data.getWalkTime());
                        testStatus = TEST_START;
                        // Both flags are cleared so that the result menu stays unavailable until
                        // this test is stopped.
                        start = false;
                        load = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // reset shared id that has been set by settings
        data.setUserName(settings.getString("preUserName", ""));
        data.setLogRawData(settings.getBoolean("preLogRawData", false));
        data.setRawDataFileName(settings.getString("preFileName", ""));
        // setup walk time and walk length
        if (settings.getString("preWalkTime", "0").equals("0"))
        {
            data.setWalkTime(TWO_MINUTES);
            walkTime_spinner.setSelection(0);
        } else
        {
            data.setWalkTime(SIX_MINUTES);
            walkTime_spinner.setSelection(1);
        }
        if (settings.getString("preWalkLength", "25").isEmpty())
        {
            data.setWalkLength(25);
            // Setting the text here triggers afterTextChanged, which writes the same value back
            // into the settings.
            walkLength_editText.setText("25");
        } else
        {
            data.setWalkLength(Float.valueOf(settings.getString("preWalkLength", "25")));
            walkLength_editText.setText(settings.getString("preWalkLength", "25"));
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The activity-private preferences are read only by onCreate. The spinner position and the
        // raw length text are saved here on every stop.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("WALK_TIME", walkTime_spinner.getSelectedItemPosition());
        editor.putString("WALK_LENGTH", walkLength_editText.getText().toString());
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean nonFailure = true;
        // load file from local sdcard.
        if (id == R.id.action_load_file)
        {
            // Every load starts again from the WALKTEST root, whatever folder was browsed last
            // time.
            mPath = FILE_PATH;
            mChosenFile = null;
            createDialog();
        }
        // check result.
        else if (id == R.id.action_result) {
            // The result screen opens only after a finished test or a loaded file. Otherwise a
            // toast is shown.
            if (start || load)
            {
                Intent intent = new Intent(this, ResultActivity.class);
                startActivity(intent);
            } else
            {
                Toast.makeText(this, "No result available", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        //Settings
        else if (id == R.id.action_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if(id == R.id.action_about)
        {
            Intent intent = new Intent(this, AboutPage.class);
            startActivity(intent);
        }
        else if(id == R.id.action_help)
        {
            Intent intent = new Intent(this, HelpPage.class);
            startActivity(intent);
        }
        else
        {
            nonFailure = super.onOptionsItemSelected(item);
        }
        return nonFailure;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event)
    {
        // Pressing back during a running test shows a confirmation dialog. Only the positive
        // button calls finish().
        if(keycode == KeyEvent.KEYCODE_BACK && testStatus == TEST_START)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setIconAttribute(android.R.attr.alertDialogIcon);
            ad.setTitle("Walk test is running");
            ad.setMessage("Are you sure you want to quit?");
            ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            AlertDialog dialog = ad.create();
            dialog.show();
            return true;
        }

        return super.onKeyDown(keycode, event);
    }
    /**
     * This method loads the file list under current directory to the mFileList array.
     */
    private void loadFileList()
    {
        // if the directory does not exist, the program will create one for the user.
        if(!mPath.exists())
        {
            // A new directory is empty, so an empty list is used instead of listing it.
            mPath.mkdirs();
            mFileList = new String[0];
        }
        // otherwise directories and files under the path that contain FILE_TYPE will be listed here.
        else
        {
            FilenameFilter filter = new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String filename)
                {
                    File selected = new File(dir, filename);
                    // The match is a substring test, so a name such as "a.csv.bak" is also listed.
                    // Subdirectories are kept so the user can browse into them.
                    return filename.contains(FILE_TYPE) || selected.isDirectory();
                }
            };
            // The entries come in the order returned by File.list, which sets no order.
            mFileList = mPath.list(filter);
        }
    }

    /**
     * This method controls what the file viewer dialog will look like when loading file from file system.
     */
    private void createDialog()
    {
        // update the current file list in the directory.
        loadFileList();
        // create a dialog here
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose File");
        // Listener when selecting the file and loading a file.
        builder.setItems(mFileList, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // get the current selected.
                mChosenFile = mFileList[which];
                // Directory choices reopen this dialog on the chosen folder, so browsing goes one
                // level deeper with each pick.
                File sel = new File(mPath.getAbsolutePath() + "/" + mChosenFile);
                // if the current file is a directory, into the directory.
                if(sel.isDirectory())
                {
                    mPath = sel;
                    createDialog();
                }
                // current file selected is csv file. Load information from the file and do operations like other testing buttons.
                else
                {
                    // The flags are set before the load task runs, so the result menu is available
                    // even while loading is still in progress.
                    load = true;
                    start = false;
                    // The full path is built from the current folder, because mPath may have moved
                    // into a subdirectory.
                    mChosenFile = mPath.getAbsolutePath() + "/" + mChosenFile;
                    MainFunctionTask loadingCSVTask = new MainFunctionTask(mActivity);
                    loadingCSVTask.execute(mChosenFile);
                }

            }
        });
        // automatically close upon clicking of the button.
        AlertDialog customAlertDialog = builder.create();
        customAlertDialog.show();
    }
}
