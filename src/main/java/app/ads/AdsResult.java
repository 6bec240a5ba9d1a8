package app.ads;

/**
 * The outcome of the consent step: null when it went through, otherwise the consent SDK's error
 * code and message.
 */
public final class AdsResult {

    public final int errorCode;
    public final String message;

    /**
     * Copied from a FormError by ConsentManager.toResult.
     */
    public AdsResult(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
