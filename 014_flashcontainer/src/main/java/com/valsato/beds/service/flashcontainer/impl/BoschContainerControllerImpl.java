package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.api.BoschContainerBas100VariantInfo;
import com.valsato.beds.service.flashcontainer.api.BoschContainerCommon;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen2;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen3;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.container.Cff2Container;
import com.valsato.beds.service.flashcontainer.container.Cff3Container;
import com.valsato.beds.service.flashcontainer.download.AbstractContainerDownloadStateHandler;
import com.valsato.beds.service.flashcontainer.download.CffDownloadProgressBar;
import com.valsato.beds.service.flashcontainer.download.CffDownloadProgressBarUpdater;
import com.valsato.beds.service.flashcontainer.download.ContainerDownloadStates;
import com.valsato.beds.service.flashcontainer.download.ContainerDownloader;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.BoschConstants;
import com.valsato.ebike.common.util.FileIOUtil;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BoschContainerControllerImpl
 */
public class BoschContainerControllerImpl implements BoschContainerController {
	/**
	 * Used only for CFF3. The CFF2 unzip path is kept in gen2Impl.
	 */
	private String zipPathCff3 = null;

	/**
	 * The same instance is given to gen2Impl and gen3Impl. Clearing it here clears the BAS100 data
	 * seen by both.
	 */
	private final BoschContainerBas100VariantInfoImpl bas100Impl;
	private BoschContainerGen2Impl gen2Impl;
	private BoschContainerCommonImpl containerCommonImpl;
	private final BoschContainerGen3Impl gen3Impl;

	private ContainerType currentContainerType = ContainerType.NONE;
	private static final Logger LOGGER = LoggerFactory.getLogger(BoschContainerController.class);

	/**
	 * Constructor.
	 */
	public BoschContainerControllerImpl() {
		// bas100Impl must be created first because the gen2 and gen3 implementations receive it.
		// containerCommonImpl is handed this before construction has finished.
		bas100Impl = new BoschContainerBas100VariantInfoImpl();
		gen2Impl = new BoschContainerGen2Impl(bas100Impl);
		gen3Impl = new BoschContainerGen3Impl(bas100Impl);
		containerCommonImpl = new BoschContainerCommonImpl(this);
	}

	/**
	 * @see BoschContainerController#getZipPath()
	 */
	@Override
	public String getZipPath() {
		// The path depends on the current type; it is null when no container is loaded.
		if (isCff2Loaded()) {
			return gen2Impl.getZipPath();
		}
		if (isCff3Loaded()) {
			return zipPathCff3;
		}
		return null;
	}

	/**
	 * @see BoschContainerController#getReplyCff2()
	 */
	@Override
	public String getReplyCff2() {
		return gen2Impl.getReplyCff();
	}

	/**
	 * Set current container type
	 *
	 * @param containerType container type e.g. none, cff2 or cff3
	 */
	private void setContainerType(final ContainerType containerType) {
		this.currentContainerType = containerType;
	}

	/**
	 * @see BoschContainerController#getContainerType()
	 */
	@Override
	public ContainerType getContainerType() {
		return this.currentContainerType;
	}

	/**
	 * @see BoschContainerController#getBas100Interface()
	 */
	@Override
	public BoschContainerBas100VariantInfo getBas100Interface() {
		return this.bas100Impl;
	}

	/**
	 * @see BoschContainerController#getCff2Interface()
	 */
	@Override
	public BoschContainerGen2 getCff2Interface() {
		return this.gen2Impl;
	}

	/**
	 * @see BoschContainerController#getCff3Interface()
	 */
	@Override
	public BoschContainerGen3 getCff3Interface() {
		return this.gen3Impl;
	}

	/**
	 * @see BoschContainerController#getBoschContainerCommonInterface()
	 */
	@Override
	public BoschContainerCommon getBoschContainerCommonInterface() {
		return this.containerCommonImpl;
	}

	/**
	 * @see BoschContainerController#isCff2Loaded()
	 */
	@Override
	public boolean isCff2Loaded() {
		return this.currentContainerType == ContainerType.CFF2;
	}

	/**
	 * @see BoschContainerController#isCff3Loaded()
	 */
	@Override
	public boolean isCff3Loaded() {
		return this.currentContainerType == ContainerType.CFF3;
	}

	/**
	 * @see BoschContainerController#clearContainerData()
	 */
	@Override
	public void clearContainerData() {
		// zipPathCff3 is not reset here, but getZipPath no longer returns it once the type is
		// NONE.
		setContainerType(ContainerType.NONE);
		gen3Impl.setEbike(null);
		gen2Impl.clear();
		bas100Impl.clearPreviousBasVariantInfo();
	}

