/*
 * Manages the bike ID text field: edits are verified and then stored under BIKE_ID. The maximum
 * length switches between 30 and 20 characters depending on whether the loaded container or
 * connected bike is classic. Each length change also swaps the unit label and tooltip shown beside
 * the field. An IBD-level user is always treated as valid, so the ID is optional for that role.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.AbstractCustomComponentListener;
import com.valsato.beds.gui.customcomponents.CustomTextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.Constants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BikeIdElementController extends AbstractConfigurationElementController {

    private static final Logger LOGGER = LoggerFactory.getLogger(BikeIdElementController.class);

    private static final int MAX_CHAR_BIKE_ID_VICTOR = 30;
    private static final int MAX_CHAR_BIKE_ID_CLASSIC = 20;

    private final TextFieldElement element;
    private final CustomTextField txtBikeId;

    /**
     * Starts at 0 so that the first setMaxTextSize call in init always applies its length, unit
     * and tooltip.
     */
    private int maxTextLength = 0;

    public BikeIdElementController(TextFieldElement configurationElement, ConfigurationManager configurationManager, RightsManager rightsManager) {
        super(configurationElement, configurationManager, rightsManager);

        element = configurationElement;
        txtBikeId = (CustomTextField) element.getControlledComponent();

        init();
    }

    /** Initializes the control. */
    private void init() {
        txtBikeId.setEmptyText(BUNDLE.getString("EBikeConfigurationTab.TEXT_PROMPT"));

        setMaxTextSize(MAX_CHAR_BIKE_ID_VICTOR);
        txtBikeId.setListener(new AbstractCustomComponentListener() {
            @Override
            public boolean onFocusLost() {
                return true;
            }

            @Override
            public void onVerificationChanged(boolean textValid) {
                setValid(textValid);
            }

            @Override
            public void onValueChanged(Object value) {
                // Writes getValue, so blank or whitespace-only text is stored as null.
                LOGGER.debug("Bike id value changed to '{}'", getValue());
                configurationManager.setConfigurationValue(ConfigurationKey.BIKE_ID, getValue());
            }
        });
    }

    /**
     * Set value
     *
     * @param value Display text
     */
    public void setValue(String value) {
        // The text is always rewritten and revalidated, even when unchanged; null becomes an empty
        // string.
        txtBikeId.setText(value == null ? "" : value);
        validateValue();
    }

    /**
     * Get the current value.
     *
     * @return the current text, or null if it is blank.
     */
    public String getValue() {
        // Whitespace counts as empty: for example "  " returns null.
        return StringUtils.isBlank(txtBikeId.getText()) ? null : txtBikeId.getText();
    }

    @Override
    public void validateValue() {
        setValid(txtBikeId.verifyTextInput(false));
    }

    @Override
    public boolean isValid() {
        //overwrite to support optional bike id in IBD user mode
        return super.isValid() || rightsManager.getUserLevel() == UserLevel.IBD;
    }

    @Override
    public void validateSettings() {
        setEnabled(isOemWithContainerOrBike());

        // With a container loaded, a Gen1 product line decides; otherwise the connected bike's
        // CLASSIC_PLUS system type does. Classic gets 20 characters and everything else 30.
        final boolean classic;
        if (configurationManager.isContainerLoaded()) {
            classic = configurationManager.getContainerConfiguration().getProductLine().isGen1();
        } else {
            classic = configurationManager.getBikeIdentification().getSystemType() == Constants.SystemType.CLASSIC_PLUS;
        }
        setMaxTextSize(classic ? MAX_CHAR_BIKE_ID_CLASSIC : MAX_CHAR_BIKE_ID_VICTOR);
    }

    private void setMaxTextSize(int length) {
        // Skips work when the length is unchanged, so repeated validateSettings calls do not reset
        // the unit and tooltip. The classic texts are chosen only for exactly 20.
        if (maxTextLength != length) {
            maxTextLength = length;

            if (length == MAX_CHAR_BIKE_ID_CLASSIC) {
                element.setUnit(BUNDLE.getString("EBikeConfigurationTab.lblBikeIDNumberFormat.text"));
                element.setToolTip(BUNDLE.getString("EBikeConfigurationTab.fmtTxtBikeIDNumber.toolTipText"));
            } else {
                element.setUnit(BUNDLE.getString("EBikeConfigurationTab.lblBikeIDNumberFormatVictor.text"));
                element.setToolTip(BUNDLE.getString("EBikeConfigurationTab.fmtTxtBikeIDNumberVictor.toolTipText"));
            }
            txtBikeId.setMaxInputLength(length);
        }
    }

    @Override
    public void clearValue() {
        setValue(null);
    }

    @Override
    public String getDisplayTextForValue(String value) {
        return value;
    }
}
