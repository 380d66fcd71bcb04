// Stand-in for the maker's plant-recognition client (com.tld.company, not published): why a
// recognition failed (no service, network, refused by the service).
package com.tld.company.http;

public class InvocationError {
    private final int code;
    private final String message;

    public InvocationError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
