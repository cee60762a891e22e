package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Egret Native runtime (an engine, not rebuilt here). It runs no JavaScript: it
 * keeps the interfaces the app registers, hands the game's calls to them, and prints each reply
 * to the game as one line "key text".
 */
public class EgretNativeAndroid {
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();
    /** Every reply to the game, in order, as {key, text}. */
    public final List<String[]> replies = new CopyOnWriteArrayList<>();

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    /** The game's view. */
    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** A reply to the game. */
    public void callExternalInterface(String name, String message) {
        replies.add(new String[]{name, message});
        System.out.println(name + " " + message);
    }

    /** The game's egret.ExternalInterface.call(name, message); false when no interface has that name. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }
}
