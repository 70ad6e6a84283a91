/*
 * An activity that adds nothing to the base Activity class.
 */
package com.lenovo.leos.appstore.activities;

import android.app.Activity;

public class NullActivity extends Activity{
}
