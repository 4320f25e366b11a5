/*
 * Lets subclasses handle failures as RestError: a RestError cause is passed through as it is, and
 * any other failure is wrapped with Retrofit's message. Success does nothing unless a subclass
 * overrides it.
 */
package com.renroro.app.reader.v2.net.callback;

import com.renroro.app.reader.v2.net.exception.RestError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class RestCallback<T> implements Callback<T> {

	/**
	 * Turns the RetrofitError into a RestError and passes it to
	 * {@link #failure(RestError)}.
	 */
	@Override
	public void failure(RetrofitError error) {
		RestError restError;
		if (error.getCause() instanceof RestError) {
			restError = (RestError) error.getCause();
			if (restError == null) {
				restError = new RestError(error.getMessage());
			}
		} else {
			restError = new RestError(error.getMessage());
		}
		failure(restError);
	}

	@Override
	public void success(T arg0, Response arg1) {

	}

	/**
	 * Subclasses receive every failure here, whatever kind of Retrofit error caused it.
	 */
	public abstract void failure(RestError restError);

}
