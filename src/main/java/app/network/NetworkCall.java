/*
 * Unit of work run against a RequestContext that returns a result or throws ApiException.
 */
package app.network;

import app.callback.RequestContext;
import app.trade.ApiException;

public interface NetworkCall {
    Object execute2(RequestContext api) throws ApiException;
}
