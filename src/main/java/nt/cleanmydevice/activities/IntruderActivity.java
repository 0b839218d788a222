package nt.cleanmydevice.activities;

import android.app.Activity;

/**
 * PLACEHOLDER so AppLockActivity compiles; issue 5 writes the real intruder screen. Drop at merge.
 */
public class IntruderActivity extends Activity {
}
