/*
 * Declares a map of strings to integer lists built from a table model, and a boolean check using
 * that map.
 */
package com.valsato.beds.service.report.api;

import com.valsato.beds.service.report.api.dto.JTableStringModelDto;

import java.util.List;
import java.util.Map;

public interface ErrorCodeFilter {

    Map<String, List<Integer>> filterSameErrorcodes(JTableStringModelDto table);

    boolean findErrorCodeDuplicated(JTableStringModelDto table, int j, String check, Map<String, List<Integer>> errorcodesMap, List<Integer> fixedErrorCodes);
}
