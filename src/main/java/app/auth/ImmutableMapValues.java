/*
 * Presents the values of an AbstractMultiMap as a read-only collection. Every view it hands out
 * reads through the map's entry set, which is created on first use and cached on the map in
 * map.cachedEntrySet. Iteration, the list view and the spliterator all project each entry to its
 * value in entry-set order, while size and forEach go to the map directly. Serialization writes
 * only the map and rebuilds the collection from map.values() when read back.
 */
package app.auth;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Function;

public final class ImmutableMapValues<K, V> extends CollectionSource<V> {
  final AbstractMultiMap<K, V> map;

  ImmutableMapValues(AbstractMultiMap<K, V> map) {
    this.map = map;
  }

  @Override
  public final boolean contains(Object object) {
    // A null argument returns false without scanning; any other object is compared with equals
    // against each value in turn.
    if (object != null) {
      Iterator iterator = new MapValuesIterator(this);
      boolean found = false;
      if (object == null) {
        while (iterator.hasNext()) {
          if (iterator.next() == null) {
            found = true;
            break;
          }
        }
      } else {
        while (iterator.hasNext()) {
          if (object.equals(iterator.next())) {
            found = true;
            break;
          }
        }
      }
      if (found) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final ReadOnlyIterator<V> readOnlyIterator() {
    return new MapValuesIterator(this);
  }

  @Override
  public final Iterator<V> iterator() {
    return new MapValuesIterator(this);
  }

  @Override
  public final ReadOnlyList<V> asList() {
    // the entry set and its list view are created lazily and cached
    ReadOnlySet entrySet = map.cachedEntrySet;
    // Cached on the map so that this view, MapValuesIterator and spliterator all share one entry
    // set.
    if (entrySet == null) {
      entrySet = map.createEntrySet();
      map.cachedEntrySet = entrySet;
    }
    ReadOnlyList entries = entrySet.cachedAsList;
    if (entries == null) {
      entries = entrySet.createAsList();
      entrySet.cachedAsList = entries;
    }
    final ReadOnlyList entryList = entries;
    // Index i of this list is the value of entry i in the entry set's list view, so order and size
    // match the entries.
    return new SerializableCollection<V>() {
      @Override
      final CollectionSource<V> delegate() {
        return ImmutableMapValues.this;
      }

      @Override
      public final V get(int index) {
        return (V) ((Map.Entry) entryList.get(index))
                           .getValue();
      }
    }
    ;
  }

  @Override
  public final int size() {
    return map.size();
  }

  @Override
  public final void forEach(Consumer<? super V> action) {
    Preconditions.checkNotNull(action);
    // Goes straight to the map's own forEach rather than through the entry set.
    map.forEach(((k, v) -> action.accept(v)));
  }

  @Override
  public final Spliterator<V> spliterator() {
    ReadOnlySet<Map.Entry<K, V>> entrySet = map.cachedEntrySet;
    if (entrySet == null) {
      entrySet = map.createEntrySet();
      map.cachedEntrySet = entrySet;
    }
    Spliterator<Map.Entry<K, V>> entries = entrySet.spliterator();
    Function<Map.Entry<K, V>, V> valueOf = Map.Entry::getValue;
    Preconditions.checkNotNull(entries);
    Preconditions.checkNotNull(valueOf);
    // Wraps the entry spliterator so that each element is replaced by its value.
    return new MappingSpliterator(entries, valueOf);
  }

  @Override
  final Object writeReplace() {
    // Only the map is written, not this view or its cached entry set.
    return new SerializedForm<V>(map);
  }

  static final class SerializedForm<V> implements Serializable {
    private AbstractMultiMap<?, V> map;

    SerializedForm(AbstractMultiMap<?, V> map) {
      this.map = map;
    }

    final Object readResolve() {
      // Reading back yields whatever map.values() returns for the restored map, not a copy of this
      // object.
      return map.values();
    }
  }
}
