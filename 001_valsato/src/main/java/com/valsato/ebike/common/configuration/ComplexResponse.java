package com.valsato.ebike.common.configuration;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.framework.util.Version;

/**
 * The answer of an ECU request: either a positive value of one kind (text, version, date or
 * parameter list) or a {@link NegativeResponse}. An accessor for another kind than the one held
 * throws {@link DataAccessException}; only text can also be read as a version.
 */
public class ComplexResponse {

    private enum Kind {
        STRING, VERSION, DATE, PARAMETERS, NEGATIVE
    }

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private final Kind kind;
    private final Object value;

    public ComplexResponse(String value) {
        this(Kind.STRING, value);
    }

    public ComplexResponse(Version version) {
        this(Kind.VERSION, version);
    }

    public ComplexResponse(Date date) {
        this(Kind.DATE, date);
    }

    public ComplexResponse(List<Parameter> parameters) {
        this(Kind.PARAMETERS, parameters == null ? Collections.<Parameter>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(parameters)));
    }

    public ComplexResponse(NegativeResponse negativeResponse) {
        this(Kind.NEGATIVE, negativeResponse == null ? NegativeResponse.UNSPECIFIED : negativeResponse);
    }

    private ComplexResponse(Kind kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public boolean isPositive() {
        return kind != Kind.NEGATIVE;
    }

    public boolean isNegative() {
        return kind == Kind.NEGATIVE;
    }

    public NegativeResponse getNegativeResponse() throws DataAccessException {
        return (NegativeResponse) valueOf(Kind.NEGATIVE);
    }

    public String getString() throws DataAccessException {
        return (String) valueOf(Kind.STRING);
    }

    public Date getDate() throws DataAccessException {
        return (Date) valueOf(Kind.DATE);
    }

    /**
     * A version response gives its version; text such as "1.2.3.4" is parsed.
     */
    public Version getVersion() throws DataAccessException {
        if (kind == Kind.STRING && value != null) {
            try {
                return Version.parse(((String) value).trim());
            } catch (IOException | RuntimeException ex) {
                throw new DataAccessException("'" + value + "' is no version", ex);
            }
        }
        return (Version) valueOf(Kind.VERSION);
    }

    @SuppressWarnings("unchecked")
    public List<Parameter> getParameterList() throws DataAccessException {
        return (List<Parameter>) valueOf(Kind.PARAMETERS);
    }

    /**
     * The first parameter of that name; a name the list does not hold throws.
     */
    public Parameter getParameterByName(String name) throws DataAccessException {
        for (Parameter parameter : getParameterList()) {
            if (parameter.getName() != null && parameter.getName().equals(name)) {
                return parameter;
            }
        }
        throw new DataAccessException("Parameter '" + name + "' not found in " + this);
    }

    private Object valueOf(Kind expected) throws DataAccessException {
        if (kind != expected) {
            throw new DataAccessException("Response holds " + kind + ", not " + expected + ": " + this);
        }
        return value;
    }

    /**
     * The text shown for the response: the value itself, a version as "a.b.c.d", a date as
     * yyyy-MM-dd, a parameter list as its values separated by ", ", and a negative response as
     * the localized negative-response text.
     */
    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
        if (value == null) {
            return "";
        }
        switch (kind) {
            case VERSION:
                return value.toString();
            case DATE:
                return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
            case PARAMETERS:
                StringBuilder builder = new StringBuilder();
                for (Parameter parameter : (List<Parameter>) value) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(parameter.getValue());
                }
                return builder.toString();
            case NEGATIVE:
                return ResourceBundleFactory.newDefaultResourceBundle()
                        .getString(((NegativeResponse) value).getErrorTextKey());
            default:
                return (String) value;
        }
    }

    /**
     * Thrown when a response is read as another kind of value than it holds.
     */
    public static class DataAccessException extends Exception {

        private static final long serialVersionUID = 1L;

        public DataAccessException(String message) {
            super(message);
        }

        public DataAccessException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
