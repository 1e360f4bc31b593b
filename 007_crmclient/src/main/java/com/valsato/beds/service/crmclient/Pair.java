package com.valsato.beds.service.crmclient;

/**
 * A query parameter as name and value; the value is escaped when the URL is built.
 */
public class Pair {
    private final String name;
    private final String value;

    public Pair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
