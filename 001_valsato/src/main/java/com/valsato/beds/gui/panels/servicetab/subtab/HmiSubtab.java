/*
 * Builds and fills the service subtab for the bike's display unit (the HMI), including a diagnosis
 * table and user-defined assistance charts. The constructor hands the base class the table
 * definition file and the HMI identification. When the base class asks for data, getData picks a
 * parameter list from the display's component type, reads it from the service parameter datapool,
 * and formatDatapoolToTable rewrites some values into display text keyed by parameter text.
 * createTableDiagnosis allocates udamPanel, so it must run before populateDefaultTable,
 * readAndFillUDAM or clear. Cyclic reads of button states and readAndFillUDAM run only while the
 * display reports application mode.
 */
package com.valsato.beds.gui.panels.servicetab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.HmiServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeUdam;
import com.valsato.ebike.gui.EBikeUdamServiceReport;
import com.valsato.ebike.utils.NyonFlashValidationUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartPanel;

public class HmiSubtab extends AbstractServiceSubtab {
	private static final long serialVersionUID = -1679907176228661148L;

	public static final int READ_DATA_PERIOD = 400;
	public static final int READ_DATA_INITIAL_DELAY = 400;

	/**
	 * Captured once in the constructor and read by getHmiCyclicData, isNewGenerationKiox and the
	 * request builders; other methods look up the identification from bikeIdentification on each
	 * call instead.
	 */
	private HmiIdentification hmiIdentification;
	/**
	 * Null until createTableDiagnosis creates both charts. Index 0 is placed in the diagnosis
	 * panel and shown or hidden there; index 1 receives the same data but is not added to any
	 * panel by this class.
	 */
	private ChartPanel[] udamPanel;
	/**
	 * Grid container with the diagnosis table in row 0 and chart 0 in row 1, wrapped by
	 * scrollPaneDiagnosis.
	 */
	private JPanel pnlBui270Diagnosis;

	public HmiSubtab(EBikeApplication eBikeApplication, RightsManager rightsManager,
			ConfigurationManager configurationManger, CommunicationManager bikeConfigurationManager,
			ServiceParameterDatapool serviceParameterDatapool) {
		// Receives the same HMI identification object that the field below keeps.
		super(0, "HmiServiceTable.xml", eBikeApplication, rightsManager, configurationManger, bikeConfigurationManager,
				serviceParameterDatapool, configurationManger.getBikeIdentification().getHmiIdentification());
		hmiIdentification = configurationManger.getBikeIdentification().getHmiIdentification();
	}

	/**
	 * creates panel for diagnosis for HMIs with UDM
	 */
	@Override
	public void createTableDiagnosis() {
		// Runs before tblDiagnosis is placed into the grid below.
		createBasicTableDiagnosis();
		pnlBui270Diagnosis = new JPanel();
		pnlBui270Diagnosis.setName("pnlBui270Diagnosis");
		pnlBui270Diagnosis.setLayout(new GridBagLayout());
		// One constraints object is reused for both rows, so the weights set here also apply to
		// the chart row. Row 0 lets the table stretch both ways; row 1 changes only anchor, fill
		// and gridy, so the chart keeps its preferred size at the bottom of its cell.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.3;
		gbc.weighty = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		pnlBui270Diagnosis.add(tblDiagnosis, gbc);
		gbc.anchor = GridBagConstraints.PAGE_END;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy = 1;
		// Only chart 0 is added to the layout below; chart 1 is reachable only through
		// getUdamPanel.
		udamPanel = new ChartPanel[2];
		udamPanel[0] = EBikeUdam.createUdamChartPanel();
		udamPanel[0].setName("pnlUdamChart");
		udamPanel[1] = EBikeUdamServiceReport.createUdamChartPanel();
		udamPanel[1].setName("pnlUdamChartServiceReport");
		pnlBui270Diagnosis.add(udamPanel[0], gbc);
		pnlBui270Diagnosis.setBackground(Color.LIGHT_GRAY);
		// The table sits inside a panel rather than directly in the scroll viewport, so Swing does
		// not install its header on its own; setColumnHeaderView below keeps the header fixed
		// while the panel scrolls.
		scrollPaneDiagnosis = new JScrollPane(pnlBui270Diagnosis);
		scrollPaneDiagnosis.setForeground(Color.LIGHT_GRAY);
		scrollPaneDiagnosis.getVerticalScrollBar().setUnitIncrement(20);
		scrollPaneDiagnosis.setColumnHeaderView(tblDiagnosis.getTableHeader());
		add(scrollPaneDiagnosis);

	}

	@Override
	protected String getTableComponentName() {
		return "HMI";
	}

