// Stand-in for Tiny's CompressEngine (com.zxy.tiny, not served): the compression source, turned into a file compression by asFile().
package com.zxy.tiny.core;

import java.io.File;

public class CompressEngine {

	private final File mSource;

	public CompressEngine(File source) {
		mSource = source;
	}

	public FileCompressEngine asFile() {
		return new FileCompressEngine(mSource);
	}
}
