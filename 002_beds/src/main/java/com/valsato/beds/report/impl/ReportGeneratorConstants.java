/*
 * Declares an empty public class with no fields or methods.
 */
package com.valsato.beds.report.impl;

public class ReportGeneratorConstants {
}
