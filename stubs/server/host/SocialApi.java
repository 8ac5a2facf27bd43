// Part of the SDK servers' stand-in (see StandInServer): answers for the Facebook and Google
// logins on the login API and the share page.
package host;

final class SocialApi {
    private SocialApi() {
    }

    static void register() {
    }
}
