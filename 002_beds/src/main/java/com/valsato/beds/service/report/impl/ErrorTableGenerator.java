/*
 * Builds the report's combined error-code table. It has one row per error code, with columns for
 * component, code and description, covering HMI, drive unit, one or two batteries, ABS and BCS in
 * that order. create() places the table on the current page with header fragments that are still
 * empty. fill() then sets their localized texts and appends the code rows. Fields carry the table
 * and header fragments from create() into fill(), so create() must come first.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.beds.service.report.api.dto.JTableStringModelDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ErrorTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

	private PdfReportGeneratorImpl parent;
	private Page page;
	private Table table;
	private TextFragment tableHeader;
	private TextFragment componentColumnHeader;
	private TextFragment errorCodeColumnHeader;
	private TextFragment descriptionColumnHeader;

	ErrorTableGenerator(final PdfReportGeneratorImpl parent) {
		this.parent = parent;
	}

	@Override
	public void create() {
		page = parent.getCurrentPage();

		// Math.round(191.295) gives 191, so the columns are 127, 191 and 191, 509 wide in total.
		int col2Length = (int) Math.round(191.295d);
		table = parent.createTable("127 " + col2Length + " " + col2Length);
		page.getParagraphs().add(table);

		tableHeader = parent.createColumnHeader();
		parent.createTableHeader(table, 3, tableHeader, false);

		Row currentRow = table.getRows().add();
		componentColumnHeader = parent.createColumnHeader();
		parent.addColumnHeader(1, componentColumnHeader, 1, currentRow);
		errorCodeColumnHeader = parent.createColumnHeader();
		parent.addColumnHeader(1, errorCodeColumnHeader, 1, currentRow);
		descriptionColumnHeader = parent.createColumnHeader();
		parent.addColumnHeader(1, descriptionColumnHeader, 1, currentRow);
	}

	@Override
	public boolean isReadyToFill(ServiceReportGeneratorData data) {
		// Fill waits until all six error tables, the bike identification and the bundle are
		// present.
		return data.hasTblHMIErrorCode() && data.hasTblDUErrorCode() && data.hasTblBMSErrorCode()
				&& data.hasTblBBP2ErrorCode() && data.hasTblAbsErrorCode() && data.hasTblBcsErrorCode()
				&& data.hasBikeIdent() && data.hasBundle();
	}

	@Override
	public void fill(ServiceReportGeneratorData data) {
		tableHeader.setText(
				StringUtils.trimToEmpty(parent.getBundleValueForKey("RTFFileGeneratorUtil.Report.ERROR_CODES")));
		componentColumnHeader
				.setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeReport.errorTable.componentHeader")));
		errorCodeColumnHeader
				.setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeServiceTab.ErrorCodeTable.Column.ERROR_CODE")));
		descriptionColumnHeader
				.setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeServiceTab.ErrorCodeTable.Column.DESCRIPTION")));

		addErrorCodes(data, table, data.getBundle().getString("EBikeServiceTab.TAB_HMI"), data.getTblHMIErrorCode());
		addErrorCodes(data, table, data.getBundle().getString("EBikeServiceTab.TAB_DU"), data.getTblDUErrorCode());

		// A battery is labelled with the power-tube name when its identification says so, and with
		// the generic battery tab name otherwise.
		String bat1ComponentName = data.getBundle().getString("EBikeServiceTab.TAB_BAPA");
		if (data.getBikeIdent().getBms1Identification().getComponentType().isPowerTube()) {
			bat1ComponentName = data.getBundle().getString("ProductName.powerTube");
		}

		// When a second battery is connected, both labels get " (1)" or " (2)" so their rows can
		// be told apart; otherwise only the first battery's table is written.
		if (data.getBikeIdent().isBms2Connected()) {
			String bat2ComponentName = data.getBundle().getString("EBikeServiceTab.TAB_BAPA");
			if (data.getBikeIdent().getBms2Identification().getComponentType().isPowerTube()) {
				bat2ComponentName = data.getBundle().getString("ProductName.powerTube");
			}

			bat1ComponentName += " (1)";
			bat2ComponentName += " (2)";

			addErrorCodes(data, table, bat1ComponentName, data.getTblBMSErrorCode());
			addErrorCodes(data, table, bat2ComponentName, data.getTblBBP2ErrorCode());
		} else {
			addErrorCodes(data, table, bat1ComponentName, data.getTblBMSErrorCode());
		}

		addErrorCodes(data, table, data.getBundle().getString("EBikeServiceTab.TAB_ABS"), data.getTblAbsErrorCode());
		addErrorCodes(data, table, data.getBundle().getString("EBikeServiceTab.TAB_BCS"), data.getTblBcsErrorCode());
	}

	/**
	 * A null or empty table writes nothing. A single entry is written directly, trimmed. With
	 * several entries, the filter groups indexes that share a code; each group is written once
	 * with the description of its first index. Ungrouped entries follow in table order, but only
	 * when the code is longer than three characters.
	 */
	private void addErrorCodes(ServiceReportGeneratorData data, Table table, String componentName,
			JTableStringModelDto tblErrorCode) {
		if (null == tblErrorCode) {
			return;
		}
		if (tblErrorCode.getTableModel().get(0).isEmpty()) {
			return;
		}
		if (tblErrorCode.getTableModel().get(0).size() == 1) {
			writeOneErrorCode(table, componentName, tblErrorCode.getTableModel().get(0).get(0).toString().trim(),
					tblErrorCode.getTableModel().get(1).get(0).toString().trim());
			return;
		}
		if (tblErrorCode.getTableModel().get(0).size() > 1) {
			// Keys are written in the map's iteration order. For example, codes at indexes 0, 1
			// and 2 with the map {K:[0,2]} give K with description 0, then index 1 if its code is
			// long enough.
			Map<String, List<Integer>> errorCodeDounbleIndexes = data.getErrorCodeFilter()
					.filterSameErrorcodes(tblErrorCode);
			Set<String> ecDuplicates = errorCodeDounbleIndexes.keySet();
			for (final String key : ecDuplicates) {
				List<Integer> indexes = errorCodeDounbleIndexes.get(key);
				writeOneErrorCode(table, componentName, key,
						tblErrorCode.getTableModel().get(1).get(indexes.get(0)).toString().trim());
			}
			List<Integer> allIndexes = new ArrayList<>();
			for (final String key : ecDuplicates) {
				List<Integer> indexes = errorCodeDounbleIndexes.get(key);
				allIndexes.addAll(indexes);
			}

			for (int i = 0; i < tblErrorCode.getTableModel().get(0).size(); i++) {
				if (!allIndexes.contains(i)) {
					String restEc = (String) tblErrorCode.getTableModel().get(0).get(i);
					String restDescr = (String) tblErrorCode.getTableModel().get(1).get(i);
					if (restEc.length() > 3) {
						writeOneErrorCode(table, componentName, restEc, restDescr);
					}
				}
			}

		}
	}

	/**
	 * Appends one row of three 7pt regular-font cells: the component name in the listing colour,
	 * and code and description in the entry colour.
	 */
	private void writeOneErrorCode(Table table, String componentName, String ec, String desc) {
		Row row = table.getRows().add();

		parent.addCellText(0.3f, componentName, parent.fontProvider.getRegular(), 7,
				AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, row);
		String errorCode = ec;
		// drop the first two and the last three characters of longer codes
		if (errorCode.length() > 4) {
			// For example, a 10-character code keeps substring(2,7), which is five characters;
			// codes of up to four characters stay as they are.
			errorCode = errorCode.substring(2, errorCode.length() - 3);
		}
		parent.addCellText(0.3f, errorCode, parent.fontProvider.getRegular(), 7,
				AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
		parent.addCellText(0.3f, desc, parent.fontProvider.getRegular(), 7,
				AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
	}

}
