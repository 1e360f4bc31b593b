package com.valsato.beds.samplevalidator.impl;

import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared, stateless helpers for the sample validators.
 */
abstract class AbstractSampleValidator {

    /**
     * This method receives a list of ECUs and returns a description consisting of short names of the ECU's list.
     *
     * @param components list of affected ECU's
     * @return string containing comma separated ECU short names belonging to components list
     */
    String getComponentsTexts(ArrayList<ComponentType> components) {
        // Builds one comma-separated string. An empty list, or one holding only NONE and
        // COMP_UNSPECIFIED, gives an empty string.
        String result = "";
        // filter on equal family names like BDU1 and BDU2
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i) != ComponentType.NONE && components.get(i) != ComponentType.COMP_UNSPECIFIED) {
                String text = components.get(i).getName();

                // Family names are cut down to a short pattern. For example, "BDU2610" becomes
                // "BDU2xx" and "BUI350" becomes "BUI35x".
                if (StringUtils.startsWith(text, "BDU") || StringUtils.startsWith(text, "BBP")) {
                    text = StringUtils.substring(text, 0, 4) + "xx";
                } else if (StringUtils.startsWith(text, "BUI")) {
                    text = StringUtils.substring(text, 0, 5) + "x";
                } else if (components.get(i) == ComponentType.COMP_BBA100) {
                    text = "BAS100";
                }

                if (StringUtils.isEmpty(result)) {
                    result = text;
                } else {
                    // Duplicates are skipped by substring test, so a text already contained
                    // anywhere in the result is not added again.
                    if (!StringUtils.contains(result, text)) {
                        result = result + ", " + text;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Here we check, if there is any Sample Hardware connected
     *
     * @param bikeIdentification information about Connected ECU's
     * @return List of ECU'S with Connected Sample HW
     */
    ArrayList<ComponentType> getAllConnectedSampleHwEcus(BikeIdentification bikeIdentification) {

        final ArrayList<ComponentType> sampleHardwareComponentsList = new ArrayList<>();

        // A null identification gives an empty list, which callers treat as no sample hardware.
        if (bikeIdentification == null) {
            return sampleHardwareComponentsList;
        }

        // Only these four slots are checked, and their order sets the order of names in dialog
        // texts.
        addComponentIfSampleHw(bikeIdentification.getHmiIdentification(), sampleHardwareComponentsList);
        addComponentIfSampleHw(bikeIdentification.getDuIdentification(), sampleHardwareComponentsList);
        addComponentIfSampleHw(bikeIdentification.getBms1Identification(), sampleHardwareComponentsList);
        addComponentIfSampleHw(bikeIdentification.getBms2Identification(), sampleHardwareComponentsList);

        return sampleHardwareComponentsList;
    }

    private void addComponentIfSampleHw(EcuIdentification ecuIdentification, ArrayList<ComponentType> sampleHardwareComponentsList) {
        // Each identification must be non-null. Disconnected ECUs are ignored even when flagged as
        // sample hardware.
        if (ecuIdentification.isConnected()) {
            if (ecuIdentification.isHwSample()) {
                sampleHardwareComponentsList.add(ecuIdentification.getComponentType());
            }
        }
    }

    /**
     * Here we map an Ecu Type to the correct Ecu identification contained in bike identification
     * and return ecu with given type
     *
     * @param type ECU type to look up
     * @param bikeIdentification HW ID information
     * @return the matching ECU identification, or null if there is none
     */
    EcuIdentification getEcuByType(Constants.EcuType type, BikeIdentification bikeIdentification) {
        EcuIdentification ecuIdentification = null;
        // A null type or identification gives null. Types not listed below fall to default and
        // also give null.
        if (null != type && null != bikeIdentification) {
            switch (type) {
                case BCT:
                    ecuIdentification = bikeIdentification.getBctIdentification();
                    break;
                case BAS100:
                    ecuIdentification = bikeIdentification.getAbsIdentification();
                    break;
                case BCS250:
                    ecuIdentification = bikeIdentification.getBcsIdentification();
                    break;
                // Several ECU types share one slot; e.g. both drive unit types read the DU
                // identification.
                case CLASSIC_DU:
                case VICTOR_DU:
                    ecuIdentification = bikeIdentification.getDuIdentification();
                    break;
                case CLASSIC_PP:
                case VICTOR_PP1:
                    ecuIdentification = bikeIdentification.getBms1Identification();
                    break;
                case VICTOR_PP2:
                    ecuIdentification = bikeIdentification.getBms2Identification();
                    break;
                case BUI21X:
                case BUI25X:
                case BUI270:
                case BUI275:
                case BUI330:
                case BUI350:
                case COBI:
                    ecuIdentification = bikeIdentification.getHmiIdentification();
                    break;
                default:
                    break;
            }
        }
        return ecuIdentification;
    }


}
