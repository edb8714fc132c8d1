/*
 * Iterable character progression: each iterator starts afresh at start, taken from
 * DnsUtils.lastInProgression, and advances by a step fixed at 1.
 */
package range;

import app.common.DnsUtils;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class CharRange implements Iterable, KMappedMarker {
    public final char start = (char) DnsUtils.lastInProgression(1, 0, 1);
    public final int step = 1;

    @Override 
    public final Iterator iterator() {
        return new CharProgressionIterator(this.start, this.step);
    }
}
