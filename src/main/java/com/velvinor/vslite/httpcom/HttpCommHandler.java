package com.velvinor.vslite.httpcom;

/**
 * Callbacks of a Communicator request, on the thread that built the Communicator.
 */
public interface HttpCommHandler {

	void responseReceived(String result);

	/**
	 * @param error HttpURLConnection.HTTP_FORBIDDEN, or Communicator.HTTP_STATUS_ERROR
	 */
	void errorReceived(int error);

	void timeoutReceived();
}
