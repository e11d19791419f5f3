/*
 * Checks that StepIterator yields start, then start plus each step, while it has not passed end,
 * counting down for negative steps, and that it yields nothing when end lies the wrong way.
 */
package range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;

import org.junit.Test;

public class StepIteratorTest {

    private static String yields(PrimitiveIterator.OfInt it) {
        StringBuilder s = new StringBuilder();
        while (it.hasNext())
            s.append(it.next()).append(' ');
        // Running out must also make nextInt throw, not only make hasNext false.
        assertThrows(NoSuchElementException.class, it::nextInt);
        return s.toString().trim();
    }

    @Test
    public void yieldsStartThroughEndByStep() {
        assertEquals("1 5 9", yields(new StepIterator(1, 9, 4)));
        assertEquals("9 6 3", yields(new StepIterator(9, 3, -3)));
        // When start equals end, the iterator yields that one value.
        assertEquals("4", yields(new StepIterator(4, 4, 2)));
    }

    @Test
    public void emptyRangeYieldsNothing() {
        assertEquals("", yields(new StepIterator(5, 1, 1)));
        assertEquals("", yields(new StepIterator(1, 5, -1)));
        assertThrows(NoSuchElementException.class, new StepIterator(5, 1, 1)::next);
    }
}
