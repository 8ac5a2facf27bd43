// Stand-in for the Facebook Android SDK's CallbackManager (not available here): the login and share
// calls start their screen for result with a request code of their own and register a handler for
// that code here; onActivityResult hands each result to the handler of its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Reads the result of the screen started with the request code it is registered for. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Registers the handler for a request code, replacing any earlier one. */
    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /** Returns false for a request code that no login or share call started. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