	@Override
	protected void afterPopulateTable() {
	}

	/**
	 * Fills the table without reading the ECU: a fixed environment goes to the table evaluator
	 * with null as its second argument. The chart is then hidden, which needs udamPanel from
	 * createTableDiagnosis.
	 */
	public void populateDefaultTable() {
		Map<String, Object> environment = new HashMap<>();
		environment.put("hmiVariant", "Intuvia");
		environment.put("hwVariant", Constants.SystemType.VICTOR);
		// this values are always true :)
		environment.put("hmiDisplayLanguageSupported", true);
		environment.put("hmiDisplayDistanceUnitSupported", true);

		List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null,
				bikeIdentification.isDuConnected(), this.getDuSwVersion());
		tblDiagnosis.setModel(getDiagnosticTableModel(result));
		udamPanel[0].setVisible(false);
	}

	@Override
	public void fillTable(boolean readFromEcu) {
		// If no hmi is connected skip reading the data
		if (bikeIdentification.isHmiConnected()) {
			super.fillTable(readFromEcu);
		}
	}

	@Override
	public void readAndDisplayCyclicData() {
		// Polling happens only in application mode. getHmiCyclicData checks the cached
		// identification again and returns an empty map otherwise.
		if (bikeIdentification.getHmiIdentification().isApplication()) {
			Map<String, ComplexResponse> responseHMI = getHmiCyclicData();
			// The environment built from the button-state responses decides which service
			// parameters updateServiceParameters refreshes.
			Map<String, Object> environment = this.getCurrentEnvironment(responseHMI);
			environment.put("showNegativeResponse", "");
			updateServiceParameters(environment, responseHMI, bikeIdentification.isDuConnected(), this.getDuSwVersion());
		}
	}

	private Map<String, ComplexResponse> getHmiCyclicData() {
		if ((hmiIdentification.isApplication())) {
			return communicationManager.getHmiCom().readButtonStates();
		}
		// An empty map rather than null, so callers can build an environment from it without a
		// null check.
		return new HashMap<>();
	}

	/**
	 * Both charts get the same four values in the same order, which keeps the panel chart and the
	 * report chart in step.
	 */
	private void setUdamDataSet(String udam0, String udam1, String udam2, String udam3) {
		EBikeUdam.setUdamDataset(udamPanel[0], udam0, udam1, udam2, udam3);
		EBikeUdamServiceReport.setUdamDataset(udamPanel[1], udam0, udam1, udam2, udam3);
	}

	/**
	 * Writes blank strings into all four slots of both charts, so after clear neither chart shows
	 * the last read values.
	 */
	private void clearUdamDataSet() {
		EBikeUdam.setUdamDataset(udamPanel[0], "", "", "", "");
		EBikeUdamServiceReport.setUdamDataset(udamPanel[1], "", "", "", "");
	}

	/**
	 * Returns the field itself, so callers see and change the same chart objects this subtab
	 * updates.
	 */
	public ChartPanel[] getUdamPanel() {
		return udamPanel;
	}

	/**
	 * Fills the charts only for a Nyon display in application mode. Otherwise chart 0 is hidden
	 * and the data is left alone.
	 */
	public void readAndFillUDAM() {
		if (bikeIdentification.getHmiIdentification().getComponentType().isNyon()
				&& bikeIdentification.getHmiIdentification().isApplication()) {
			// Takes UDAM_DATA from the datapool. The four named sub-parameters feed the chart
			// arguments in order, mode 1 to mode 4.
			ComplexResponse response = serviceParameterDatapool.getServiceParameter(HmiServiceParameter.UDAM_DATA);
			try {
				setUdamDataSet(response.getParameterByName("UserDefinedAssistanceMode1").getValue(),
						response.getParameterByName("UserDefinedAssistanceMode2").getValue(),
						response.getParameterByName("UserDefinedAssistanceMode3").getValue(),
						response.getParameterByName("UserDefinedAssistanceMode4").getValue());
			} catch (ComplexResponse.DataAccessException ex) {
				// When any named parameter cannot be read, the charts keep their previous data but
				// chart 0 is still made visible below.
				LOGGER.error("Error reading and parsing UDMs", ex);
			}
			this.getUdamPanel()[0].setVisible(true);
		} else {
			this.getUdamPanel()[0].setVisible(false);
		}
	}

	@Override
	public synchronized void clear() {
		super.clear();
		this.clearUdamDataSet();
	}

	@Override
	protected Map<String, ComplexResponse> getData(boolean readFromEcu) {
		List<ServiceParameter> parametersToRetrieve;

		// Each display family asks for its own parameter set. Any component type not listed gets
		// an empty list, so the table is filled from an empty bundle.
		switch (bikeIdentification.getHmiIdentification().getComponentType()) {
		case COMP_BUI210:
		case COMP_BUI215:
			parametersToRetrieve = buildBui21xServiceParametersRequest();
			break;
		case COMP_BUI270:
		case COMP_BUI275:
			parametersToRetrieve = buildBui27xServiceParametersRequest();
			break;
		case COMP_BUI250:
		case COMP_BUI251:
		case COMP_BUI255:
			parametersToRetrieve = buildBui25xServiceParametersRequest();
			break;
		case COMP_BUI330:
			parametersToRetrieve = buildBui33xServiceParametersRequest();
			break;
		case COMP_BUI350:
			parametersToRetrieve = buildBui35xServiceParametersRequest();
			break;
		case COMP_CUI100:
			parametersToRetrieve = buildCui100ServiceParametersRequest();
			break;
		default:
			parametersToRetrieve = new LinkedList<>();
			break;
		}

		// Both branches format the result the same way. readFromEcu chooses
		// getCleanServiceParameterBundle over getServiceParameterBundle.
		return readFromEcu
				? formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(parametersToRetrieve))
				: formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(parametersToRetrieve));
	}

	@Override
	protected void cleanData() {
		// Resets the datapool cache only for parameters of the HMI ECU.
		serviceParameterDatapool.resetServiceParameterCache(ServiceParameter.Ecu.HMI);
	}

	/**
	 * Transform the HMI datapool information to be shown on UI
	 *
	 * @param inputDatapool the hmi datapool information
	 * @return display information for UI
	 */
	private Map<String, ComplexResponse> formatDatapoolToTable(Map<ServiceParameter, ComplexResponse> inputDatapool) {
		// Keyed by each parameter's getText, which is the key the table uses to look up a row's
		// value.
		Map<String, ComplexResponse> collectResponse = new HashMap<>();
		for (Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
			// Every key in the bundle must be an HmiServiceParameter, because the cast runs before
			// the switch.
			switch (((HmiServiceParameter) mapEntry.getKey())) {
			case SERIAL_NUMBER:
				formatSerialNumber(collectResponse, mapEntry);
				break;
			case PART_NUMBER:
				collectResponse.put(mapEntry.getKey().getText(), formatPartNumberToDisplay(mapEntry.getValue()));
				break;
			// The manufacturing date is formatted for the logged-in user's level, while
			// PRESENT_DATE below always uses the OEM level, whoever is logged in.
			case MANUFACTURING_DATE:
				collectResponse.put(mapEntry.getKey().getText(),
						CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(),
								I18NUtil.getLocale(), rightsManager.getUserLevel()));
				break;
			case PRESENT_DATE:
				collectResponse.put(mapEntry.getKey().getText(),
						CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(),
								I18NUtil.getLocale(), UserLevel.OEM));
				break;
			case SW_VERSION:
				collectResponse.put(mapEntry.getKey().getText(), formatSwVersionToDisplay(mapEntry.getValue()));
				break;
			case MAP_VERSION_REQUIRED:
				collectResponse.put(mapEntry.getKey().getText(),
						NyonFlashValidationUtil.customizedMapVersion(mapEntry.getValue()));
				break;
			case LANGUAGE:
				collectResponse.put(mapEntry.getKey().getText(), customizeLanguage(mapEntry.getValue()));
				break;
			case CLOCK_FORMAT:
				collectResponse.put(mapEntry.getKey().getText(), customizeClockFormat(mapEntry.getValue()));
				break;
			// Parameters without a case are copied through unchanged.
			default:
				collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
				break;
			}

		}
		return collectResponse;
	}

	private void formatSerialNumber(Map<String, ComplexResponse> collectResponse,
			Map.Entry<ServiceParameter, ComplexResponse> mapEntry) {
		// The serial number is decoded by a helper chosen per display family. BUI350, CUI100 and
		// unknown types fall to default and show the raw response.
		switch (bikeIdentification.getHmiIdentification().getComponentType()) {
		case COMP_BUI210:
		case COMP_BUI215:
			collectResponse.put(mapEntry.getKey().getText(),
					SerialNumberHelper.getSerialnumberBui21x(mapEntry.getValue()));
			break;
		case COMP_BUI250:
		case COMP_BUI251:
		case COMP_BUI255:
			collectResponse.put(mapEntry.getKey().getText(),
					SerialNumberHelper.getSerialnumberBui25x(mapEntry.getValue()));
			break;
		case COMP_BUI270:
		case COMP_BUI275:
			collectResponse.put(mapEntry.getKey().getText(),
					SerialNumberHelper.getSerialnumberBui27x(mapEntry.getValue()));
			break;
		case COMP_BUI330:
			collectResponse.put(mapEntry.getKey().getText(),
					SerialNumberHelper.getSerialnumberBui33x(mapEntry.getValue()));
			break;
		default:
			collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
			break;
		}
	}

	/**
	 * Outside application mode this returns the five manufacturer entries plus SW_VERSION, six in
	 * all; application mode adds five more for eleven.
	 */
	private List<ServiceParameter> buildBui21xServiceParametersRequest() {
		List<ServiceParameter> parametersRequest = new LinkedList<>();

		buildManufacturerInformationRequest(parametersRequest);
		parametersRequest.add(HmiServiceParameter.SW_VERSION);

		if (hmiIdentification.isApplication()) {
			parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
			parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
			parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
			parametersRequest.add(HmiServiceParameter.TRIP_DISTANCE);
			parametersRequest.add(HmiServiceParameter.BATTERY_STATE);
		}
		return parametersRequest;
	}

	/**
	 * Three entries outside application mode and sixteen inside it, since thirteen are appended.
	 */
	private List<ServiceParameter> buildBui25xServiceParametersRequest() {
		List<ServiceParameter> parametersRequest = new LinkedList<>();

		parametersRequest.add(HmiServiceParameter.SERIAL_NUMBER);
		parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);
		parametersRequest.add(HmiServiceParameter.SW_VERSION);

		if (hmiIdentification.isApplication()) {
			parametersRequest.add(HmiServiceParameter.PART_NUMBER);
			parametersRequest.add(HmiServiceParameter.HW_VERSION);
			parametersRequest.add(HmiServiceParameter.COMPONENT);
			parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
			parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
			parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
			parametersRequest.add(HmiServiceParameter.TRIP_DISTANCE);
			parametersRequest.add(HmiServiceParameter.TRIP_TIME);
			parametersRequest.add(HmiServiceParameter.LANGUAGE);
			parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
			parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
			parametersRequest.add(HmiServiceParameter.CLOCK_FORMAT);
			parametersRequest.add(HmiServiceParameter.MAX_SPEED);
		}
		return parametersRequest;
	}

	/**
	 * Outside application mode only COMPONENT_TYPE is requested, even SW_VERSION is not. In
	 * application mode the list grows to 1 + 6 + 10 = 17 entries.
	 */
	private List<ServiceParameter> buildBui27xServiceParametersRequest() {
		List<ServiceParameter> parametersRequest = new LinkedList<>();

		// The extended block added below does not contain COMPONENT_TYPE, so it is requested here
		// first.
		parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);

		if (hmiIdentification.isApplication()) {
			buildExtendedManufacturerInformationRequest(parametersRequest);
			parametersRequest.add(HmiServiceParameter.TRIP_DISTANCE);
			parametersRequest.add(HmiServiceParameter.TRIP_TIME);
			parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
			parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
			parametersRequest.add(HmiServiceParameter.MAX_SPEED);
			parametersRequest.add(HmiServiceParameter.SW_VERSION);
			parametersRequest.add(HmiServiceParameter.SW_VERSION_FRONTEND);
			parametersRequest.add(HmiServiceParameter.MAP_VERSION_REQUIRED);
			parametersRequest.add(HmiServiceParameter.BATTERY_CHARGE_VALUE);
			parametersRequest.add(HmiServiceParameter.UDAM_DATA);
		}

		return parametersRequest;
	}

	/**
	 * Six entries outside application mode and twelve inside it. A Kiox whose version passes
	 * isNewGenerationKiox gets two more, for fourteen.
	 */
	private List<ServiceParameter> buildBui33xServiceParametersRequest() {
		List<ServiceParameter> parametersRequest = new LinkedList<>();

		buildManufacturerInformationRequest(parametersRequest);
		parametersRequest.add(HmiServiceParameter.SW_VERSION);

		if (hmiIdentification.isApplication()) {
			parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
			parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
			parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
			parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
			parametersRequest.add(HmiServiceParameter.CLOCK_FORMAT);
			parametersRequest.add(HmiServiceParameter.MAX_SPEED);
			if (isNewGenerationKiox()) {
				parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
				parametersRequest.add(HmiServiceParameter.LANGUAGE);
			}
		}
		return parametersRequest;
	}

	/**
	 * Based on version of Kiox HMI, determine if the HMI contains parameters for
	 * Distance Unit and Language.
	 *
	 * @return true if the Kiox software version is at least the minimum version
	 *         supporting these parameters, false otherwise or if the version
	 *         cannot be read
	 */
	private boolean isNewGenerationKiox() {
		try {
			// The display's software version must compare greater than or equal to the inherited
			// minimum version for the two extra parameters to be requested.
			return hmiIdentification.getSwVersionResponse().getVersion().compareTo(KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS) >= 0;
		} catch (ComplexResponse.DataAccessException e) {
			// An unreadable version is treated like an older Kiox, so DISTANCE_UNIT and LANGUAGE
			// are left out.
			LOGGER.warn("We cannot retrieve the Kiox version, fallback to first generation");
		}
		return false;
	}

	/**
	 * Nine entries, MAP_VERSION_REQUIRED among them, are requested in every mode; application mode
	 * adds seven more for sixteen.
	 */
	private List<ServiceParameter> buildBui35xServiceParametersRequest() {
		List<ServiceParameter> parametersRequest = new LinkedList<>();

		buildManufacturerInformationRequest(parametersRequest);
		parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
		parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
		parametersRequest.add(HmiServiceParameter.SW_VERSION);
		parametersRequest.add(HmiServiceParameter.MAP_VERSION_REQUIRED);

		if (hmiIdentification.isApplication()) {
			parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
			parametersRequest.add(HmiServiceParameter.LANGUAGE);
			parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
			parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
			parametersRequest.add(HmiServiceParameter.MAX_SPEED);
			parametersRequest.add(HmiServiceParameter.BATTERY_CHARGE_VALUE);
			parametersRequest.add(HmiServiceParameter.UDAM_DATA);
		}
		return parametersRequest;
	}

	/**
	 * One entry outside application mode, eight in it: COMPONENT_TYPE, the six extended entries
	 * and SW_VERSION.
	 */
	private List<ServiceParameter> buildCui100ServiceParametersRequest() {
		List<ServiceParameter> parametersRequest = new LinkedList<>();

		parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);

		if (hmiIdentification.isApplication()) {
			buildExtendedManufacturerInformationRequest(parametersRequest);
			parametersRequest.add(HmiServiceParameter.SW_VERSION);
		}
		return parametersRequest;
	}

	/**
	 * Unlike buildManufacturerInformationRequest, this adds MANUFACTURING_DATE and PRODUCT_CODE
	 * but not COMPONENT_TYPE, which its callers add themselves.
	 */
	private void buildExtendedManufacturerInformationRequest(List<ServiceParameter> parametersRequest) {
		parametersRequest.add(HmiServiceParameter.PART_NUMBER);
		parametersRequest.add(HmiServiceParameter.SERIAL_NUMBER);
		parametersRequest.add(HmiServiceParameter.HW_VERSION);
		parametersRequest.add(HmiServiceParameter.COMPONENT);
		parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
		parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
	}

	/**
	 * The five entries come first in the lists that use this block, so their rows are requested
	 * before the type-specific ones.
	 */
	private void buildManufacturerInformationRequest(List<ServiceParameter> parametersRequest) {
		parametersRequest.add(HmiServiceParameter.PART_NUMBER);
		parametersRequest.add(HmiServiceParameter.SERIAL_NUMBER);
		parametersRequest.add(HmiServiceParameter.HW_VERSION);
		parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);
		parametersRequest.add(HmiServiceParameter.COMPONENT);
	}

	/**
	 * Show display name
	 *
	 * @param value the complex response value
	 * @return returns just display name
	 */
	private ComplexResponse customizeLanguage(ComplexResponse value) {
		try {
			// The stored string is converted by I18NUtil.convIso2DisplayName and wrapped in a new
			// response. If the string cannot be read, the original response is returned.
			return new ComplexResponse(I18NUtil.convIso2DisplayName(value.getString()));
		} catch (ComplexResponse.DataAccessException ex) {
			LOGGER.error("Parsing language response failed.", ex);
		}
		return value;
	}

	/**
	 * Show only the second space-separated part of the clock format response
	 *
	 * @param value the clock format response
	 * @return the second part of the response, or the unchanged response if it
	 *         cannot be parsed
	 */
	private ComplexResponse customizeClockFormat(final ComplexResponse value) {
		try {
			// The string is trimmed, then split on spaces with runs of spaces counted as one
			// separator. For example "  A  B " becomes ["A", "B"] and the second token, "B", is
			// shown.
			String[] displayedValueSplit = StringUtils.split(value.getString().trim(), " ");
			// StringUtils.split returns null only for a null input, in which case the original
			// response is kept.
			return null == displayedValueSplit ? value : new ComplexResponse(displayedValueSplit[1]);
		} catch (ComplexResponse.DataAccessException ex) {
			LOGGER.error("Parsing clock format response failed.", ex);
		}
		return value;
	}
}
