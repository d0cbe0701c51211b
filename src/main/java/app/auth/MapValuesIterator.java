/*
 * Iterates a map's values by walking its cached entry set and returning each entry's value. If the
 * map has no cached entry set yet, the constructor creates one and stores it.
 */
package app.auth;

import java.util.Map;

final class MapValuesIterator extends ReadOnlyIterator {
  private ImmutableMapValues outer;
  private ReadOnlyIterator delegate;

  MapValuesIterator(ImmutableMapValues outer) {
    this.outer = outer;
    AbstractMultiMap map = outer.map;
    ReadOnlySet entrySet = map.cachedEntrySet;
    if (entrySet == null) {
      entrySet = map.createEntrySet();
      map.cachedEntrySet = entrySet;
    }
    delegate = entrySet.readOnlyIterator();
  }

  @Override
  public final boolean hasNext() {
    return delegate.hasNext();
  }

  @Override
  public final Object next() {
    return ((Map.Entry) delegate.next())
                       .getValue();
  }
}
