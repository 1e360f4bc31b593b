/*
 * Provides the ABS subtab of the diagnostic tab. It chooses which ABS service parameters to
 * request and fetches them from the service parameter datapool. It then reformats selected
 * responses for display and hands the resulting map, keyed by parameter text, to the table logic
 * of the superclass. Cyclic values such as wheel speeds, brake pressure and the mounting test
 * states are re-read only when the ABS identification reports an application and the system type
 * is VICTOR. The Abs handle from the communication manager is used only to reset the WSS mounting
 * test result.
 */
package com.valsato.beds.gui.panels.diagnostictab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.AbsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.SerialNumberHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AbsSubtab extends AbstractDiagnosticSubtab {
	
   private static final long serialVersionUID = -3291596592680705182L;
   /**
    * Taken from the communication manager in the constructor and marked transient, so it is left
    * out when the panel is serialized.
    */
   private final transient Abs abs;

   /**
    * @param rightsManager            - service that handles user rights
    * @param configurationManager     - service that provides the configuration
    * @param communicationManager     - service that offers access to ecu functionality (communication parts)
    * @param serviceParameterDatapool - service that holds datapool for diagnostic parameters
    */
   public AbsSubtab(RightsManager rightsManager, ConfigurationManager configurationManager, CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool) {
      // The bike identification must already be available here, because its ABS identification is
      // passed to the superclass together with the table definition file.
      super(0, "AbsServiceTable.xml", rightsManager, configurationManager, communicationManager, serviceParameterDatapool, configurationManager.getBikeIdentification().getAbsIdentification());
      abs = communicationManager.getAbsCom();
   }

   @Override
   public String getTableComponentName() {
      return "ABS";
   }

   @Override
   protected void afterPopulateTable() {
      // Cyclic values are refreshed right after the table is filled, so the first display already
      // includes them when the gate in readAndDisplayCyclicData allows it.
      readAndDisplayCyclicData();
   }

   /**
    * Builds the table from an environment that holds only the negative-response flag and the user
    * group, so no ECU responses are used.
    */
   public void populateDefaultTable() {
      // The environment map is inherited and shared, so clearing it drops values left over from an
      // earlier population.
      environment.clear();
      environment.put("showNegativeResponse", "");
      setEnvironmentUserGroup(environment);
      final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null, bikeIdentification.isDuConnected(), getDuSwVersion());
      tblDiagnosis.setModel(getDiagnosticTableModel(result));
   }

   @Override
   public void readAndDisplayCyclicData() {
      // Both conditions must hold. For any other system type, or a non-application ABS, this
      // method does nothing.
      if (bikeIdentification.getAbsIdentification().isApplication()
            && bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
         LOGGER.debug("Reading Cyclic Data from ABS");
         final List<ServiceParameter> parametersToUpdate = buildAbsCyclicDataRequest();
         // Only the six cyclic parameters are requested, and always through the clean bundle,
         // unlike getData, where the bundle depends on readFromEcu.
         final Map<String, ComplexResponse> diagnosticTabData = formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(parametersToUpdate));
         // A fresh environment is built from the cyclic responses and updated with the same
         // negative-response flag that populateDefaultTable uses.
         final Map<String, Object> environment = getCurrentEnvironment(diagnosticTabData);
         environment.put("showNegativeResponse", "");
         updateServiceParameters(environment, diagnosticTabData, bikeIdentification.isDuConnected(), getDuSwVersion());
      }
   }

   /* (non-Javadoc)
    * @see com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab#getData(boolean)
    */
   @Override
   protected Map<String, ComplexResponse> getData(boolean readFromEcu) {
      final List<ServiceParameter> parametersToRequest = buildAbsRequest();
      // When readFromEcu is true, the clean bundle is used, otherwise the plain bundle; both go
      // through the same display formatting.
      return readFromEcu? formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(parametersToRequest)) :
            formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(parametersToRequest));
   }

   /**
    * @param inputDatapool unformatted response Map from datapool
    * @return formatted response map
    */
   private Map<String, ComplexResponse> formatDatapoolToTable(Map<ServiceParameter, ComplexResponse> inputDatapool) {
      // Results are keyed by the display text of each parameter, so two parameters with the same
      // text would overwrite each other.
      final Map<String, ComplexResponse> collectResponse = new HashMap<String, ComplexResponse>();
      for (final Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
         // Every key is cast to AbsServiceParameter; a key of another ServiceParameter type would
         // raise a ClassCastException.
         switch ((AbsServiceParameter) mapEntry.getKey()) {
            case SW_VERSION:
               collectResponse.put(mapEntry.getKey().getText(), formatSwVersionToDisplay(mapEntry.getValue()));
               break;
            case PART_NUMBER:
               collectResponse.put(mapEntry.getKey().getText(), formatPartNumberToDisplay(mapEntry.getValue()));
               break;
            case SERIAL_NUMBER:
               collectResponse.put(mapEntry.getKey().getText(), SerialNumberHelper.getSerialnumberBas100(mapEntry.getValue()));
               break;
            case WSS_MOUNTING_TEST_FRONT_STATUS:
            case WSS_MOUNTING_TEST_BACK_STATUS:
               collectResponse.put(mapEntry.getKey().getText(), CustomizeResponsesForDisplaying.customizeWSSTestStatus(mapEntry.getValue(), BUNDLE));
               break;
            case MANUFACTURE_DATE:
               // For the IBD user level, the date is stored under the text of
               // MANUFACTURE_DATE_CODED instead of MANUFACTURE_DATE, and the same user level is
               // passed to the formatter.
               collectResponse.put(
                     (rightsManager.getUserLevel() == UserLevel.IBD) ? AbsServiceParameter.MANUFACTURE_DATE_CODED.getText() : AbsServiceParameter.MANUFACTURE_DATE.getText(),
                     CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(), I18NUtil.getLocale(), rightsManager.getUserLevel()));
               break;
            case MOUNTING_TEST_RESULT:
               // The shown result ignores this entry's own value and is derived from two other
               // datapool parameters plus the ABS software version from the identification.
               try {
                  collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeMountingTestResult(
                           serviceParameterDatapool.getServiceParameter(AbsServiceParameter.SAFETY_LAMP_DEACTIVATION_EVENT),
                           serviceParameterDatapool.getServiceParameter(AbsServiceParameter.EXTENDED_WSS_MOUNTING_TEST_RESULT), BUNDLE,
                           bikeIdentification.getAbsIdentification().getSwVersionResponse().getVersion()));
                  break;
               }
               catch (final ComplexResponse.DataAccessException e) {
                  // If reading the software version fails, the error is logged and no entry is
                  // added, so the mounting test row is left out of the returned map.
                  LOGGER.error("Error parsing abs sw version", e);
               }
               break;
            // Parameters without a special case keep their raw response unchanged.
            default:
               collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
         }
      }

      return collectResponse;
   }

   /**
    * Method builds the list of the requested parameters
    *
    * @return the list of service parameters to retrieve from ABS
    */
   private List<ServiceParameter> buildAbsRequest() {
      final List<ServiceParameter> parametersToRetrieve = new LinkedList<ServiceParameter>();
      parametersToRetrieve.add(AbsServiceParameter.HW_VERSION);
      parametersToRetrieve.add(AbsServiceParameter.SW_VERSION);
      parametersToRetrieve.add(AbsServiceParameter.COMPONENT_TYPE);
      // A non-application ABS only gets the hardware version, software version and component type,
      // and no cyclic values.
      if (bikeIdentification.getAbsIdentification().isApplication()) {
         parametersToRetrieve.add(AbsServiceParameter.MANUFACTURE_DATE);

         parametersToRetrieve.add(AbsServiceParameter.PARTNUMBER_KIT);
         parametersToRetrieve.add(AbsServiceParameter.PART_NUMBER);
         parametersToRetrieve.add(AbsServiceParameter.PRODUCT_CODE);
         parametersToRetrieve.add(AbsServiceParameter.SERIAL_NUMBER);
         parametersToRetrieve.add(AbsServiceParameter.FLASH_COUNTER);

         parametersToRetrieve.add(AbsServiceParameter.BREAK_EVENTS);
         parametersToRetrieve.add(AbsServiceParameter.SLIP_EVENTS);
         parametersToRetrieve.add(AbsServiceParameter.LIFT_EVENTS);

         // The cyclic parameters are appended here, so a full read also fills the rows that
         // readAndDisplayCyclicData later refreshes.
         parametersToRetrieve.addAll(buildAbsCyclicDataRequest());

         parametersToRetrieve.add(AbsServiceParameter.VARIANT_CODE);
         parametersToRetrieve.add(AbsServiceParameter.VARIANT_CHECKSUM);

      }
      return parametersToRetrieve;
   }

   /**
    * Method builds the list for reading cyclic data
    *
    * @return the list of service parameters to retrieve from ABS
    */
   private List<ServiceParameter> buildAbsCyclicDataRequest() {
      // A new list is built on each call, so buildAbsRequest can append its entries without
      // changing later cyclic requests.
      final List<ServiceParameter> parametersToRetrieve = new LinkedList<ServiceParameter>();
      parametersToRetrieve.add(AbsServiceParameter.WHEEL_SPEED_FRONT);
      parametersToRetrieve.add(AbsServiceParameter.WHEEL_SPEED_REAR);
      parametersToRetrieve.add(AbsServiceParameter.BRAKE_PRESSURE);
      parametersToRetrieve.add(AbsServiceParameter.WSS_MOUNTING_TEST_FRONT_STATUS);
      parametersToRetrieve.add(AbsServiceParameter.WSS_MOUNTING_TEST_BACK_STATUS);
      parametersToRetrieve.add(AbsServiceParameter.MOUNTING_TEST_RESULT);
      return parametersToRetrieve;
   }

   /**
    * Method to reset the WSS mounting test result in the ABS
    */
   public void resetSensortest() {
      // Delegates to the ABS communication handle. The table is not refreshed here, so callers
      // must reload the data to see the reset result.
      abs.resetWSSMountingTestResult();

   }

}
