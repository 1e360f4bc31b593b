package com.valsato.beds.service.tableEvaluator.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants.SystemType;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The JEXL visibility rule of the table files: a row shows its first value whose expression is true, evaluated
 * against the subtab's environment; a row with no true value is left out.
 */
class TableEvaluatorVisibilityTest {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    @Test
    void rowsFollowTheEnvironmentOfTheirVisibleExpressions() {
        Map<String, ComplexResponse> abs = new HashMap<>();
        abs.put("Date_of_manufacture", new ComplexResponse("15.03.2022"));
        abs.put("Date_of_manufacture_coded", new ComplexResponse("2022-03"));
        String dateCaption = BUNDLE.getString("BctReport.BMS_DiagnosticTable.Data.MANUFACTURE_DATE");

        // the user group chooses which of the two date rows of the ABS table is shown
        assertEquals("2022-03", valueOf(table("AbsServiceTable.xml", env("userGroup", "IBD"), abs), dateCaption));
        assertEquals("15.03.2022", valueOf(table("AbsServiceTable.xml", env("userGroup", "OEM"), abs), dateCaption));

        // the DU statistics chart row is there for a Smart system (VICTOR) only; an enum compares by its name
        String chartCaption = BUNDLE.getString("EBikeServiceTab.DU_DiagnosticTable.Data.ChartPanel");
        Map<String, Object> victor = env("hwVariant", SystemType.VICTOR);
        Map<String, Object> classic = env("hwVariant", SystemType.CLASSIC_PLUS);
        assertTrue(captions(table("DuServiceTable.xml", victor, new HashMap<>())).contains(chartCaption));
        assertFalse(captions(table("DuServiceTable.xml", classic, new HashMap<>())).contains(chartCaption));

        // without the variable in the environment (a subtab that sets none) the row stays hidden
        assertFalse(captions(table("DuServiceTable.xml", env("other", 1), new HashMap<>())).contains(chartCaption));

        // head rows come back as THead captions
        List<TableEvaluatorImpl.TableEntry> hmi = table("HmiServiceTable.xml", env("userGroup", "OEM"), new HashMap<>());
        assertTrue(hmi.get(0).getCaption() instanceof THead);
    }

    @Test
    void aParameterMissingFromTheReadingShowsTheNegativeResponse() {
        // a subtab that has read its data sets showNegativeResponse; a row whose parameter did not come back shows it
        String typeCaption = BUNDLE.getString("DiagnosticTable.Data.COMPONENT_TYPE");
        assertEquals(new ComplexResponse(NegativeResponse.GENERAL).toString(),
                valueOf(table("AbsServiceTable.xml", env("showNegativeResponse", ""), new HashMap<>()), typeCaption));
    }

    private static List<TableEvaluatorImpl.TableEntry> table(String file, Map<String, Object> env,
            Map<String, ComplexResponse> values) {
        return new TableEvaluatorImpl(TableEvaluatorVisibilityTest.class.getClassLoader().getResourceAsStream(file), BUNDLE)
                .evaluateTable(env, values, false, null);
    }

    private static Map<String, Object> env(String key, Object value) {
        Map<String, Object> env = new HashMap<>();
        env.put(key, value);
        return env;
    }

    private static List<Object> captions(List<TableEvaluatorImpl.TableEntry> entries) {
        return entries.stream().map(TableEvaluatorImpl.TableEntry::getCaption).collect(java.util.stream.Collectors.toList());
    }

    private static String valueOf(List<TableEvaluatorImpl.TableEntry> entries, String caption) {
        return entries.stream().filter(e -> caption.equals(e.getCaption())).findFirst().get().getValue().toString();
    }
}
