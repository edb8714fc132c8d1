/*
 * Base type joining ClosedRange bounds with iteration, declaring nothing itself.
 */
package range;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class AbstractRange implements ClosedRange, Iterable, KMappedMarker {
}
