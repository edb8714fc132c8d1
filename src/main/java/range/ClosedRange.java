/*
 * Exposes a range's start and inclusive end as Comparable values.
 */
package range;

public interface ClosedRange {
	Comparable getEndInclusive();
	Comparable getStart();
}
