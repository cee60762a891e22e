package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret Native runtime's interface (see EgretNativeAndroid): only the nested
 * interface that the app's native commands implement.
 */
public interface INativePlayer {

    /**
     * One native command that the game calls by name; callback gets the game's message.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
