// Stand-in for the cocos2d-x Lua-Java bridge: there is no Lua VM here, so each call is logged
// (function name and value) to show what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        // The engine's version is native, returning an int.
        Log.i(TAG, luaFunctionName + "(\"" + value + "\")");
    }
}
