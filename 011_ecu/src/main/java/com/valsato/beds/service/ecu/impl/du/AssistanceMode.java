/*
 * Lists the drive unit's assistance modes, pairing each constant with a service name string and a
 * dotted key for its distance-in-mode entry in the DU_DiagnosticTable data. The two static getters
 * split the nine constants into five basic modes and four user modes, and each constant appears in
 * exactly one of the two groups.
 */
package com.valsato.beds.service.ecu.impl.du;

public enum AssistanceMode {
    TURBO   ("TurboMode","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_TURBO_MODE"),
    SPORT   ("SportMode","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_SPORT_MODE"),
    TOUR    ("TourMode","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_TOUR_MODE"),
    ECO     ("EcoMode","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_ECO_MODE"),
    OFF     ("OffMode","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_OFF_MODE"),
    USER1   ("UserMode1","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_1"),
    USER2   ("UserMode2","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_2"),
    USER3   ("UserMode3","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_3"),
    USER4   ("UserMode4","EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_4");

    private final String modeServiceName;
    /**
     * Dotted key naming the distance entry for this mode; the user modes use the
     * DISTANCE_IN_UDAM_n keys.
     */
    private final String languageProperty;

    AssistanceMode(String modeServiceName, String languageProperty) {
        this.modeServiceName = modeServiceName;
        this.languageProperty = languageProperty;
    }

    /**
     * Builds a new array on every call, so a caller may reorder or overwrite it without affecting
     * other callers.
     */
    public static AssistanceMode[] getBasicModes() {
        return new AssistanceMode[] {TURBO,SPORT,TOUR,ECO,OFF};
    }

    /**
     * Also builds a new array per call; holds USER1 to USER4 in order.
     */
    public static AssistanceMode[] getUserModes() {
        return new AssistanceMode[] {USER1,USER2,USER3,USER4};
    }

    public String getModeServiceName() {
        return modeServiceName;
    }

    public String getLanguageProperty() {
        return languageProperty;
    }
}
