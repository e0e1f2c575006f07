/*
 * Stand-in for the store's in-app billing purchase (see IabHelper).
 */
package util;

public class Purchase {
    private final String mSku, mToken, mDeveloperPayload;

    /**
     * The fields are set directly, where the real class parses the purchase JSON.
     */
    public Purchase(String sku, String token, String developerPayload) {
        mSku = sku;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
