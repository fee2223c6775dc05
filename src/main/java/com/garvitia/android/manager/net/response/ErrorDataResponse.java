package com.garvitia.android.manager.net.response;

/**
 * The "error" part of a server answer: {"message":"..."}.
 */
public class ErrorDataResponse {
    private String message;

    public ErrorDataResponse(String aMessage) {
        message = aMessage;
    }

    public String getMessage() {
        return message;
    }
}
