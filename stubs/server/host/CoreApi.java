// Part of the SDK servers' stand-in (see StandInServer): answers for the root API's log actions (open-app, login and login-failed logs, tracking).
package host;

final class CoreApi {
    private CoreApi() {
    }

    static void register() {
    }
}
