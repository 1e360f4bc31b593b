/*
 * Runs a report build on an ExecutorService in three phases over the queued part generators. The
 * create phase runs for each part, the fill phase runs each part once it reports it is ready for
 * the data, and the save phase ends with the subclass's saveReport. Subclasses fill
 * partGeneratorList through their write steps before generateAndSave. A second task queued right
 * after the build runs cleanUp on every part in reverse order. The stored Future lets
 * waitForComplete block, and each phase stops early once that Future is cancelled.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.report.api.ReportGenerator;
import com.valsato.beds.report.api.ReportGeneratorData;
import com.valsato.beds.report.impl.part.PartGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseReportGeneratorStarter<T extends ReportGenerator, D extends ReportGeneratorData>
		implements ReportGenerator<T, D> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImageLoader.class);

	/**
	 * Future of the latest build; the phases poll it for cancellation.
	 */
	private Future future;
	protected Supplier<FontProvider> fontProvider;
	protected ImageLoader imageLoader;
	protected ExecutorService service;
	protected List<PartGenerator<D>> partGeneratorList = new ArrayList<>();

	public BaseReportGeneratorStarter(Supplier<FontProvider> fontProvider, ImageLoader imageLoader, ExecutorService service) {
		this.fontProvider = fontProvider;
		this.imageLoader = imageLoader;
		this.service = service;
	}

	@Override
	public Future generateAndSave(D data, File file) {
		// create
		future = service.submit(() -> {

			// Any exception is logged with the target file and rethrown, so the Future completes
			// exceptionally and waitForComplete wraps its cause.
			try {
				// Read-only view, so no phase can alter the queued parts.
				List<PartGenerator<D>> partGenerators = Collections.unmodifiableList(partGeneratorList);

				create(partGenerators);
				fill(partGenerators, data);
				save(file);
			} catch (Exception e) {
				LOGGER.error("Failed to build report, file={}", file, e);
				throw e;
			}
		});

		// Queued right after the build task; it reverses partGeneratorList in place and then
		// cleans up each part.
		service.submit(() -> {
			cleanUp(partGeneratorList);
		});

		return future;
	}

	@Override
	public void waitForComplete() {
		// A cancelled build is not waited on and raises nothing.
		if (!future.isCancelled()) {
			try {
				future.get(); // waits until the report is built and saved

				LOGGER.trace("build: {}", (future.isCancelled() ? "canceled" : "complete"));
			} catch (InterruptedException e) {
				LOGGER.error("Failed to build report, interrupted", e);
				// Restores the interrupt flag so callers up the stack still see the interruption.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				LOGGER.error("Failed to build report", e);
				throw new IllegalStateException("Failed to build report", e.getCause());
			}
		}
	}

	protected abstract void saveReport(File file);

	private void create(List<PartGenerator<D>> taskList) {

		taskList.forEach(partGenerator -> {
			if (isNullOrNotCanceled(future)) {
				LOGGER.trace("build: create\t\t\t{}", partGenerator);
				partGenerator.create();
				LOGGER.trace("build: create complete\t{}", partGenerator);
			}
		});
	}

	/**
	 * A null Future counts as not cancelled, because the build task can start before submit
	 * returns and the field is assigned.
	 */
	private boolean isNullOrNotCanceled(Future future) {
		return future == null || !future.isCancelled();
	}

	// Wait until all tasks are ready. Start task if is ready to fill
	private void fill(List<PartGenerator<D>> taskList, D data) {
		// Working copy, so filled parts can be removed without touching the queued list.
		List<PartGenerator<D>> fillTaskList = new ArrayList<>(taskList);

		// Repeats passes until every part is filled or the build is cancelled. For example, with
		// three parts of which only the second is ready, pass one fills and removes it and the
		// other two wait for the next pass.
		while (!fillTaskList.isEmpty() && isNullOrNotCanceled(future)) {
			boolean notReady = true;
			Iterator<PartGenerator<D>> i = fillTaskList.iterator();

			while (i.hasNext() && isNullOrNotCanceled(future)) {
				PartGenerator<D> partGenerator = i.next();

				if (partGenerator.isReadyToFill(data)) {
					i.remove();
					LOGGER.trace("build: fill\t\t\t{}", partGenerator);
					partGenerator.fill(data);
					LOGGER.trace("build: fill complete\t{}", partGenerator);
					notReady = false;
				}
			}

			// No part was ready in this pass, so pause 10 ms before polling again.
			if (notReady && isNullOrNotCanceled(future)) {
				sleep(10);
			}
		}

		if (isNullOrNotCanceled(future)) {
			LOGGER.trace("build: fill all parts complete");
		}
	}

	private void save(File file) {
		if (isNullOrNotCanceled(future)) {
			LOGGER.trace("build: save");
			saveReport(file);
			LOGGER.trace("build: save complete");
		}
	}

	private void cleanUp(List<PartGenerator<D>> taskList) {
		// Reversal makes parts clean up in the opposite order to their creation.
		Collections.reverse(taskList);

		taskList.forEach(PartGenerator::cleanUp);
	}

	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LOGGER.error("Failed to sleep {} ms", millis, e);
			// Restores the interrupt flag and returns early; the fill loop keeps polling.
			Thread.currentThread().interrupt();
		}
	}

}
