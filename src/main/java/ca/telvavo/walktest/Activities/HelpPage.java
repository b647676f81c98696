package ca.telvavo.walktest.Activities;

import android.app.Activity;
import android.os.Bundle;

import ca.telvavo.walktest.R;

/**
 * Shows the help text of the app, opened from the Help menu item of MainActivity.
 */
public class HelpPage extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The help text lives entirely in the activity_help layout.
        setContentView(R.layout.activity_help);
    }
}
