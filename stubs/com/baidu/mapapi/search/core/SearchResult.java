// Stand-in for the Baidu search SDK's SearchResult (Baidu SDKs are not served): the error code every search result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND,
		AMBIGUOUS_KEYWORD,
		AMBIGUOUS_ROURE_ADDR,
		NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
