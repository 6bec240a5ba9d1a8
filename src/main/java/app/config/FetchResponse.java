/*
 * Holds one fetch result. Status 0 leads to a cache update in FetchContinuation, and config may be
 * null.
 */
package app.config;

public final class FetchResponse {
    public final ConfigContainer config;
    public final int status;
    public final String eTag;


    public FetchResponse(int status, ConfigContainer configContainer, String eTag) {
        this.status = status;
        this.config = configContainer;
        this.eTag = eTag;
    }
}
