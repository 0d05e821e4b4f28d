package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for Flutter's activity (the engine is a host program, not rebuilt here): a plain
 * Activity that shows no Flutter view.
 */
public class FlutterActivity extends Activity {
}
