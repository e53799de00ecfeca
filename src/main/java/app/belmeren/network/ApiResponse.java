package app.belmeren.network;

/**
 * Body of every backend answer. OtpRequestCallback reads the token, jwt, providerData and profile
 * fields by reflection; the flags are objects so that a missing one stays null and is skipped.
 */
public class ApiResponse {
    /**
     * Primitive, so a missing success field reads as false.
     */
    public boolean success;
    public String message;
    private String token;
    private String jwt;
    // Gson fills a nested JSON object in as a Map.
    private Object providerData;
    /**
     * One field per spelling the server may use; unsent ones stay null.
     */
    private Boolean profile_completed, profileCompleted, profileComplete, hasProfile, isProfileCompleted;

    public boolean isSuccess() {
        return success;
    }
}
