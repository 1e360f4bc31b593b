/*
 * Controls the light power input of the bike configuration, a numeric field limited to 3.0 to 18.0
 * W with one decimal, and writes each edit to the configuration manager under LIGHT_POWER. Bike,
 * container and hardware events from the configuration manager are queued onto the AWT event
 * queue. There they recompute visibility from the product line and drive unit software version,
 * and recompute the enabled and valid state from the light switch option. When light switching is
 * inactive, the field is disabled and its value no longer counts toward validity. A bubble popup
 * with a hint opens on focus or a click in the field and closes on focus loss or a click
 * elsewhere.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.CustomPopup;
import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.ConverterUtils;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the Light Power element
 */
public class LightPowerElementController extends AbstractConfigurationElementController
    implements BikeConfigurationChangesListener, ContainerConfigurationChangesListener, HardwareConnectionChangesListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LightPowerElementController.class);
    private static final String FORMAT = "(%.1f - %.1f) W";
    /**
     * Exclusive lower bound: Gen3 drive units show the element only when their software version is
     * strictly above 1.1.0.0.
     */
    private static final Version DU_GEN3_LOWERLIMIT_SW_LIGHTPOWER = new Version(new Integer[] { 1, 1, 0, 0 });
    private final static double MAX_LIGHT_POWER = 18D;
    private final static double MIN_LIGHT_POWER = 3D;
    /**
     * Value forced into the field when light switching becomes inactive; it lies outside the valid
     * range, so only the override in isValid keeps the element valid.
     */
    private final static double DEACTIVATED_LIGHT_POWER = 0D;
    // light switch options for which light switching is active
    private final static String[] ACTIVE_LIGHT_SWITCH_OPTIONS = new String[]
    {
        "Bike light permanently on", "Bike light switchable",
    };
    private final LightPowerElement element;
    private final NumericTextField txt;
    private CustomPopup hintPopup;
    /**
     * Parsed field value, or null when the text is not a number; validateValue and getValue read
     * it.
     */
    private Double value;
    private boolean lightSwitchingEnabled = true; // default active until changed to prohibited by event
    /**
     * Global mouse listener, created once by addHintPopupMouseListener and kept for the
     * controller's lifetime.
     */
    private AWTEventListener popupMouseListener;

    /**
     * Constructor
     *
     * @param configurationElement The controlled {@link LightPowerElement}
     * @param configurationManager {@link ConfigurationManager}
     * @param rightsManager        {@link RightsManager}
     */
    public LightPowerElementController(LightPowerElement configurationElement, ConfigurationManager configurationManager, RightsManager rightsManager)
    {
        super(configurationElement, configurationManager, rightsManager);

        element = configurationElement;
        txt = (NumericTextField) element.getControlledComponent();
        init();

        // Registers for events only after init, so no event is handled before the field's range,
        // format and listener are set.
        configurationManager.addListener(this);
    }

    /**
     * Initializes the component (eg. sets valid range and text format of the {@link NumericTextField}; setup of the hint popup functionality)
     */
    private void init()
    {
        element.setUnit(String.format(FORMAT, MIN_LIGHT_POWER, MAX_LIGHT_POWER));
        // Hidden until validateVisibility decides from product line and software version.
        setVisible(false);
        txt.setRange(MIN_LIGHT_POWER, MAX_LIGHT_POWER);
        txt.setDecimal(1);
        txt.setListener(new TextField.TextFieldListener()
        {
            @Override
            public void onValidationStateChanged(String componentName, boolean valid, String text)
            {
                LightPowerElementController.this.setValid(valid);
                // Validity is set first, then the text is stored as if it were an edit, so the
                // configuration also receives text that failed validation.
                onValueChanged(componentName, text);
            }

            @Override
            public void onValueChanged(String componentName, String text)
            {
                // Stores the raw text, not the rounded value; value becomes null for non-numeric
                // text.
                value = ConverterUtils.isDouble(text) ? Double.parseDouble(text) : null;
                LOGGER.debug("Light power changed to '{}'", text);
                configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_POWER, text);
            }
        });
        ((JComponent) txt).addFocusListener(new FocusListener()
        {

            @Override
            public void focusGained(FocusEvent e)
            {
                // show hint popup on focus gained
                showHintPopup();
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                // close hint popup on focus lost
                closeHintPopup();
            }
        });

        // Starts empty, which leaves value null and the element invalid until a value arrives.
        clearValue();
    }

    @Override
    public boolean isValid()
    {
        // not required if light switching is disabled
        return super.isValid() || !lightSwitchingEnabled;
    }

    public boolean isValidValue()
    {
        // Validity of the entered value alone, ignoring the light switch state.
        return super.isValid();
    }

    @Override
    public void validateValue()
    {
        if (value != null)
        {
            // Both bounds are inclusive, so 3.0 and 18.0 are valid and 2.9 is not.
            setValid(value >= MIN_LIGHT_POWER && value <= MAX_LIGHT_POWER);
        }
        else
        {
            setValid(false);
        }
    }

    @Override
    public void validateSettings()
    {
        // Editable only for an admin with a container or bike, or an IBD user with a bike
        // connected, and then only while light switching is active.
        setEnabled((isAdminWithContainerOrBike() || isIbdWithBikeConnected()) && lightSwitchingEnabled);
    }

    /**
     * Validates the visibility of the component by DU type and SW version.
     */
    private void validateVisibility()
    {
        ProductLine productLine = getSelectedProductLine();
        // OEM users are checked against the drive unit update version, other users against the
        // version reported by the bike.
        Version duSwVersion = (rightsManager.getUserLevel() == UserLevel.OEM) ? getDuUpdateVersion() : getDuBikeVersion();

        setVisible((productLine.isGen3() && DU_GEN3_LOWERLIMIT_SW_LIGHTPOWER.compareTo(duSwVersion) < 0) || productLine.isGen4());
    }

    /**
     * Sets the value in input format
     *
     * @param value as string input format
     */
    public void setValue(String value)
    {
        if (ConverterUtils.isDouble(value))
        {
            setValue(Double.parseDouble(value));
        }
        else
        {
            // Any non-numeric input, including null, clears the field instead of keeping the old
            // value.
            clearValue();
        }
    }

    @Override
    public void clearValue()
    {
        value = null;
        txt.setText("");
        validateValue();
    }

    /**
     * Sets the value in output format
     *
     * @param value as double output format
     */
    private void setValue(double value)
    {
        // Rounds to one decimal: 7.26 gives Math.round(72.6) = 73, so 7.3.
        this.value = Math.round(value * 10) / 10d;
        // Locale.ROOT keeps a dot separator, so the text stays parseable by Double.parseDouble.
        txt.setText(String.format(Locale.ROOT, "%.1f", this.value));
        validateValue();
    }

    /**
     * Gets the value in input format
     *
     * @return value as string input format
     */
    public String getValue()
    {
        // Returns null when no number is set, otherwise one decimal with a dot, as in the field
        // text.
        return value != null ? String.format(Locale.ROOT, "%.1f", value) : null;
    }

    /**
     * Displays the hint popup
     */
    private void showHintPopup()
    {
        // Creates at most one popup; repeated focus or clicks while it is open do nothing.
        if (hintPopup == null)
        {
            hintPopup = new CustomPopup(controlledElement.getControlledComponent(),
                new Dimension(300, 70),
                new Point(controlledElement.getControlledComponent().getWidth() - 50, 0),
                BUNDLE.getString("LightPower.tooltip"),
                CustomPopup.Style.BUBBLE);
            hintPopup.setVisible(true);
            addHintPopupMouseListener();
        }
    }

    /**
     * Closes the hint popup
     */
    private void closeHintPopup()
    {
        if (hintPopup != null)
        {
            hintPopup.dispose();
            hintPopup = null;
        }
    }

    /**
     * Adds the {@link AWTEventListener} in order to listen for mouse events outside the popup component
     */
    private void addHintPopupMouseListener()
    {
        if (popupMouseListener == null)
        {
            popupMouseListener = event ->
            {
                // Only completed clicks count, so presses, releases, drags and moves leave the
                // popup as it is.
                if (event instanceof MouseEvent && event.getID() == MouseEvent.MOUSE_CLICKED)
                {
                    if (((MouseEvent) event).getComponent() == txt)
                    {
                        showHintPopup();
                    }
                    else
                    {
                        // close hint popup if mouse clicked anywhere else
                        closeHintPopup();
                    }
                }
            };

            Toolkit.getDefaultToolkit().addAWTEventListener(popupMouseListener, AWTEvent.MOUSE_EVENT_MASK);
        }
    }

    private void onLightSwitchOptionChanged(BikeConfigurationChangedEvent.Action eventAction, String option)
    {
        // Active only when the option text starts with one of the two phrases; a null option
        // counts as inactive.
        lightSwitchingEnabled = StringUtils.startsWithAny(option, ACTIVE_LIGHT_SWITCH_OPTIONS);
        validateSettings();
        // Reading from the bike never overwrites the value; only a file load or a user change of
        // the option resets it to 0.0, and only while the element is visible.
        if (isVisible() && (eventAction == BikeConfigurationChangedEvent.Action.READ_FROM_FILE
            || eventAction == BikeConfigurationChangedEvent.Action.VALUE_CHANGED) && !lightSwitchingEnabled)
        {
            setValue(DEACTIVATED_LIGHT_POWER);
        }
    }

    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event)
    {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);

        switch (event.getAction())
        {
            case READ_FROM_BIKE:
            case READ_FROM_FILE:
                // The option is read from the configuration when the queued task runs, not when
                // the event arrives. This task is queued before validateVisibility, so its
                // isVisible check sees the visibility from before this event.
                EventQueue.invokeLater(() -> onLightSwitchOptionChanged(event.getAction(),
                    configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE)));
                EventQueue.invokeLater(this::validateVisibility);
                break;
            case VALUE_CHANGED:
                // Other value changes, including this element's own LIGHT_POWER writes, are
                // ignored.
                if (event.getKey() == ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE)
                {
                    EventQueue.invokeLater(() ->
                        onLightSwitchOptionChanged(event.getAction(), (String) event.getNewValue()));
                }
                break;
            case CLEAR:
                EventQueue.invokeLater(this::validateVisibility);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event)
    {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

        switch (event.getAction())
        {
            case ECU_CONNECTED:
            case ECU_DISCONNECTED:
                // Only drive unit connections matter, because visibility depends on the drive unit
                // version.
                if (event.getComponent().isDriveUnit())
                {
                    EventQueue.invokeLater(this::validateVisibility);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event)
    {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);

        switch (event.getAction())
        {
            case LOADED:
            case UNLOADED:
            case CHANGED:
                // Any container change can alter the selected product line, so visibility is
                // recomputed.
                EventQueue.invokeLater(this::validateVisibility);
                break;
            default:
                break;
        }
    }

    @Override
    public String getDisplayTextForValue(String value)
    {
        // as value type equals to display type return value as display text (no conversion necessary)
        return value;
    }
}
