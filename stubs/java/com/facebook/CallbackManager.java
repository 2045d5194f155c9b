// Plain stand-in for the Facebook SDK (sign-in is not rebuilt): a stand-in user signs in.
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultHandler {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    void registerHandler(ResultHandler handler);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final List<ResultHandler> handlers = new ArrayList<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    boolean handled = false;
                    // In this stub, every handler sees each result and the flags are ORed, while
                    // the Facebook SDK hands a result to the callback registered for its request
                    // code.
                    for (ResultHandler h : new ArrayList<>(handlers)) handled |= h.onActivityResult(requestCode, resultCode, data);
                    return handled;
                }

                @Override
                public void registerHandler(ResultHandler handler) {
                    handlers.add(handler);
                }
            };
        }
    }
}
