package com.valsato.dart2.framework.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dotted version number such as "1.2.3.4" (major, minor, build, internal; any number of elements).
 * Versions are ordered element by element; a missing element counts as 0, so "1.2" equals "1.2.0.0".
 */
public class Version implements Comparable<Version> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Version.class);

    private static final int MAJOR = 0;
    private static final int MINOR = 1;
    private static final int BUILD = 2;
    private static final int INTERNAL = 3;

    private Integer[] elements;

    /**
     * Creates the version 0.0.0.0.
     */
    public Version() {
        this(0, 0, 0, 0);
    }

    public Version(int major, int minor, int build, int internal) {
        this(new Integer[] { major, minor, build, internal });
    }

    public Version(Integer[] elements) {
        this.elements = elements.clone();
    }

    /**
     * Parses dotted version text, e.g. "1.2.3.4".
     *
     * @param version the version text
     * @return the version
     * @throws IOException if the text is blank or an element is not a non-negative number
     */
    public static Version parse(String version) throws IOException {
        if (version == null || version.trim().isEmpty()) {
            throw new IOException("Cannot parse empty version");
        }
        String[] parts = version.trim().split("\\.");
        Integer[] elements = new Integer[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                elements[i] = Integer.valueOf(parts[i].trim());
                if (elements[i] < 0) {
                    throw new NumberFormatException("Negative element " + parts[i]);
                }
            }
        } catch (NumberFormatException ex) {
            throw new IOException("Cannot parse version '" + version + "'", ex);
        }
        return new Version(elements);
    }

    /**
     * Whether the version text is at least the minimum, compared element by element; text that does
     * not parse is compared as text.
     */
    public static boolean isAtLeast(String version, String minVersion) {
        try {
            return parse(version).compareTo(parse(minVersion)) >= 0;
        } catch (IOException ex) {
            LOGGER.warn("Could not parse version '{}', comparing as text", version, ex);
            return version.compareTo(minVersion) >= 0;
        }
    }

    public int getElementCount() {
        return elements.length;
    }

    public Integer getMAJOR() {
        return get(MAJOR);
    }

    public Integer getMINOR() {
        return get(MINOR);
    }

    public Integer getBUILD() {
        return get(BUILD);
    }

    public Integer getINTERNAL() {
        return get(INTERNAL);
    }

    public void setMajor(int major) {
        set(MAJOR, major);
    }

    public void setMinor(int minor) {
        set(MINOR, minor);
    }

    public void setBuild(int build) {
        set(BUILD, build);
    }

    public void setInternal(int internal) {
        set(INTERNAL, internal);
    }

    private Integer get(int index) {
        return index < elements.length && elements[index] != null ? elements[index] : 0;
    }

    private void set(int index, int value) {
        if (index >= elements.length) {
            int oldLength = elements.length;
            elements = Arrays.copyOf(elements, index + 1);
            Arrays.fill(elements, oldLength, elements.length, 0);
        }
        elements[index] = value;
    }

    @Override
    public int compareTo(Version other) {
        int count = Math.max(elements.length, other.elements.length);
        for (int i = 0; i < count; i++) {
            int result = Integer.compare(get(i), other.get(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return Arrays.stream(elements).map(String::valueOf).collect(Collectors.joining("."));
    }
}