	/**
	 *
	 * unzip the container to temporary directory
	 *
	 * @param containerFile File of container that should be unzipped
	 * @param deleteOnExit  boolean true, if the container file Should be deleted on Exit, false if
	 *                      not
	 * @return path to unzipped container as string
	 * @throws IOException if zip is invalid, or if there are any io exceptions
	 */
	private String unzipContainer(final File containerFile, final boolean deleteOnExit) throws IOException {
		// mark old temporary files for deletion
		FileIOUtil.markTmpFilesForDeletion();

		// unzip the container into a temporary directory
		final String paraZipPath = FileIOUtil.unzipWithValidation(containerFile);

		// The unzipped directory is always removed at JVM exit. The source file is removed only
		// when deleteOnExit is true.
		if (deleteOnExit) {
			containerFile.deleteOnExit();
		}
		FileIOUtil.deleteDirectoryOnExit(paraZipPath);

		return paraZipPath;
	}

	/**
	 * Set all the needed metadata, save and store in member varibles
	 *
	 * @param usedCffContainer the container file
	 * @param containerType    containertype (CFF2 or CFF3)
	 * @throws IOException            if zip is invalid or io exceptions
	 * @throws JAXBException          Could not get hold of meta data
	 * @throws IllegalAccessException Illegal access
	 * @throws InstantiationException Illegal instantiation
	 */
	private void setCffMetaData(final File usedCffContainer, final ContainerType containerType)
			throws IOException, JAXBException, InstantiationException, IllegalAccessException {

		// first save container type
		setContainerType(containerType);

		// Generate Generation 2 objects
		if (containerType == ContainerType.CFF2) {
			// The meta object is set before the container, both from the same parsed
			// Cff2Container.
			final Cff2Container cff2Container = new Cff2Container(usedCffContainer);
			gen2Impl.setEbike(cff2Container.getMetaObject());
			gen2Impl.setCff2Container(cff2Container);
		}

		// Generate Generation 3 objects
		if (containerType == ContainerType.CFF3) {
			final Cff3Container cff3Container = new Cff3Container(usedCffContainer);
			gen3Impl.setEbike(cff3Container.getMetaObject());
			gen3Impl.setCff3Container(cff3Container);
		}

	}

	/**
	 * @see BoschContainerController#getCff2ContainerFromInternet()
	 */
	@Override
	public synchronized boolean getCff2ContainerFromInternet(final String appVersion,
			final Cff2_DesiredReply desiredReplyType, final Constants.SystemType systemtype, final String partNr,
			final EcuIdentification bctConfig, final DuIdentification duConfig, final EcuIdentification bmsConfig,
			final HmiIdentification hmiConfig, EcuIdentification absConfig, EcuIdentification bcsConfig,
			final boolean showLoadingDialog, final AbstractContainerDownloadStateHandler downloadHandler) {
		// Mark the container download as a running application process
		ApplicationProcessManager.getInstance()
				.setProcessState(ApplicationProcessManager.ApplicationProcess.DOWNLOAD_CONTAINER, true);

		// The same state object goes to both the progress updater and the downloader. The result
		// is read from it after downloadContainer returns.
		final ContainerDownloadStates containerDownloadState = new ContainerDownloadStates();
		FileIOUtil.markTmpFilesForDeletion();

		// Set up progress bar
		final CffDownloadProgressBar eBikeCFFProgressBar = new CffDownloadProgressBar();
		final CffDownloadProgressBarUpdater progressBarUpdater = new CffDownloadProgressBarUpdater(eBikeCFFProgressBar,
				showLoadingDialog, containerDownloadState);
		progressBarUpdater.execute();

		final ContainerDownloader downloader = new ContainerDownloader(downloadHandler, containerDownloadState,
				appVersion, desiredReplyType, systemtype, partNr, bctConfig, duConfig, bmsConfig, hmiConfig,
				absConfig, bcsConfig);

		downloader.downloadContainer();

		// Only DL_SUCCESSFUL counts as success. The method is synchronized, so one controller runs
		// one download at a time.
		final boolean valid = containerDownloadState
				.getDownloadResultState() == ContainerDownloadStates.ContainerDownloadResult.DL_SUCCESSFUL;

		return valid;
	}

	/**
	 * Delete large container no longer needed
	 */
	@Override
	public void deletePreviousLargeContainers() {
		/*
		 * Delete temporary container directories larger than 100 MB, except the currently selected
		 * container
		 */
		try {
			final File javaTmpDirectory = FileIOUtil.getJavaTmpDirectory();
			// If the temp directory cannot be listed, requireNonNull throws NullPointerException,
			// which the IOException handler below does not catch.
			for (final File file : Objects.requireNonNull(javaTmpDirectory.listFiles())) {
				final String name = file.getName();
				// Candidates are directories matching these name patterns, other than the CFF2
				// unzip path currently held by gen2Impl and the unzip path of a loaded CFF3.
				if ((name.endsWith("Unzipped") || name.startsWith("NanoHTTPD") || name.startsWith("LargeContainer")
						|| name.startsWith("Ebike_tmp"))
						&& !file.getPath().equals(this.gen2Impl.getZipPath()) // not for current selected container
						&& !(isCff3Loaded() && file.getPath().equals(this.zipPathCff3))
						&& file.isDirectory()) {
					final long directorySize = FileUtils.sizeOfDirectory(file);
					// 104857600 = 100 * 1024 * 1024 bytes. The comparison is strict, so a
					// directory of exactly that size is kept.
					if (directorySize > 104857600L) {
						// A failed delete throws IOException and ends the loop, so the remaining
						// directories are not checked.
						FileUtils.forceDelete(file);
					}
				}
			}
		} catch (IOException e) {
			LOGGER.error("File error", e);
		}
	}

