/*
 * Holds the three values of a login request body for Gson; @SerializedName sends them as the JSON
 * keys email, password and device_registration_id, whatever the Java field names are.
 */
package com.prilarix.calrevio.api.request.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("email")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("device_registration_id")
    private String brand_id;

    public LoginRequest(String username, String password, String brand_id) {
        this.username = username;
        this.password = password;
        this.brand_id = brand_id;
    }

    public String getBrand_id() {
        return brand_id;
    }
    public String getUsername() {
        return username;
    }
    public String getPassword() {
        return password;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
