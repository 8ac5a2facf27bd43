// Part of the SDK servers' stand-in (see StandInServer): answers for the event button's actions and images.
package host;

final class WebApi {
    private WebApi() {
    }

    static void register() {
    }
}
