/*
 * Plain holder for an error code and message; both are set once in the constructor and have no Key
 * mapping.
 */
package com.oblevio.android.api.model.json;

public class KGApiError {

    private int code;
    private String message;


    public KGApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
