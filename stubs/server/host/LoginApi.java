// Part of the SDK servers' stand-in (see StandInServer): answers for the login API (/api/login/...) and the login screen's root actions (IP check, bootstrap, popup).
package host;

final class LoginApi {
    private LoginApi() {
    }

    static void register() {
    }
}
