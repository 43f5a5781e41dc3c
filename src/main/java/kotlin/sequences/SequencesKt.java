/*
 * Copies each element of a sequence into a new list in iteration order. The collections helper
 * then returns a read-only result, which may be more compact.
 */
package kotlin.sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SequencesKt extends SequencesKt___SequencesJvmKt {
  public static final <T> List<T> toList(Sequence<? extends T> sequence) {
    List<T> destination = new ArrayList<>();
    for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
      destination.add(iterator.next());
    }
    return CollectionsKt.optimizeReadOnlyList(destination);
  }
}
