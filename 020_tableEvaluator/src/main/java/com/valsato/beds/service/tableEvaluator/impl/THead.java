package com.valsato.beds.service.tableEvaluator.impl;

/**
 * Caption of a heading row (a row with head="true"). The renderers show its value in bold, and the
 * report converter reads the value as the row key.
 */
public class THead {

    private final String value;

    public THead(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
