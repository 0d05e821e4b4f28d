/*
 * Declares the app's Flutter-hosted activity, adding nothing to FlutterActivity.
 */
package com.fenrivio.clothes;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {


}
