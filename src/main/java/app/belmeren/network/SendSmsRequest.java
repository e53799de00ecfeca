package app.belmeren.network;

/** Request body of the send-sms endpoint; no screen builds one. */
public class SendSmsRequest {
}
