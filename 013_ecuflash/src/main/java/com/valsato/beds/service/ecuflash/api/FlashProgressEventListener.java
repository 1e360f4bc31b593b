package com.valsato.beds.service.ecuflash.api;

import com.valsato.beds.service.ecuflash.impl.event.FlashProgressEvent;

/**
 * The Interface FlashProgressEventListener.
 *
 */
public interface FlashProgressEventListener {

	/**
	 * On flash progress.
	 *
	 * @param event
	 *            the {@link FlashProgressEvent}
	 */
	void onFlashProgress(FlashProgressEvent event);

}
