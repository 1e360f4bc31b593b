package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.ProductLine;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which controls the behavior of the lightSwitchOption combo box
 */
public class LightSwitchOptionElementController extends AbstractComboBoxElementController
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LightSwitchOptionElementController.class);
    /**
     * BDU1xx units at or above this version, inclusive, are enabled without any rights check.
     */
    private static final Version DU_MIN_SW_LIGHTSWITCH_ENABLED_CLASSIC_PLUS = new Version(new Integer[]{2, 7, 0, 0});
    /**
     * Gen2 needs an update version strictly above this to get the three-option model. A BDU2xx
     * below it passes the rights check.
     */
    private static final Version DU_MIN_SW_LIGHTSWITCH_PERMANENTLY_ON_BDU2 = new Version(new Integer[]{1, 3, 0, 0});
    /**
     * These models are static and shared by all instances. Their item counts (2 and 3) are what
     * validateContent() uses to tell them apart.
     */
    private static final DefaultComboBoxModel MODEL_CLASSIC = new DefaultComboBoxModel(new ComboBoxItem[]
        {
            ComboBoxItem.LIGHT_SWITCH_OPTION_DISABLED, ComboBoxItem.LIGHT_SWITCH_OPTION_ENABLED,
        });
    private static final DefaultComboBoxModel MODEL_VICTOR = new DefaultComboBoxModel(new ComboBoxItem[]
        {
            ComboBoxItem.LIGHT_SWITCH_OPTION_DEACTIVATED, ComboBoxItem.LIGHT_SWITCH_OPTION_SWITCHABLE, ComboBoxItem.LIGHT_SWITCH_OPTION_PERMANENT_ON
        });
    private final JComboBox comboBox;
    private ItemListener itemListener;

    /**
     * Constructor of class
     *
     * @param configurationElement The controlled configuration element containing the combo box
     * @param configurationManager {@link ConfigurationManager}
     * @param rightsManager        {@link RightsManager}
     */
    public LightSwitchOptionElementController(ComboBoxElement configurationElement, ConfigurationManager configurationManager,
                                              RightsManager rightsManager)
    {
        super(configurationElement, configurationManager, rightsManager, ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX);
        this.comboBox = (JComboBox) configurationElement.getControlledComponent();
        init();
    }

    private void init()
    {
        // Deselection events are ignored. The index is stored before the display value.
        itemListener = event ->
        {
            if (event.getStateChange() == ItemEvent.SELECTED)
            {
                LOGGER.debug("Light switch option changed to '{}'", event.getItem());
                validateValue();
                configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX, getSelectedIndex());
                configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE, getValue());
            }
        };
        this.comboBox.addItemListener(itemListener);
    }

    @Override
    public void setValue(String value)
    {
        // The model is adjusted first so that the value is looked up in the item list matching the
        // drive unit.
        validateContent();
        super.setValue(value);

        // Stored explicitly because validateContent() detaches the item listener while it swaps
        // models.
        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX, getSelectedIndex());
        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE, getValue());
    }

    @Override
    public void setSelectedIndex(Integer index)
    {
        validateContent();
        super.setSelectedIndex(index);

        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX, getSelectedIndex());
        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE, getValue());
    }

    @Override
    void validateContent()
    {
        ProductLine pl = getSelectedProductLine();
        // Without a selected product line the current model is left unchanged.
        if (pl == ProductLine.NONE)
        {
            return;
        }

        // Detached so the model swap and reselection below do not write to the configuration.
        comboBox.removeItemListener(itemListener);

        boolean gen2VersionMatch = DU_MIN_SW_LIGHTSWITCH_PERMANENTLY_ON_BDU2.compareTo(getDuUpdateVersion()) < 0;
        boolean extendedSettings = pl.isGen4() || pl.isGen3() || (pl.isGen2() && gen2VersionMatch);

        DefaultComboBoxModel model = extendedSettings ? MODEL_VICTOR : MODEL_CLASSIC;

        // The model is replaced only when the item count differs, i.e. when switching between the
        // classic and extended lists.
        if (model.getSize() != comboBox.getItemCount())
        {
            // save selected index
            int newIndex = comboBox.getSelectedIndex();

            comboBox.setModel(model);

            // set saved index for selection
            if (newIndex < model.getSize())
            {
                comboBox.setSelectedIndex(newIndex);
            }
            else
            {
                // deselect all values
                comboBox.setSelectedIndex(-1);
            }
        }

        comboBox.addItemListener(itemListener);
    }

    /**
     * Validate the enabled state of the Combo Box.
     * In general, the state depends on the current DU, its software version and the current bike configuration rights constraints.
     */
    @Override
    void validateState()
    {
        if (isIbdWithBikeConnected())
        {
            ComponentType duType = configurationManager.getBikeIdentification().getDuIdentification().getComponentType();
            Version duSwVersion = getSwVersion(configurationManager.getBikeIdentification().getDuIdentification().getSwVersion());
            final boolean isMinRequiredBDU1xxSwVersion = DU_MIN_SW_LIGHTSWITCH_ENABLED_CLASSIC_PLUS
                    .compareTo(duSwVersion) <= 0;

            // A BDU1xx below the minimum version falls through to the rights check.
            if (duType.isBDU1xx() && isMinRequiredBDU1xxSwVersion)
            {
                // no rights checks required for BDU1xx with the minimum sw version
                setEnabled(true);
            }
            else
            {
                // need to consider required rights for bdu2xx and newer versions
                setEnabled(checkConfigurationRights(duSwVersion));
            }
        }
        else
        {
            // Without an IBD bike connection only admin rights with a container or bike decide.
            setEnabled(isAdminWithContainerOrBike());
        }
    }

    /**
     * The required configuration right states are independant by each other and the granting of one state is sufficient.
     *
     * @param duSwVersion The software version of the current BDU.
     * @return True if the software version constraint or the configuration rights constraint is fulfilled else false
     */
    private boolean checkConfigurationRights(Version duSwVersion)
    {
        boolean userRightsConstraints = false;

        // true if the DU is a BDU2xx with a software version lower than 1.3.0.0
        boolean swVersionConstraints = (configurationManager.getBikeIdentification().getDuIdentification().getComponentType().isBDU2xx()) &&
                (DU_MIN_SW_LIGHTSWITCH_PERMANENTLY_ON_BDU2.compareTo(duSwVersion) > 0);

        String confRights = configurationManager.getBikeIdentification().getDuIdentification().getIbdConfigurationRights();

        if (!StringUtils.isBlank(confRights))
        {
            // The rights string is hex and only its lowest bit counts, e.g. "0B" = 1011 grants,
            // "0A" = 1010 does not.
            int hexConfRights = Integer.parseInt(confRights, 16);
            String binaryString = Integer.toBinaryString(hexConfRights);
            userRightsConstraints = binaryString.endsWith("1");
        }

        return userRightsConstraints || swVersionConstraints;
    }

    /**
     * Parse du version string.
     *
     * @param duVersionString Software version string of the du.
     * @return Parsed du version.
     */
    private Version getSwVersion(String duVersionString)
    {
        // Returns null for a blank or unparsable version string. Parse errors are logged, not
        // thrown.
        Version duSwVersion = null;

        try
        {
            if (StringUtils.isNotBlank(duVersionString))
            {
                duSwVersion = Version.parse(duVersionString);
            }
        }
        catch (IOException | NumberFormatException e)
        {
            LOGGER.error("Error parsing du version: {}", duVersionString);
        }

        return duSwVersion;
    }
}
