// Stand-in for the au Open API, another company's sign-in and media upload service, which can't
// be had here. It lets the app's au code run, and refuses: there is no au sign-in page, no access
// token is given, and nothing is uploaded.
package auservice;

public final class AuOpenApi {

    private AuOpenApi() {
    }

    /** The page where the user signs in to au; null: there is none. */
    public static String getAuthorizationUrl() {
        return null;
    }

    /**
     * Trades the sign-in's code for tokens: {access token, refresh token, secret}; null when
     * refused.
     */
    public static String[] requestAccessToken(String authorizationCode) {
        return null;
    }

    /** Uploads one picture; false when refused. */
    public static boolean uploadMedia(String accessToken, String name, byte[] data) {
        return false;
    }
}
