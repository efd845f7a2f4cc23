/*
 * An empty Activity subclass that adds nothing to the platform Activity.
 */
package com.dravotor.fire;

import android.app.Activity;

public class LActivity extends Activity {
}
