/*
 * Receives a route fetch outcome: success flag and fetched routes.
 */
package app.route;

import java.util.ArrayList;

public interface RouteListCallback {
    void onRoutesLoaded(boolean success, ArrayList routes);
}
