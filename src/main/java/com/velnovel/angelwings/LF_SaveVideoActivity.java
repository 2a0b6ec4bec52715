package com.velnovel.angelwings;

// SKELETON: to be replaced by the real screen.
import android.app.Activity;

public class LF_SaveVideoActivity extends Activity {
}
