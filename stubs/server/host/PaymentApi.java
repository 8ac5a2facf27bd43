// Part of the SDK servers' stand-in (see StandInServer): answers for the payment IP check, the wallet pages (*.php) and the store receipt check.
package host;

final class PaymentApi {
    private PaymentApi() {
    }

    static void register() {
    }
}
