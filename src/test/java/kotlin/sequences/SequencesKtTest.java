/*
 * Checks that SequencesKt.toList keeps the items of a lambda-built sequence in order, including an
 * empty one.
 */
package kotlin.sequences;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class SequencesKtTest {

    @Test
    public void toListReturnsTheItemsInOrder() {
        assertEquals(List.of(3, 1, 2), SequencesKt.toList(() -> List.of(3, 1, 2).iterator()));
        assertEquals(List.of(), SequencesKt.toList(() -> List.<Integer>of().iterator()));
    }
}
