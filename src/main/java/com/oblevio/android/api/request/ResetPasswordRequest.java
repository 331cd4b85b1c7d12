/*
 * POSTs an email form field to auth/reset_password/, closes the connection afterwards and does not
 * read the reply body.
 */
package com.oblevio.android.api.request;

public class ResetPasswordRequest extends ApiRequest<Void> {

    public ResetPasswordRequest(String email) {
        super(Void.class, "auth/reset_password");
        setRequestType(HttpMethod.POST);
        putFormField("email", email);
        setKeepAlive(false);
    }
}
