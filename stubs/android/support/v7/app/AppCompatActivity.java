package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which Maven Central doesn't serve: the
 * platform Activity does all that MainActivity calls.
 */
public class AppCompatActivity extends Activity {
}
