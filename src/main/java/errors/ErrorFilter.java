/*
 * One check per API error; returning false leaves the error to the caller.
 */
package errors;

import app.trade.ApiException;

/**
 * Gets the first look at an API error: true when it handled the error, so the caller shows none.
 */
public interface ErrorFilter {
    boolean shouldSuppressError(ApiException error);
}
