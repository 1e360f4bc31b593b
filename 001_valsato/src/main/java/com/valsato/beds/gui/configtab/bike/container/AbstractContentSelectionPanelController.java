/*
 * Base controller that fills and validates the abs variant combo box and drives the checksum input
 * panel of a content selection panel. The constructor takes the bike identification, container
 * configuration and container controller from the configuration manager, then registers with that
 * manager and the rights manager. updateEbikeAbsComboBox rebuilds the combo from the container's
 * parameter replies, preselects the stored id and revalidates. A user selection passes through
 * handleAbsSelectionChanged into setAbsParId and resets the checksum panel. Visibility of the
 * checksum panel depends on rights, mode and a positive numeric id, and its enabled state on
 * connections and container compatibility.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.configtab.bike.abs.BasVariantItem;
import com.valsato.beds.gui.panels.configtabs.components.checksum.ChecksumInputPanel;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.flashcontainer.api.BoschContainerBas100VariantInfo;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.gui.testinterface.TestableJComboBox;

import java.awt.event.ItemEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractContentSelectionPanelController
    implements RightsChangedEventListener, BikeConfigurationChangesListener, ContainerConfigurationChangesListener {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(AbstractContentSelectionPanelController.class);

  /**
   * The invalid border wraps the normal text-field border in a 2-pixel line of the invalid color;
   * setComboBoxValid switches between the two.
   */
  private final Border ioBorder = UIManager.getBorder("FormattedTextField.border");
  private final Border nioBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2), ioBorder);
  private final ContentSelectionPanel pnlContentSelection;
  private final ChecksumInputPanel pnlAbsChecksumInput;

  protected final BikeIdentification bikeIdentification;
  final ContainerConfiguration containerConfig;
  protected final BoschContainerController cffController;
  protected final RightsManager rightsManager;
  protected final ConfigurationManager configurationManager;
  protected final CommunicationManager communicationManager;

  /**
   * Stored as the abs parameter id when the preselected id is not among the combo entries.
   */
  private static final String ABS_DEFAULT = "000";


  AbstractContentSelectionPanelController(final ContentSelectionPanel contentSelectionPanel,
                                          final ChecksumInputPanel checksumInputPanel,
                                          final ConfigurationManager configurationManager,
                                          final RightsManager rightsManager,
                                          final CommunicationManager communicationManager) {

    this.pnlContentSelection = contentSelectionPanel;
    this.pnlAbsChecksumInput = checksumInputPanel;
    this.configurationManager = configurationManager;
    // These are captured once here. Some methods later re-read the container configuration from
    // the manager instead of using the field.
    this.bikeIdentification = configurationManager.getBikeIdentification();
    this.containerConfig = configurationManager.getContainerConfiguration();
    this.cffController = this.containerConfig.getContainerController();
    this.rightsManager = rightsManager;
    this.communicationManager = communicationManager;

    configurationManager.addListener(this);
    rightsManager.addListener(this);
  }

  void setPnlVisible(final boolean visible) {
    pnlContentSelection.setVisible(visible);
  }

  public BasVariantItem getCmbAbsSelectedItem() {
    return (BasVariantItem) pnlContentSelection.getCmbAbs().getSelectedItem();
  }

  /**
   * Runs the same handling as a user selection, so the stored id becomes null and the checksum
   * panel is reset. setSelectedItem(null) fires no SELECTED event, so the listener alone would not
   * do this.
   */
  public void clearAbsCmb() {
    pnlContentSelection.getCmbAbs().setSelectedItem(null);
    handleAbsSelectionChanged();
  }

  void onCmbAbsSelectedItemChanged(final ItemEvent evt) {

    // Only SELECTED is handled, so the DESELECTED event for the previous item does not run the
    // handling a second time.
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      handleAbsSelectionChanged();
    }
  }

  private void handleAbsSelectionChanged() {
    BasVariantItem item = getCmbAbsSelectedItem();
    // Both the "-" placeholder and no selection map to null, so neither stores an id.
    final String absParId = (item == null || StringUtils.equals(item.getId(), "-")) ? null : item.getId();
    configurationManager.setAbsParId(absParId);
    validateChecksumInputPanel();
    // The reset runs after validation on every selection change, so entries made for one variant
    // are not kept for another.
    clearChecksumInputEntriesAndUncheck();
  }

  /**
   * Enables/disables abs cmb box.
   * <p>
   * The cmb box is only enabled if it holds real entries (not just the "-"
   * placeholder) and the OEM admin mode is active. The abs text field is
   * shown whenever the cmb box holds real entries.
   *
   * @param enable whether enabling the cmb box is requested
   */
  void cmbBasVariantEnableRequest(boolean enable) {
    JComboBox<BasVariantItem> cmbBasVariant = pnlContentSelection.getCmbAbs();
    if (cmbBasVariant != null) {
      final boolean cmbNotEmpty = !(cmbBasVariant.getItemCount() == 1 &&
          StringUtils.equals(cmbBasVariant.getItemAt(0).getName(), "-"))
          && !(cmbBasVariant.getItemCount() == 0);
      // The caller's request cannot enable the combo on its own. For example,
      // updateEbikeAbsComboBox requests enabling only when there are two or more entries.
      cmbBasVariant.setEnabled(enable && cmbNotEmpty &&
          rightsManager.isModeActive(Mode.OEM_ADMIN));
      this.setAbsTextFieldVisible(cmbNotEmpty);
    }
  }

  /**
   * Subclasses show or hide their abs text field. The flag is true whenever the combo holds real
   * entries, even if the combo itself stays disabled.
   */
  abstract void setAbsTextFieldVisible(boolean cmbNotEmpty);

  void setAbsVarWithId(String absIdDu) {
    // A blank stored id is looked up as "-", so an empty configuration selects the placeholder
    // when it is present.
    String id = StringUtils.isBlank(absIdDu) ? "-" : absIdDu;
    int index = indexOfAbsId(id);
    if (index >= 0) { //found Id
      pnlContentSelection.getCmbAbs().setSelectedIndex(index);
    } else {
      // When the id is absent, the combo selection is left as it is and "000" is stored instead.
      // No selection event fires here, so the checksum panel is not reset.
      configurationManager.setAbsParId(ABS_DEFAULT);
    }
  }

  /**
   * Linear search with a null-safe equals; returns the first matching index or -1.
   */
  private int indexOfAbsId(String absId) {
    JComboBox<BasVariantItem> cmbBasVariant = pnlContentSelection.getCmbAbs();
    for (int i = 0; i < cmbBasVariant.getItemCount(); i++) {
      BasVariantItem item = cmbBasVariant.getItemAt(i);
      if (StringUtils.equals(item.getId(), absId)) {
        return i;
      }
    }
    return -1;
  }

  void updateEbikeAbsComboBox() {
    // LinkedHashSet keeps the container's reply order and drops items that BasVariantItem's
    // equality treats as duplicates.
    Set<BasVariantItem> absIds = new LinkedHashSet<>();
    if (cffController.getBas100Interface().isBas100DataForParIdAvailable()) {
      cffController.getBas100Interface().getAllBasParameterReplies().forEach(
          replyType -> absIds.add(
              new BasVariantItem(replyType.getParId(),
                  cffController.getBas100Interface().getI18nNameForId(replyType.getParId()))));
    } else {
      // Without container data, the combo holds only the "-" placeholder, which
      // cmbBasVariantEnableRequest treats as empty.
      absIds.add(new BasVariantItem("-", "-"));
    }

    LOGGER.debug("Read in abs parameter ids from container: '{}'", absIds);

    // CMB-DU Update
    pnlContentSelection.getCmbAbs()
        .setModel(new DefaultComboBoxModel<>(absIds.toArray(new BasVariantItem[absIds.size()])));
    // A container with a single parameter reply gives a size of 1. The combo then stays disabled,
    // but the text field is still shown, because that one entry is real.
    cmbBasVariantEnableRequest(absIds.size() > 1);

    String selectedId = configurationManager.getContainerConfiguration().getAbsParId();
    LOGGER.debug("Preselected abs parameter id is: '{}'", selectedId);
    // A new DefaultComboBoxModel built from an array selects its first entry, so the stored id is
    // applied afterwards to restore the configured choice.
    setAbsVarWithId(selectedId);

    validateChecksumInputPanel();
  }

  public void validateChecksumInputPanel() {
    validateChecksumInputPanelVisibility();
    validateChecksumInputPanelEnability();
  }

  void clearChecksumInputEntriesAndUncheck() {
    pnlAbsChecksumInput.resetPanelValuesToDefault();
  }

  void validateAbs(final AbstractConfigurationEvent event) {
    // Events without an ABS_VALID attribute leave the border unchanged; any value other than OK
    // marks the combo invalid.
    Attribute.Value absValid = event.getAttribute(Attribute.Key.ABS_VALID);
    if (absValid != null) {
      setAbsBorder(absValid == Attribute.Value.OK);
    }
  }

  private void setAbsBorder(boolean valid) {
    setComboBoxValid(pnlContentSelection.getCmbAbs(), valid);
  }

  void setComboBoxValid(TestableJComboBox cmb, boolean valid) {
    if (cmb != null) {
      cmb.setValidWsdl(valid);
      cmb.setBorder(valid ? ioBorder : nioBorder);
      cmb.setForeground(valid ? GuiColors.TEXT_VALID : GuiColors.TEXT_INVALID);
    }
  }

  private void validateChecksumInputPanelVisibility() {
    BoschContainerBas100VariantInfo bas100CffInterface =
        configurationManager.getContainerConfiguration()
            .getContainerController().getBas100Interface();

    // The panel is shown only when all of these hold: the container has parameter-id data, the
    // user is at OEM level, OEM admin mode is active, and the selected id parses to a number above
    // zero. For example, "12" shows it, while "0", "-" or no selection hide it.
    if (bas100CffInterface.isBas100DataForParIdAvailable() &&
        rightsManager.isUserInLevel(UserLevel.OEM)
        && rightsManager.isModeActive(Mode.OEM_ADMIN)) {
      // Non-numeric ids such as "-" hide the panel without clearing its entries, whereas the outer
      // else branch also clears them.
      if (pnlContentSelection.getCmbAbs().getSelectedItem() == null ||
          !NumberUtils.isParsable(((BasVariantItem) pnlContentSelection.getCmbAbs().getSelectedItem()).getId())) {
        pnlAbsChecksumInput.setVisible(false);
        return;
      }
      int selectedParIdInt = Integer.parseInt(
          ((BasVariantItem) pnlContentSelection.getCmbAbs().getSelectedItem()).getId());
      pnlAbsChecksumInput.setVisible(selectedParIdInt > 0);
    } else {
      pnlAbsChecksumInput.setVisible(false);
      clearChecksumInputEntriesAndUncheck();
    }
  }

  private void validateChecksumInputPanelEnability() {
    boolean buiConnected = configurationManager.getBikeIdentification().isHmiConnected();
    boolean duConnected = configurationManager.getBikeIdentification().getDuIdentification().isApplication();

    final boolean enabled;
    // When isHmiConnected is true, the switch needs three things: isApplication on the drive
    // identification, a container compatible with the bike, and a container that is either
    // configured to the bike or not loaded. Otherwise isContainerConfiguredToBike decides alone.
    if (buiConnected) {
      enabled = (duConnected && configurationManager.isContainerCompatibleWithBike()
          && (configurationManager.isContainerConfiguredToBike() || !configurationManager.isContainerLoaded()));
    } else {
      enabled = configurationManager.isContainerConfiguredToBike();
    }

    // Only the switch checkbox is enabled or disabled here; the other components of the checksum
    // panel keep their state.
    pnlAbsChecksumInput.getChbComponentSwitched().setEnabled(enabled);
  }
}
