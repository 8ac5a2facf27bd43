package vn.com.quadeno.so6wallet;

/**
 * Outcome of a wallet payment started by SO6Wallet.show.
 */
public interface SO6WalletListener {
    void onWalletSuccess();

    void onWalletProcessing();

    void onWalletCancelled();

    void onWalletFailure();
}
