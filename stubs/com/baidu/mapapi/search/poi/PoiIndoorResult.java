// Stand-in for the Baidu search SDK's PoiIndoorResult (Baidu SDKs are not served): indoor searches are never made, so never delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
