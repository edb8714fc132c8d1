/*
 * A mutable holder whose fields match the parts of EventSnapshot. sourceList starts as an empty
 * raw list, and the other three fields are null until set.
 */
package app.batch;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a metrics report while it is put together: the dropped counts per source, the time
 * range, the storage figures and the app's namespace.
 */
public final class LogBatch {
    public List sourceList = new ArrayList();
    public Object timeRange;
    public Object limits;
    public Object namespace;
}