	/**
	 * @see BoschContainerController#getContainerFromFileSystem(File, boolean)
	 */
	@Override
	public boolean getContainerFromFileSystem(final File file, final boolean deleteOnExit) {
		// Matches on the suffix, ignoring case; for example "x.CFF3" selects CFF3. Any other
		// ending returns false and leaves the state unchanged.
		if (StringUtils.endsWithIgnoreCase(file.getAbsolutePath(), "cff2")) {
			return getCffContainerFromFileSystem(file, deleteOnExit, ContainerType.CFF2);
		} else if (StringUtils.endsWithIgnoreCase(file.getAbsolutePath(), "cff3")) {
			return getCffContainerFromFileSystem(file, deleteOnExit, ContainerType.CFF3);
		}
		return false;
	}

	private boolean getCffContainerFromFileSystem(final File file, final boolean delete,
			final ContainerType containertype) {
		boolean result = false;
		try {
			// Unzip Container in order to use this for different cases
			String zipPath = unzipContainer(file, delete);

			// The zip path is stored before the metadata is parsed.
			if (containertype == ContainerType.CFF2) {
				gen2Impl.setZipPath(zipPath);
			} else {
				zipPathCff3 = zipPath;
			}
			setCffMetaData(file, containertype);
			// True only if unzip and metadata loading both succeed. Each listed exception is
			// logged and reported as false.
			result = true;
		} catch (final IOException ex) {
			LOGGER.error("Could not access meta.xml in container", ex);
		} catch (final JAXBException | InstantiationException | IllegalAccessException ex) {
			LOGGER.error("Error reading meta.xml, xml malformed or not valid", ex);
		} catch (final SecurityException ex) {
			LOGGER.error("Wrong Signature", ex);
		}
		return result;
	}

	/**
	 * @see BoschContainerController#setCff2Container(ContainerDownloadDataset)
	 */
	@Override
	public void setCff2Container(final ContainerDownloadDataset containerData) {
		if (containerData != null) {
			// Clearing first removes CFF3 and BAS100 data of a previous container. A null argument
			// leaves all state untouched.
			clearContainerData();
			gen2Impl.setContainerData(containerData);
			setContainerType(ContainerType.CFF2);
		}
	}

	/**
	 * @see BoschContainerController#getHwVariant(com.valsato.ebike.common.configuration.ComponentType,
	 *      com.valsato.ebike.common.util.BoschConstants.SwType)
	 */
	@Override
	public String getHwVariant(final ComponentType component, final BoschConstants.SwType swType) {
		if (this.currentContainerType == ContainerType.CFF2) {
			return getCff2Interface().getHwVariantCff2(component, swType);
		} else if (this.currentContainerType == ContainerType.CFF3) {
			// The CFF3 lookup takes the component name, while the CFF2 lookup takes the enum
			// itself.
			return getCff3Interface().getHwVariantCff3(component.getName(), swType);
		}
		return null;
	}

	/**
	 * @see BoschContainerController#getSwVariant(com.valsato.ebike.common.configuration.ComponentType,
	 *      com.valsato.ebike.common.util.BoschConstants.SwType)
	 */
	@Override
	public String getSwVariant(final ComponentType component, final BoschConstants.SwType swType) {
		if (this.currentContainerType == ContainerType.CFF2) {
			return getCff2Interface().getSwVariantCff2(component, swType);
		} else if (this.currentContainerType == ContainerType.CFF3) {
			return getCff3Interface().getSwVariantCff3(component.getName(), swType);
		}
		return null;
	}

	/**
	 * @see BoschContainerController#getSwVersion(com.valsato.ebike.common.configuration.ComponentType)
	 */
	@Override
	public Version getSwVersion(final ComponentType component) {
		String cffVersion = "0.0.0.0";
		Version version = new Version(0, 0, 0, 0);

		if (this.isCff3Loaded()) {
			cffVersion = this.getCff3Interface().getSwVersionCff3(component);
		} else if (this.isCff2Loaded()) {
			cffVersion = this.getCff2Interface().getSwVersionCff2(component);
		}
		if (cffVersion != null) {
			try {
				version = Version.parse(cffVersion);
			} catch (IOException | NumberFormatException e) {
				LOGGER.error("Could not parse cff software version for {}", component, e);
			}
		} else {
			LOGGER.error("No software version found for {}", component);
		}
		return version;
	}

	/**
	 * @see BoschContainerController#copyContainerFile(String, String)
	 */
	@Override
	public void copyContainerFile(final String cffPath, final String cffFileName4User) {
		File fileFrom = new File(cffPath);
		File fileTo = new File(cffFileName4User);
		try {
			// Copy errors are only logged; the caller gets no signal of failure.
			FileUtils.copyFile(fileFrom, fileTo);
		} catch (IOException ex) {
			LOGGER.error("Could not copy file {} to {}", cffPath, cffFileName4User, ex);
		}
	}

}
