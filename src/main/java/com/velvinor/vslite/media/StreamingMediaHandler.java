/*
 * Told when streamed ad audio completes, or fails with an error code.
 */
package com.velvinor.vslite.media;

public interface StreamingMediaHandler {

	void onMediaStreamError(int errorCode);

	void onMediaStreamComplete();
}
