/*
 * Groups rows of an error-code table whose codes share a core, taken by stripping two leading and
 * three trailing characters. Returns a map from each core to the row indices of its group.
 * filterSameErrorcodes walks the rows, and for each row findErrorCodeDuplicated scans the later
 * rows for matches.
 */
package com.valsato.beds.service.report.impl;

import com.valsato.beds.service.report.api.ErrorCodeFilter;
import com.valsato.beds.service.report.api.dto.JTableStringModelDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardErrorCodeFilterImpl implements ErrorCodeFilter {

  @Override
  public boolean findErrorCodeDuplicated(final JTableStringModelDto tblErrorCode, int i, String firstThreeDigits, Map<String, List<Integer>> dblECIndex, List<Integer> indexOfDuplicatesForOneEC) {
    boolean duplicated = false;
    String coresponedErrorCode;
    String coimpareErrorCode;
    int rowCount = tblErrorCode.getTableModel().get(0).size();
    for (int j = i + 1; j < rowCount; j++) {
      coimpareErrorCode = tblErrorCode.getTableModel().get(0).get(j).toString();
      if (coimpareErrorCode.length() > 4) {
        coresponedErrorCode = coimpareErrorCode.substring(2, coimpareErrorCode.length() - 3);
        if (coresponedErrorCode.equalsIgnoreCase(firstThreeDigits)) {
          // this code group has already been collected from an earlier row
          if (dblECIndex.containsKey(firstThreeDigits)) {
            return duplicated;
          }
          indexOfDuplicatesForOneEC.add(j);
          duplicated = true;
        }
      }
    }
    return duplicated;
  }

  @Override
  public Map<String, List<Integer>> filterSameErrorcodes(final JTableStringModelDto tblErrorCode) {
    String errorCode;
    String firstThreeDigits;
    int rowCount = tblErrorCode.getTableModel().get(0).size();

    Map<String, List<Integer>> dblECIndex = new HashMap<String, List<Integer>>();

    for (int i = 0; i < rowCount; i++) {
      errorCode = tblErrorCode.getTableModel().get(0).get(i).toString();

      // Codes of length 4 or less are skipped, since substring(2, length - 3) would then end
      // before it starts.
      if (errorCode.length() > 4) {
        firstThreeDigits = errorCode.substring(2, errorCode.length() - 3);
        List<Integer> indexOfDuplicatesForOneEC = new ArrayList<>();
        // Example: rows 0, 2 and 5 with the same core (same case) give [0, 2, 5] at i=0, and
        // nothing at i=2 or i=5. A core seen only once gets no entry.
        indexOfDuplicatesForOneEC.add(i);
        if (findErrorCodeDuplicated(tblErrorCode, i, firstThreeDigits, dblECIndex,
                indexOfDuplicatesForOneEC)) {
          dblECIndex.put(firstThreeDigits, indexOfDuplicatesForOneEC);
        }
      }
    }

    return dblECIndex;
  }
}
