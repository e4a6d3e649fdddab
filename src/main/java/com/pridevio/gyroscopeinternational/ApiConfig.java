package com.pridevio.gyroscopeinternational;

/**
 * Where the school's server lives. Every endpoint name is appended to this address.
 */
public class ApiConfig {
    public static String getBaseUrl() {
        return "http://localhost:8080/";
    }
}
