package com.velvinor.vslite.httpcom;

import java.io.IOException;

/**
 * The server answered 403: the API key was refused.
 */
public class InvalidAPIKeyException extends IOException {

	private static final long serialVersionUID = 1L;
}
