package com.game;

import com.game.core.GameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plays the game's Lua side: records every call the program makes into Lua, as "funcName|arg1|arg2". */
@Implements(GameHelper.class)
public class ShadowGameHelper {
    /**
     * Calls into Lua come from the main looper and SDK worker threads; iterate only while holding
     * this list's lock.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static void nativeCallLuaFunc(String funcName, int arg1, String arg2) {
        calls.add(funcName + "|" + arg1 + "|" + arg2);
    }

    /** The last call made into Lua under this name, or null. */
    public static String last(String funcName) {
        // The lock keeps size() and get() consistent; searching from the end returns the newest
        // call.
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                // The '|' stops "sdkOnServer" from matching "sdkOnServerlist".
                if (calls.get(i).startsWith(funcName + "|")) return calls.get(i);
            }
        }
        return null;
    }
}
