package com.valsato.dart2.bosch.service.internationalization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessageBundleTest {

    @Test
    void missingKeyComesBackAsTheKeyItself() {
        Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

        assertEquals("No.such.key", bundle.getString("No.such.key"));
        assertEquals("Yes", bundle.getString("Yes"));
        assertEquals("<html>No.such.key</html>", bundle.getString("No.such.key", true));
    }

    @Test
    void placeholdersAreFilledInTheFormTheCallersUse() {
        Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle(Locale.ENGLISH);

        // String.format form, as CrmReportLoading uses it
        assertEquals("Loading service case EB-42 ...",
                String.format(bundle.getString("Crm.LoadingServiceCase"), "EB-42"));
        // "[0]" form, as SoftwareUpdate uses it
        assertEquals("A new version 2.1.0.0 of the program is available. Do you want to install it now?",
                bundle.getString("EBikeApplication.updateCheck.optionPane.message").replace("[0]", "2.1.0.0"));
    }
}
