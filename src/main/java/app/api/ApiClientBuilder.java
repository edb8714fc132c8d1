/*
 * Holds only the API name given at construction, in a final field.
 */
package app.api;

/**
 * Builds the client of one API by name.
 */
public class ApiClientBuilder {
    public final String apiName;

    public ApiClientBuilder(String apiName) {
        this.apiName = apiName;
    }
}
