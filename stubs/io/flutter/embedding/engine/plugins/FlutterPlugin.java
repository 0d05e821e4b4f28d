package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Flutter engine's plug-in interface (the engine is a host program, not rebuilt
 * here): the engine attaches a plug-in with a binding that hands it the messenger.
 */
public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }
}
