/*
 * Request body holding one phone number, serialized by Gson under the field name phoneNumber.
 */
package app.belmeren.network;

public class RequestCodeRequest {
    private String phoneNumber;

    public RequestCodeRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
