/*
 * Contract for turning a configured row table into caption and value entries, either for every
 * configured row or only for rows whose parameter appears in the given values, plus a standalone
 * evaluator for one expression over named parameters.
 */
package com.valsato.beds.service.tableEvaluator.api;

import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface TableEvaluator {

    List<TableEvaluatorImpl.TableEntry> evaluateTable(Map<String, Object> environment, Map<String, ComplexResponse> parameterValues, boolean isDuConnected, Version duSwVersion);

    List<TableEvaluatorImpl.TableEntry> evaluateSet(Map<String, Object> environment, Map<String, ComplexResponse> parameterValues, boolean isDuConnected, Version duSwVersion);

    Object evaluateExpression(String expression, Map<String, Object> parameters) throws IOException;
}
