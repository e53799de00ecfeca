package app.belmeren.network;

/** Request body for checking a verification code. */
public class VerifyCodeRequest {
    /**
     * The field names become the JSON keys.
     */
    private final String phoneNumber;
    private final String code;

    public VerifyCodeRequest(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }
}
