/*
 * Tests whether a list holds at least a fixed number of elements.
 */
package app.predicate;

import java.util.List;

public class SizeAtLeastPredicate<T> implements Predicate<List<T>> {

  private final int count;

  public SizeAtLeastPredicate(int count) {
    this.count = count;
  }

  @Override
  public boolean test(List<T> t) {
    // A count of zero or less accepts every list, even an empty one.
    return t.size() >= count;
  }
}
