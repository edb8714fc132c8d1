/*
 * Wraps a Throwable with value-style equality, hashing and text.
 */
package app.value;

/**
 * The failed outcome of a result, holding the exception that ended it.
 */
public final class FailureResult implements java.io.Serializable {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
        // Two failures are equal when Objects.equals finds their exceptions equal, which makes two
        // failures that both hold null equal too.
        return other instanceof FailureResult && java.util.Objects.equals(exception, ((FailureResult) other).exception);
    }

    @Override
    public int hashCode() {
        // Null maps to 0, which keeps the hash consistent with equals, so equal failures always
        // hash alike.
        return exception == null ? 0 : exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
