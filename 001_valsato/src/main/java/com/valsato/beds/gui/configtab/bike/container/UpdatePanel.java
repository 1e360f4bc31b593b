package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Update column of the bike configuration tab: the container file selection on top, below it the
 * content selection and details panels of a CFF2 or a CFF3 container. The content and details
 * panels start hidden; their controllers show them when a container is loaded.
 */
public class UpdatePanel extends TestableJPanel {

    private static final long serialVersionUID = 1L;

    private final ContainerFileSelectionPanel pnlContainerFileSelection = new ContainerFileSelectionPanel();
    private final Cff2ContentSelectionPanel pnlCff2Selection = new Cff2ContentSelectionPanel();
    private final Cff2DetailsPanel pnlCff2Details = new Cff2DetailsPanel();
    private final Cff3ContentSelectionPanel pnlCff3Selection = new Cff3ContentSelectionPanel();
    private final Cff3DetailsPanel pnlCff3Details = new Cff3DetailsPanel();

    public UpdatePanel() {
        setName("pnlUpdate");
        setBackground(new Color(151, 169, 185));
        setLayout(new GridBagLayout());

        // One column, the panels stacked in this order.
        int row = 0;
        for (TestableJPanel panel : new TestableJPanel[] { pnlContainerFileSelection, pnlCff2Selection,
                pnlCff2Details, pnlCff3Selection, pnlCff3Details }) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = row++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(0, 0, 5, 0);
            add(panel, gbc);
        }

        pnlCff2Selection.setVisible(false);
        pnlCff2Details.setVisible(false);
        pnlCff3Selection.setVisible(false);
        pnlCff3Details.setVisible(false);
    }

    public ContainerFileSelectionPanel getContainerFileSelectionPanel() {
        return pnlContainerFileSelection;
    }

    public Cff2ContentSelectionPanel getCff2SelectionPanel() {
        return pnlCff2Selection;
    }

    public Cff2DetailsPanel getCff2DetailsPanel() {
        return pnlCff2Details;
    }

    public Cff3ContentSelectionPanel getCff3SelectionPanel() {
        return pnlCff3Selection;
    }

    public Cff3DetailsPanel getCff3DetailsPanel() {
        return pnlCff3Details;
    }
}
