package app.tasks;

/**
 * Work that finishes later: its result or the exception that ended it.
 */
public abstract class Task {
    public abstract Exception getException();

    public abstract Object getResult();

    public abstract boolean isSuccessful();
}
