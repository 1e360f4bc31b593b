package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.service.ecuflash.api.FlashProgressEventListener;
import com.valsato.beds.service.ecuflash.impl.event.FlashProgressEvent;
import com.valsato.ebike.flash.FlashProgressDialog;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flash progress event listener used to update the flash progress bar GUI during maps flashing.
 */
class MapFlashProgressEventListener implements FlashProgressEventListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(MapFlashProgressEventListener.class);

	private final FlashProgressDialog flashProgressDialog;
	/**
	 * Holds the last value from a STATE event. It is stored only and never shown in the dialog.
	 */
	private int flashState = 0;

	/**
	 * Constructor
	 *
	 * @param flashProgressDialog progress dialog to update.
	 */
	MapFlashProgressEventListener(FlashProgressDialog flashProgressDialog) {
		this.flashProgressDialog = flashProgressDialog;
	}

	@Override
	public void onFlashProgress(FlashProgressEvent event) {
		LOGGER.info("Received FlashProgressEvent {} {}", event.getProgressType(), event.getProgress());

		// Swing updates are posted to the event dispatch thread, whatever thread delivers the
		// event. Other progress types are ignored.
		switch (event.getProgressType()) {
			case STATE:
				flashState = event.getProgress();
				break;
			case HMI:
				EventQueue.invokeLater(() -> updateProgress(event));
				break;
			case HMI_STEP:
				EventQueue.invokeLater(() -> updateStepProgress(event));
				break;
			default:
				// do nothing
				break;
		}
	}

	/**
	 * Updates the progress bar during flash of maps onto the Nyon.
	 *
	 * @param event Flash event containing the data required for setting controls.
	 */
	private void updateProgress(FlashProgressEvent event){
		String info = event.getInfo();
		flashProgressDialog.setProgressBarInfo(info);

		int progress = event.getProgress();
		// Values from 0 to 98 move only the HMI bar, while 99 or more counts as finished and fills
		// both bars. For example, 98 shows 98, but 99 shows 100 on both bars. Negative values
		// update only the info text.
		if (progress < 99 && progress >= 0) {
			flashProgressDialog.setProgressBarHMIValue(progress);
		}
		else if (progress >= 99) {
			flashProgressDialog.setProgressBarHMIValue(100);
			flashProgressDialog.setProgressBarHMI270Value(100);
		}
	}

	/**
	 * Updates the step progress bar during maps flashing.
	 *
	 * @param event Flash event containing the data required for setting controls.
	 */
	private void updateStepProgress (FlashProgressEvent event){
		String info = event.getInfo();
		flashProgressDialog.setProgressBarInfo(info);
		flashProgressDialog.setProgressBarHMI270Value(event.getProgress());
	}

	int getFlashState() {
		return flashState;
	}
}
