// Stand-in for Tiny's FileCallback (com.zxy.tiny, not served): told on the main thread whether the compressed file was written, and its path.
package com.zxy.tiny.callback;

public interface FileCallback {

	void callback(boolean isSuccess, String outfile);
}
