// Part of the SDK servers' stand-in (see StandInServer): answers for the root API's log actions (open-app, login and login-failed logs, tracking).
package host;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

final class CoreApi {
    private CoreApi() {
    }

    static void register() {
        log("do=Log.writeLogOpenApp", "package_name", "device_id");
        log("do=Log.writeLog", "package_name", "device_id", "userID", "type");
        log("do=Log.writeLoginFailed", "package_name", "device_id", "type", "sdk_errorCode", "sdk_errorMessage");
        log("do=Tracking.submitTracking", "package", "userID", "firstInstallTime");
    }

    /** Records a log line when the fields it needs are there; else says which one is missing. */
    private static void log(final String key, final String... required) {
        StandInServer.on(key, call -> {
            for (String name : required) {
                String value = call.param(name);
                if (value == null || value.isEmpty()) return reply(-1, "Missing " + name + ".");
            }
            return reply(1, "Logged " + key.substring(3) + ".");
        });
    }

    private static MockResponse reply(int code, String message) throws Exception {
        return StandInServer.json(new JSONObject().put("returnCode", code).put("message", message));
    }
}
