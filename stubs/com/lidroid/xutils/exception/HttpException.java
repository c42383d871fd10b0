/*
 * Keeps no error code in this stub, while xUtils' HttpException gives the HTTP status through
 * getExceptionCode.
 */
package com.lidroid.xutils.exception;

// Stand-in for xUtils' HttpException.

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
