package com.prilarix.calrevio.api.response.model;

import com.google.gson.JsonElement;

/**
 * The envelope of every back-end answer: {"status": "success" or another word, "message": text,
 * "data": an object, an array or null}. Callers read data again with org.json.
 */
public class RequestResponse {

    private String status;
    private String message;
    private JsonElement data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
