/*
 * Converts a Swing JTable into a JTableStringModelDto.
 */
package com.valsato.beds.service.report.api.dto;

import javax.swing.JTable;

public interface JTableToDtoConverter {

    JTableStringModelDto convertFromTable(JTable table);
}
