// Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge (the engine and its Lua state are not
// available here): each call is recorded in order in `calls`, which a test or the start can read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    /** The calls made so far, e.g. "callLuaFunctionWithString(3, 0)" and "releaseLuaFunction(3)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Records a call of the Lua function with the given id and string argument. */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        // Cocos2d-x calls the Lua function natively and returns an int; this only records.
        calls.add("callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
    }

    /** Records the release of the Lua function with the given id. */
    public static void releaseLuaFunction(int luaFunctionId) {
        calls.add("releaseLuaFunction(" + luaFunctionId + ")");
    }
}
