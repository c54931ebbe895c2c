/*
 * Gets the matched Ad, or a result code such as 22 or 20.
 */
package com.velvinor.vslite.matching;

import com.velvinor.vslite.model.Ad;

public interface MatchingCallbackHandler {

	void onMatchingResult(Ad ad);

	void onMatchingError(int error);
}
