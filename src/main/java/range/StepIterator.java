/*
 * Yields start, start+step and so on through end inclusive, counting down when step is not
 * positive.
 */
package range;

import collections.IntIteratorBase;

import java.util.NoSuchElementException;

public final class StepIterator extends IntIteratorBase {
  private int next;
  private boolean more;
  private final int end;
  private final int step;

  public StepIterator(int start, int end, int step) {
    this.step = step;
    this.end  = end;
    // An empty range, such as start 5, end 3, step 1, leaves more false.
    more = step > 0 ? start <= end : start >= end;
    next = more ? start : end;
  }

  @Override
  public boolean hasNext() {
    return more;
  }

  @Override
  public int nextInt() {
    int n = next;
    // Returning end clears more, so end is yielded once.
    if (n == end) {
      if (!more) {
        throw new NoSuchElementException();
      }
      more = false;
    }
    else {
      next = n + step;
    }
    return n;
  }
}
