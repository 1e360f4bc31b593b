package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * The warranty evaluation of a measured battery, by energy, purchase date, commercial use and charge
 * cycles, with warranty conditions the test makes itself (the real warranty file is encrypted with a
 * key the project does not have).
 */
public class WarrantyRulesTest {

    /** Made-up conditions in the plain form the parser reads. */
    static final String TEST_CONDITIONS = String.join("\n",
            "warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.500=70",
            "warranty-parameter.max-values.commercial-usage.false.date-of-purchase=24",
            "warranty-parameter.max-values.commercial-usage.false.date-of-production=120",
            "warranty-parameter.max-values.commercial-usage.false.charge-cycles=500",
            "warranty-parameter.max-values.commercial-usage.true.date-of-purchase=12",
            "warranty-parameter.max-values.commercial-usage.true.date-of-production=120",
            "warranty-parameter.max-values.commercial-usage.true.charge-cycles=500",
            "warranty-text.caption=Warranty");

    /** Gives the controller the test-made conditions, as if its warranty file had been processed. */
    public static void installTestConditions(WarrantyPanelController controller) throws ReflectiveOperationException {
        WarrantyConfigurationParser parser = (WarrantyConfigurationParser) field(controller, "parser");
        assertTrue(parser.readWarrantyConditions(new ByteArrayInputStream(TEST_CONDITIONS.getBytes(StandardCharsets.UTF_8))));
        ((AtomicBoolean) field(controller, "warrantyFileProcessingStarted")).set(true);
        ((AtomicBoolean) field(controller, "preconditionWarrantyFileProcessingSucceeded")).set(true);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void warrantyCaseFollowsEnergyPurchaseDateCommercialUseAndCycles() throws Exception {
        WarrantyPanelController controller = new WarrantyPanelController(null);
        WarrantyPanel panel = new WarrantyPanel();
        panel.setController(controller);
        controller.setPanel(panel);
        installTestConditions(controller);
        WarrantyCase[] published = new WarrantyCase[1];
        controller.registerWarrantyCaseChangedListener(new WarrantyCaseChangedListener() {
            @Override
            public void onWarrantyCaseChanged(WarrantyCase warrantyCase) {
                published[0] = warrantyCase;
            }

            @Override
            public void onWarrantyConditionsMissing() {
            }
        });

        // 300 of 500 Wh (60 % < 70 %): the case needs the purchase date first
        controller.setBatteryParameters(battery("300", "100"));
        assertEquals(WarrantyCase.UNKNOWN, controller.getWarrantyCase());
        controller.onDateChanged(LocalDate.now().minusMonths(18));
        assertEquals(WarrantyCase.ENERGY_BEYOND_RANGE_WARRANTY, published[0]);
        // commercial use allows 12 months from purchase only
        controller.onCommercialUsageChanged(true);
        assertEquals(WarrantyCase.ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_EXCEEDED, published[0]);
        controller.onCommercialUsageChanged(false);
        controller.setBatteryParameters(battery("300", "600"));
        assertEquals(WarrantyCase.ENERGY_BEYOND_RANGE_NO_WARRANTY_TOO_MANY_CYCLES, published[0]);
        controller.onDateChanged(LocalDate.now().minusMonths(30));
        assertEquals(WarrantyCase.ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_AND_CYCLES, published[0]);
        // 400 of 500 Wh (80 %): within range, whatever the dates
        controller.setBatteryParameters(battery("400", "600"));
        assertEquals(WarrantyCase.ENERGY_WITHIN_RANGE, controller.getWarrantyCase());
    }

    @Test
    void withoutWarrantyDataTheConditionsAreReportedMissing() throws Exception {
        WarrantyConfigurationParser parser = new WarrantyConfigurationParser();
        assertFalse(parser.initWarrantyConditions());
        assertFalse(parser.readWarrantyConditions(new ByteArrayInputStream("warranty-text.caption=x".getBytes(StandardCharsets.UTF_8))));
        assertEquals(null, parser.getWarrantyParameters());
    }

    private static BctBatteryData battery(String measuredEnergy, String cycles) {
        BctBatteryData data = new BctBatteryData();
        data.setNominalEnergy("500");
        data.setMeasuredEnergy(measuredEnergy);
        data.setNumberOfFullChargeCycles(cycles);
        data.setManufactureDate(I18NDateTimesFormats.formatDateToInternalToolFormat(LocalDate.now().minusMonths(20)));
        return data;
    }
}
