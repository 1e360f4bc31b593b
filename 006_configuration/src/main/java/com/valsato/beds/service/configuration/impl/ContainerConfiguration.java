/*
 * Holds the loaded flash container file and the bike configuration chosen against it (product
 * line, bike type, model, ABS parameter id, variant id, BUI reset), and resolves which
 * ContainerBikeDataSet matches it. Loading reads the file through a BoschContainerController,
 * builds the data-set list from CFF2 or CFF3 parameter replies, then picks the current set. The
 * package-private setters return a change event, or null when the value is unchanged, and leave
 * publishing to the caller; setSelected is the only method that publishes through the publisher
 * itself. Changing product line, bike type or model re-runs data-set selection and asks the CFF3
 * interface to load ABS variant info for the resolved parameter id.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.publisher.ContainerConfigurationChangedEventPublisher;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DuParameterReply;
import com.valsato.beds.service.flashcontainer.cff3.DuParameterReplyType;
import com.valsato.beds.service.flashcontainer.impl.BoschContainerControllerImpl;
import com.valsato.beds.service.flashcontainer.impl.ContainerBikeDataSet;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ProductLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainerConfiguration {

	private static final Logger LOGGER = LoggerFactory.getLogger(ContainerConfiguration.class);
    private final ContainerConfigurationChangedEventPublisher publisher;
	private final BoschContainerController containerController;
	
	private File loadedFile;

	/**
	 * Only selected and loaded are volatile, so only these two flags are guaranteed to show their
	 * latest write to other threads.
	 */
	private volatile boolean selected;

	private volatile boolean loaded;

	private ContainerBikeDataSet currentContainerBikeDataSet;
	private String absParId;

	private String bikeModel;
	private BikeType bikeType = BikeType.UNDEFINED;
	private ProductLine productLine = ProductLine.NONE;
	private String applicationVariantId = "";

	private boolean buiReset = false;

	/**
	 * Replaced as a whole on each successful load and never null; clearContainer does not empty
	 * it.
	 */
	private ArrayList<ContainerBikeDataSet> containerBikeDataSets;

	public ContainerConfiguration(ContainerConfigurationChangedEventPublisher configurationEventPublisher) {
		this.publisher = configurationEventPublisher;
		this.containerController = new BoschContainerControllerImpl();
		this.containerBikeDataSets = new ArrayList<>();
	}

	public BoschContainerController getContainerController() {
		return containerController;
	}


	/**
	 * The setters run here for their side effects, such as re-selecting the data set, and their
	 * returned events are dropped; the one UNLOADED event returned carries the previous file as
	 * its old value.
	 */
	ContainerConfigurationChangedEvent clearContainer() {
		var oldValue = loadedFile;

		loadedFile = null;
		loaded = false;
		setAbsParId(null);
		setBikeModel(null);
		currentContainerBikeDataSet = null;
		setBikeType(BikeType.UNDEFINED);
		setProductLine(ProductLine.NONE);
		applicationVariantId = "";
		buiReset = false;

		containerController.clearContainerData();

		return new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.UNLOADED, ContainerConfigurationChangedEvent.Trigger.FILE, "", oldValue);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Example: loaded with product line set, bike type SPEED and a blank model gives false,
	 * because all four conditions must hold.
	 */
	public boolean isConfigured() {
		return loaded &&
				productLine != ProductLine.NONE &&
				bikeType != BikeType.UNDEFINED && StringUtils.isNotBlank(bikeModel);
	}

	public String getName() {
		return loadedFile != null ? loadedFile.getName() : "";
	}

	public String getPath()   {
		return loadedFile != null ? loadedFile.getPath() : "";
	}

	public String getBikeModel() {
		return bikeModel;
	}

	/**
	 * StringUtils.equals compares null safely, so setting null when the model is already null
	 * returns null and triggers no re-selection.
	 */
	ContainerConfigurationChangedEvent setBikeModel(String bikeModel) {
		if (!StringUtils.equals(this.bikeModel, bikeModel)) {
			var oldValue = this.bikeModel;
			this.bikeModel = bikeModel;
			setConfiguredParameterSet();
			loadAbsVariants();
			return new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.CHANGED, ContainerConfigurationChangedEvent.Trigger.BIKE_MODEL, bikeModel, oldValue);
		}
		return null;
	}

	public ContainerBikeDataSet getConfiguredParameterSet() {
		return currentContainerBikeDataSet;
	}

	/**
	 * Skipped when CFF3 is not loaded or no data set is selected, because getConfiguredParId then
	 * returns an empty string.
	 */
	private void loadAbsVariants() {
		if (containerController.isCff3Loaded()) {
			var parId = getConfiguredParId();
			if (StringUtils.isNotEmpty(parId)) {
				containerController.getCff3Interface().loadBasVariantInfoType(parId);
			}
		}
	}

	public String getAbsParId() {
		return absParId;
	}

	ContainerConfigurationChangedEvent setAbsParId(String absId) {
		if (!StringUtils.equals(this.absParId, absId)) {
			var oldValue = this.absParId;
			this.absParId = absId;
			return new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.CHANGED, ContainerConfigurationChangedEvent.Trigger.ABS_PAR_ID, absId, oldValue);
		}
		return null;
	}

	public BikeType getBikeType() {
		return bikeType;
	}

	ContainerConfigurationChangedEvent setBikeType(BikeType bikeType) {
		if (this.bikeType != bikeType) {
			var oldValue = this.bikeType;
			this.bikeType = bikeType;
			setConfiguredParameterSet();
			loadAbsVariants();
			return new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.CHANGED, ContainerConfigurationChangedEvent.Trigger.BIKE_TYPE, bikeType, oldValue);
		}
		return null;
	}

	/**
	 * Unlike the other setters, this returns no event; on a CFF2 container it selects the data set
	 * with this id and copies its product line, bike type and model into this object, dropping the
	 * events those setters return.
	 */
	public void setApplicationVariantId(String parId) {
		applicationVariantId = parId;
		updateCurrentDataSetAndModelProdLineType();
	}

	public ProductLine getProductLine() {
		return productLine;
	}

	ContainerConfigurationChangedEvent setProductLine(ProductLine productLine) {
		if (this.productLine != productLine) {
			var oldValue = this.productLine;
			this.productLine = productLine;
			setConfiguredParameterSet();
			loadAbsVariants();
			return new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.CHANGED, ContainerConfigurationChangedEvent.Trigger.PRODUCT_LINE, productLine, oldValue);
		}
		return null;
	}

	public boolean isBuiResetEnabled() {
		return buiReset;
	}

	public ContainerConfigurationChangedEvent setBuiResetEnabled(boolean reset) {
		if (buiReset != reset) {
			var oldValue = buiReset;
			this.buiReset = reset;
			return new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.CHANGED, ContainerConfigurationChangedEvent.Trigger.BUI_RESET, buiReset, oldValue);
		}
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * The Boolean argument is unboxed for the comparison, so it must not be null.
	 */
	public void setSelected(Boolean selected) {
		if (this.selected != selected) {
			var oldValue = this.selected;
			this.selected = selected;
			publisher.publishEvent(new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.CHANGED, ContainerConfigurationChangedEvent.Trigger.FILE, selected, oldValue));
			LOGGER.info("ContainerConfigurationChangedEvent fired");
		}
	}

	/**
	 * A model containing "ShimanoDi2RearDerailleur" also contains "ShimanoDi2", so the second
	 * check is what excludes it; a null model gives false.
	 */
	public boolean isAutoDownShiftSupported() {
		return StringUtils.containsAny(getBikeModel(), "ShimanoDi2", "ShimanoDi2Hub", "RohloffE14") &&
				!StringUtils.contains(getBikeModel(), "ShimanoDi2RearDerailleur");
	}

	/**
	 * The event is built first so that its old value is the file loaded before this call; a null
	 * file still yields a LOADED event, marked CONTAINER_INVALID, and clearContainer's own event
	 * is discarded.
	 */
	ContainerConfigurationChangedEvent loadContainerFromFile(File file, boolean transferDirectly) throws InterruptedException {

		var event =  new ContainerConfigurationChangedEvent(this, ContainerConfigurationChangedEvent.Action.LOADED, ContainerConfigurationChangedEvent.Trigger.FILE, file, loadedFile);

		if (file == null) {
			clearContainer();
			event.addAttribute(Attribute.Key.OPERATION_RESULT, Attribute.Value.CONTAINER_INVALID);
		} else if (loadedFile != null && loadedFile.getAbsolutePath().equals(file.getAbsolutePath())) {
			event.addAttribute(Attribute.Key.OPERATION_RESULT, Attribute.Value.OK);
		} else {
			loaded = containerController.getContainerFromFileSystem(file, transferDirectly);
			// Pauses 10 ms after the read; an interrupt during the pause leaves this method as
			// InterruptedException.
			Thread.sleep(10);

			if (loaded) {
				loadedFile = file;
				readContainerBikeDataSets();
				event.addAttribute(Attribute.Key.OPERATION_RESULT, Attribute.Value.OK);
			} else {
				// On a failed read, clearContainer resets all configuration state, so a bad file
				// leaves nothing from the earlier container behind.
				clearContainer();
				event.addAttribute(Attribute.Key.OPERATION_RESULT, Attribute.Value.CONTAINER_INVALID);
			}
		}

		return event;
	}

	/**
	 * The data set must be selected first, because the product line, bike type and model are all
	 * read from the CFF2 interface using its application parameter id.
	 */
	private void updateCurrentDataSetAndModelProdLineType() {
		setConfiguredParameterSet();
		if (currentContainerBikeDataSet != null) {
			setProductLine(ProductLine.fromOdxName(containerController.getCff2Interface().getProductLineCff2(currentContainerBikeDataSet.getApplicationParameterId())));
			setBikeType(BikeType.getValueByXmlAttribute(containerController.getCff2Interface().getBikeTypeCff2(currentContainerBikeDataSet.getApplicationParameterId())));
			setBikeModel(containerController.getCff2Interface().getEbikeModelCff2(currentContainerBikeDataSet.getApplicationParameterId()));
			containerController.getCff2Interface().loadBasVariantInfoType(currentContainerBikeDataSet.getApplicationParameterId());
		}
	}

	/**
	 * A CFF2 container supplies the configuration from its data set, while a CFF3 container only
	 * matches its data sets against the configuration already held.
	 */
	private void readContainerBikeDataSets() {
		if (containerController.getContainerType() == BoschContainerController.ContainerType.CFF2)
		{
			containerBikeDataSets = getCff2DuParams(containerController.getCff2Interface().getDuParameterReplies());
			updateCurrentDataSetAndModelProdLineType();
		}
		else
		{
			containerBikeDataSets = getCff3DuParams(containerController.getCff3Interface().getDuParameterReplies());
			setConfiguredParameterSet();
		}
	}

	/**
	 * Linear search that returns the first data set whose id equals appId, or null when none does.
	 */
	public ContainerBikeDataSet getParameterSet(String appId) {

		for (ContainerBikeDataSet dataSet : containerBikeDataSets) {
			if (StringUtils.equals(dataSet.getApplicationParameterId() ,appId)) {
				return dataSet;
			}
		}
		return null;
	}

	public String getConfiguredParId() {
		return currentContainerBikeDataSet != null ? currentContainerBikeDataSet.getApplicationParameterId() : "";
	}

	/**
	 * Two stages: CFF3 needs a full configuration and a match on all three of product line, bike
	 * type and model; the CFF2 stage then runs and overrides that result.
	 */
	private void setConfiguredParameterSet() {
		currentContainerBikeDataSet = null;

		if (containerController.isCff3Loaded() && isConfigured()) {
			for (ContainerBikeDataSet dataSet : containerBikeDataSets) {
				if (StringUtils.equals(dataSet.getProductLine().getOdxName(), productLine.getOdxName())
						&& StringUtils.equals(dataSet.getBikeType().getXmlAttribute(), bikeType.getXmlAttribute())
						&& StringUtils.equals(dataSet.getBikeModel(), bikeModel)) {
					currentContainerBikeDataSet = dataSet;
					break;
				}
			}
		}

		if (containerController.isCff2Loaded()) {
			if (StringUtils.isNotBlank(applicationVariantId)) {
				// Null when no data set has this variant id.
				currentContainerBikeDataSet = getParameterSet(applicationVariantId);
			}
			else if (!containerBikeDataSets.isEmpty())
			{
				// Example: a CFF2 container with a blank variant id and three data sets selects
				// the first one.
				currentContainerBikeDataSet = containerBikeDataSets.get(0);
			}
		}
	}

	/**
	 * One data set per reply, in reply order.
	 */
	private ArrayList<ContainerBikeDataSet> getCff2DuParams(List<Cff2_DuParameterReply> duParameterReplies) {
		ArrayList<ContainerBikeDataSet> dataset = new ArrayList<>(duParameterReplies.size());
		duParameterReplies.forEach(data -> {dataset.add(new ContainerBikeDataSet(data));});
		return dataset;
	}

	private ArrayList<ContainerBikeDataSet> getCff3DuParams(List<DuParameterReplyType> duParameterReplies) {
		ArrayList<ContainerBikeDataSet> dataset = new ArrayList<>(duParameterReplies.size());
		duParameterReplies.forEach(data -> {dataset.add(new ContainerBikeDataSet(data));});
		return dataset;
	}

	/**
	 * Returns the internal list itself, so changes made through it affect data-set selection here.
	 */
	public List<ContainerBikeDataSet> getContainerBikeDataSet() {
		return containerBikeDataSets;
	}

	/**
	 * Example: a SPEED bike is supported unless its product line is Gen4; a CLASSIC_PLUS bike only
	 * when its model equals "Speed" ignoring case; every other bike type is not.
	 */
	public boolean isDriveOffSupported() {
		return switch (bikeType) {
			case SPEED -> !productLine.isGen4();
			case CLASSIC_PLUS -> StringUtils.equalsIgnoreCase(bikeModel, "Speed");
			default -> false;
		};
	}
}
