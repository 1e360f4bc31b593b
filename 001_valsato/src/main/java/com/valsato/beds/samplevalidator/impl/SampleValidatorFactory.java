/*
 * Hands out one SampleValidatorImpl, created on the first getSampleValidator call and returned on
 * every later call. The private constructor blocks instantiation.
 */
package com.valsato.beds.samplevalidator.impl;

import com.valsato.beds.samplevalidator.api.SampleValidator;

public class SampleValidatorFactory {

    private static SampleValidator sampleValidator = null;

    private SampleValidatorFactory() {
    }

    public static SampleValidator getSampleValidator() {
        if (null == sampleValidator) {
            sampleValidator = new SampleValidatorImpl();
        }

        return sampleValidator;
    }
}
