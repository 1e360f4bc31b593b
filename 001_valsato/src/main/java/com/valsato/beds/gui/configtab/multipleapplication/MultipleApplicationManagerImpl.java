/*
 * Decides whether the loaded container needs the user to choose one of several application
 * variants, and if so asks them. validateMultipleApplication reads the DU parameter replies from
 * the CFF2 interface and sorts them by a #number# position marker in each title. It then fills a
 * MultipleApplicationDialog through its controller and shows it. showDialog writes the chosen id
 * to the container configuration only when the user confirms with OK.
 */
package com.valsato.beds.gui.configtab.multipleapplication;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen2;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DuParameterReply;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MultipleApplicationManagerImpl implements MultipleApplicationManager {
	private final BoschContainerController cffController;
	private final BoschContainerGen2 cff2Interface;
	private final BikeIdentification bikeIdent;
	private MultipleApplicationDialog multiAppDialog;
	private MultipleApplicationDialogController multiAppDialogController;

	/**
	 * Matches a position marker such as #2#, with group 2 holding the digits; the same regex both
	 * sorts the entries and strips the markers from the titles shown.
	 */
	private final String positionInTitleExtractRegex = "(#)(\\d+)(#)";
	private final Pattern positionInTitleExtractPattern = Pattern.compile(positionInTitleExtractRegex);
	private final ContainerConfiguration containerConfig;

	public MultipleApplicationManagerImpl(BoschContainerController containerController, BikeIdentification bikeIdent,
			ContainerConfiguration containerConfig) {
		this.cffController = containerController;
		this.bikeIdent = bikeIdent;
		this.cff2Interface = containerController.getCff2Interface();
		this.containerConfig = containerConfig;

	}

	@Override
	public boolean validateMultipleApplication() {
		// No choice is offered when a CFF3 container is loaded or the DU is not identified as an
		// application; both cases count as valid.
		if (!cffController.isCff3Loaded() && bikeIdent.getDuIdentification().isApplication()) {

			// Copied into a new list so the sort below does not reorder the list held by the
			// interface.
			ArrayList<Cff2_DuParameterReply> duParaReplies = new ArrayList<>(cff2Interface.getDuParameterReplies());

			// A single reply needs no choice; every other count, including zero, goes on to the
			// dialog.
			if (duParaReplies.size() == 1) {
				return true;
			} else {
				multiAppDialog = new MultipleApplicationDialog();
				multiAppDialog.setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
				// bikeIdent info is needed to fill the header
				multiAppDialogController = new MultipleApplicationDialogController(multiAppDialog,
						bikeIdent.getProductLineDisplayName());
				multiAppDialog.setController(multiAppDialogController);

				// Entries with a marker come first, by ascending number. Entries without one, or
				// with a blank id, get Integer.MAX_VALUE; since Collections.sort is stable, they
				// keep their incoming order after the others. Example: titles 'B #2#', 'A', 'C
				// #1#' sort to C, B, A.
				Collections.sort(duParaReplies, new Comparator<Cff2_DuParameterReply>() {
					@Override
					public int compare(Cff2_DuParameterReply duParamReply1, Cff2_DuParameterReply duParamReply2) {
						// the title may contain a #position# marker -> sort by that position
						Integer int1 = extractPosition(duParamReply1.getParId());
						Integer int2 = extractPosition(duParamReply2.getParId());
						return int1.compareTo(int2);
					}

					// Looks up the title for the id and returns the number in the first #n# marker
					// found in it.
					private int extractPosition(String parId) {
						if (StringUtils.isBlank(parId)) {
							return Integer.MAX_VALUE;
						} else {
							String title = cff2Interface.getTitleForParId(parId);
							if (StringUtils.isNotBlank(title)) {
								Matcher m = positionInTitleExtractPattern.matcher(title);
								if (m.find() && NumberUtils.isParsable(m.group(2))) {
									return Integer.parseInt(m.group(2));
								}
							}

							return Integer.MAX_VALUE;
						}
					}
				});

				// Each entry shows its title without markers and is preselected when its id equals
				// the bike's current application id.
				duParaReplies.forEach(reply -> multiAppDialogController.addEntry(
						parseTitle(cff2Interface.getTitleForParId(reply.getParId())),
						cff2Interface.getIconForParId(reply.getParId()), reply.getParId(),
						cff2Interface.getDescriptionforParId(reply.getParId()),
						StringUtils.equals(reply.getParId(), bikeIdent.getApplicationId())));

				// If the current application id is not among the replies, the first entry after
				// sorting is selected instead.
				if (!duParaReplies.stream().map(id -> id.getParId()).collect(Collectors.toList())
						.contains(bikeIdent.getApplicationId())) {
					// id is not part of selectable application
					multiAppDialogController.setEntrySelected(0, true);
				}

				return showDialog(multiAppDialog);
			}
		} else {
			return true;
		}
	}

	/**
	 * Removes every #n# marker, so 'Trekking #2#' becomes 'Trekking ' with its trailing space
	 * kept; null or blank titles become empty.
	 */
	private String parseTitle(String rawTitle) {
		if (StringUtils.isBlank(rawTitle)) {
			return "";
		}
		return StringUtils.replaceAll(rawTitle, positionInTitleExtractRegex, "");
	}

	/**
	 * Returns true and stores the selected id only for OK; cancel or closing the window leaves the
	 * configuration untouched and returns false.
	 */
	public boolean showDialog(MultipleApplicationDialog multiAppDialog) {
		int result = multiAppDialog.getController().setVisible(true);
		if (result == JOptionPane.OK_OPTION) {
			containerConfig.setApplicationVariantId(multiAppDialog.getController().getSelectedParId());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null until validateMultipleApplication has built a dialog.
	 */
	public MultipleApplicationDialog getMultiAppDialog() {
		return multiAppDialog;
	}
}
