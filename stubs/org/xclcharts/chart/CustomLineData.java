// Stand-in for XCL-Charts' CustomLineData (not served): the app only lists them (none are made).
package org.xclcharts.chart;

public class CustomLineData {
}
