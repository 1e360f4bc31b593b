package com.valsato.dart2.framework.odxparser;

import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Stand-in (stubs/) for a parameter of the ODX diagnostic database, read from the simulated bike file:
 * its coding (uN unsigned / sN signed big endian, aN ASCII, hN hex bytes, N = byte count or * up to the
 * end of the PDU, struct of members, const), its unit, its text table and its current value.
 */
public class OdxParam {

    private final String shortName;
    private final char coding;
    private final int length;
    private final String unit;
    private final Map<Integer, String> textTable;
    private final OdxStructure structure;
    long divisor = 1;
    private int bytePosition;
    private byte[] value = new byte[0];

    OdxParam(String shortName, char coding, int length, String unit, Map<Integer, String> textTable, OdxStructure structure) {
        this.shortName = shortName;
        this.coding = coding;
        this.length = length;
        this.unit = unit == null ? "" : unit;
        this.textTable = textTable == null ? new LinkedHashMap<>() : textTable;
        this.structure = structure;
    }

    OdxParam copy() {
        OdxParam copy = new OdxParam(shortName, coding, length, unit, textTable, structure == null ? null : structure.copy());
        copy.divisor = divisor;
        copy.bytePosition = bytePosition;
        copy.value = value.clone();
        return copy;
    }

    public String getShortName() {
        return shortName;
    }

    public int getBytePosition() {
        return bytePosition;
    }

    public int getByteLength() {
        return isStructure() ? structure.getByteLength() : Math.max(length, value.length);
    }

    public boolean hasEndOfPduField() {
        return length < 0 || (isStructure() && structure.hasEndOfPduField());
    }

    public boolean isConstant() {
        return coding == 'c';
    }

    public boolean isStructure() {
        return structure != null;
    }

    public OdxStructure getOdxStructure() {
        return structure;
    }

    public String getPrintableUnit() {
        return unit;
    }

    public String getPrintableValue() {
        switch (coding) {
            case 'u':
            case 's':
                long number = toNumber(value);
                return textTable.getOrDefault((int) number, divisor == 1 ? Long.toString(number)
                        : BigDecimal.valueOf(number).divide(BigDecimal.valueOf(divisor)).stripTrailingZeros().toPlainString());
            case 'a':
                return new String(value, StandardCharsets.ISO_8859_1).replace("\0", "");
            case 'h':
            case 'c':
                return HexFormat.of().withUpperCase().formatHex(value);
            default:
                return "";
        }
    }

    /** Text of a raw value in the text table, or null. */
    public String getTextTableTextFromValue(int raw) {
        return textTable.get(raw);
    }

    /** Sets the value from its printable form (a text table text or a number, an ASCII text, hex digits). */
    public void setValue(String printable) throws DatabaseException {
        value = encode(printable);
    }

    byte[] encode(String printable) throws DatabaseException {
        String text = printable == null ? "" : printable;
        try {
            switch (coding) {
                case 'u':
                case 's':
                    Integer raw = textTable.entrySet().stream().filter(e -> e.getValue().equals(text.trim()))
                            .map(Map.Entry::getKey).findFirst().orElse(null);
                    long number = raw != null ? raw : text.trim().toLowerCase().startsWith("0x")
                            ? Long.parseLong(text.trim().substring(2), 16) : Math.round(Double.parseDouble(text.trim()) * divisor);
                    byte[] bytes = new byte[length];
                    for (int n = length - 1; n >= 0; n--, number >>= 8) {
                        bytes[n] = (byte) number;
                    }
                    return bytes;
                case 'a':
                    byte[] ascii = text.getBytes(StandardCharsets.ISO_8859_1);
                    return length < 0 ? ascii : Arrays.copyOf(ascii, length);
                case 'h':
                case 'c':
                    String digits = text.replaceAll("\\s|0x", "");
                    byte[] hex = HexFormat.of().parseHex(digits.length() % 2 == 1 ? "0" + digits : digits);
                    return length < 0 || hex.length >= length ? (length < 0 ? hex : Arrays.copyOf(hex, length))
                            : ArrayUtils.addAll(new byte[length - hex.length], hex);
                default:
                    return new byte[0];
            }
        } catch (IllegalArgumentException ex) {
            throw new DatabaseException("Value '" + text + "' does not fit parameter " + shortName);
        }
    }

    byte[] getRaw() {
        return isStructure() ? structure.encode() : value;
    }

    /** Takes this parameter's bytes from the PDU; returns the position after them. */
    int decode(byte[] pdu, int position) throws DatabaseException {
        bytePosition = position;
        if (isStructure()) {
            return structure.decode(pdu, position);
        }
        int end = length < 0 ? pdu.length : position + length;
        if (end > pdu.length) {
            throw new DatabaseException("PDU too short for parameter " + shortName);
        }
        value = Arrays.copyOfRange(pdu, position, end);
        return end;
    }

    void place(int position) {
        bytePosition = position;
        if (isStructure()) {
            structure.place(position);
        }
    }

    private long toNumber(byte[] bytes) {
        long number = coding == 's' && bytes.length > 0 && bytes[0] < 0 ? -1 : 0;
        for (byte b : bytes) {
            number = (number << 8) | (b & 0xFF);
        }
        return number;
    }
}
