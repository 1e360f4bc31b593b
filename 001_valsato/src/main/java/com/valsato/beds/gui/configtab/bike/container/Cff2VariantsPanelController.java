/*
 * Fills the variants panel with two rows for each application parameter ID of a loaded CFF2
 * container. The first row shows the translated bike model and the second shows the ID itself.
 * Container events are handled on the Swing event thread: a load rebuilds the panel from scratch
 * and an unload empties it.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.utils.BikeModelTranslationHelper;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cff2VariantsPanelController implements ContainerConfigurationChangesListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(Cff2DetailsPanelController.class);
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	private static final int NUMBER_COLUMS = 10;

	private final Cff2VariantsPanel pnlCff2Variants;
	private final BoschContainerController cffController;

	public Cff2VariantsPanelController(Cff2VariantsPanel variantsPanel,
			BoschContainerController cffController) {
		this.pnlCff2Variants = variantsPanel;
		this.cffController = cffController;
	}

	/**
	 * The panel is cleared before the result check, so a failed or non-CFF2 load leaves it empty
	 * instead of showing the previous container.
	 */
	private void onContainerLoaded(ContainerConfigurationChangedEvent event) {
		this.pnlCff2Variants.removeAll();

		if (event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK && cffController.isCff2Loaded()) {

			final ArrayList<String> allParIds = cffController.getCff2Interface().getAllApplicationParIds();
			final String labelText = BUNDLE.getString("EBikeConfigurationTab.lblModel.text");
			// Letter suffixes appear only for several IDs. With three IDs the model labels read
			// "<label> A", "<label> B" and "<label> C", while a single ID keeps the plain label.
			final boolean moreThanOneParId = allParIds.size() > 1;

			// Counter and letter advance together once per ID. The counter numbers component names
			// from 1, so the first ID gets lblModel1, txtModel1, lblReferenceId1 and
			// txtReferenceId1.
			int parIdCounter = 1;
			char parIdLabelAppendix = 'A';
			for (final String parId : allParIds) {
				final String parIdDescription = cffController.getCff2Interface().getDescriptionforParId(parId);
				final String text = moreThanOneParId ? String.format("%s %c", labelText, parIdLabelAppendix) : labelText;
				final JLabel lblModel = new JLabel(text);
				lblModel.setName(String.format("lblModel%d", parIdCounter));

				final JTextField txtModel = new JTextField();
				txtModel.setName(String.format("txtModel%d", parIdCounter));
				txtModel.setEditable(false);
				txtModel.setColumns(NUMBER_COLUMS);
				txtModel.setText(
						BikeModelTranslationHelper.createTranslatedBikeModel(cffController.getCff2Interface().getEbikeModelCff2(parId)));
				// Both fields of an ID's pair carry that ID's description as tooltip.
				txtModel.setToolTipText(parIdDescription);

				final JLabel lblReferenceId = new JLabel(BUNDLE.getString("EBikeServiceTab.DU_DiagnosticTable.Data.APPLICATION_ID"));
				lblReferenceId.setName(String.format("lblReferenceId%d", parIdCounter));
				final JTextField txtReferenceId = new JTextField();
				txtReferenceId.setName(String.format("txtReferenceId%d", parIdCounter));
				txtReferenceId.setEditable(false);
				txtReferenceId.setColumns(NUMBER_COLUMS);
				txtReferenceId.setText(parId);
				txtReferenceId.setToolTipText(parIdDescription);

				addToVariantsPanel(lblModel, txtModel);
				addToVariantsPanel(lblReferenceId, txtReferenceId);
				parIdCounter++;
				parIdLabelAppendix++;
			}
		}
		// revalidate lays out the replaced children and repaint redraws the area, so rows from
		// before removeAll do not stay on screen.
		this.pnlCff2Variants.revalidate();
		this.pnlCff2Variants.repaint();
	}

	/**
	 * Adds one row: the label right-aligned in column 0 and the field stretched across column 1
	 * with a 5 pixel left gap. gridy stays RELATIVE, so rows stack in call order.
	 */
	private void addToVariantsPanel(final JLabel label, final JTextField textField) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		this.pnlCff2Variants.add(label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		this.pnlCff2Variants.add(textField, gridBagConstraints);
	}

	@Override
	public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event) {
		LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
		// Deferred with invokeLater so the panel is only changed on the event dispatch thread;
		// actions other than LOADED and UNLOADED are ignored.
		EventQueue.invokeLater(() -> {
			LOGGER.debug("Process ContainerConfigurationChangedEvent: '{}'", event);
			switch (event.getAction()) {
			case LOADED:
				onContainerLoaded(event);
				break;
			case UNLOADED:
				pnlCff2Variants.removeAll();
				pnlCff2Variants.revalidate();
				pnlCff2Variants.repaint();
				break;
			default:
				break;
			}
		});
	}

}
