// Part of the SDK servers' stand-in (see StandInServer): answers for the log websocket.
package host;

final class SocketApi {
    private SocketApi() {
    }

    static void register() {
    }
}
