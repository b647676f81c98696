/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves. MainActivity calls
 * only Activity's own members, so this plain subclass of Activity lets it run with the platform's
 * own action bar.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike appcompat's class, this gives no getSupportActionBar.
 */
public class ActionBarActivity extends Activity
{
}
