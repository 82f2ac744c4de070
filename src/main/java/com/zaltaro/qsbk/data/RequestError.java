package com.zaltaro.qsbk.data;

/**
 * Represents a failed request, carrying the exception text; it is used for every answer except 1.
 */
public class RequestError {
	public String message;

	public RequestError(String message){
		this.message=message;
	}
}
