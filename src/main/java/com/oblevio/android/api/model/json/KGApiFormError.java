/*
 * Holds form validation errors parsed from JSON as a list of field and message pairs, where each
 * message comes from the error key.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class KGApiFormError implements Serializable {

    @Key private ArrayList<FieldError> errors;


    /**
     * This stays null if the parsed JSON carried no errors key.
     */
    public ArrayList<FieldError> getErrors() {
        return errors;
    }

    // Classes

    public static class FieldError implements Serializable {

        @Key private String field;
        @Key("error") private String message;

        public String getField() {
            return field;
        }

        public String getMessage() {
            return message;
        }
    }
}
