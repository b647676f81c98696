package ca.telvavo.walktest.Activities;

import android.app.Activity;
import android.os.Bundle;

import ca.telvavo.walktest.R;

/**
 * Shows the about text of the app, opened from the About menu item of MainActivity.
 */
public class AboutPage extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The about text lives entirely in the activity_about layout.
        setContentView(R.layout.activity_about);
    }
}
