/*
 * Gives access to the diagnostic sub-tabs through one getter per tab, eight in all, each returning
 * its concrete sub-tab type.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.diagnostictab.subtab.AbsSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.Bbp2Subtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.BcsSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.BctSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.BmsSubTab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.DuSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.EShiftSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.HmiSubtab;

public interface SubTabProvider {

    public HmiSubtab getHmiTab();

    public BctSubtab getBctTab();

    public DuSubtab getDuTab();

    public BmsSubTab getBms1Tab();

    /**
     * Unlike getBms1Tab, which returns a BmsSubTab, this getter returns a Bbp2Subtab.
     */
    public Bbp2Subtab getBms2Tab();

    public AbsSubtab getAbsTab();

    public BcsSubtab getBcsTab();

    public EShiftSubtab getEshiftTab();
}
