package collections;

import java.util.PrimitiveIterator;

/**
 * Base of the int iterators: a subclass gives hasNext and nextInt, and next() boxes nextInt.
 */
public abstract class IntIteratorBase implements PrimitiveIterator.OfInt {
}
