/*
 * Base for constant bidirectional maps. The factories and Builder.build pick an implementation by
 * entry count: a shared empty map, a singleton, or a regular map built over the builder's entry
 * array. Values are served from the inverse map's lazily created view, which is cached on that
 * inverse. Serialization swaps in a SerializedMap that rebuilds the map through Builder on read.
 */
package app.auth;

import java.util.Collection;

public abstract class ConstantBiMap<K, V> extends AbstractPairMap<K, V> implements MapTypes.KeyValue<K, V> {
   public static <K, V> ConstantBiMap<K, V> emptyMap() {
      return (ConstantBiMap<K, V>) RegularConstantBiMap.EMPTY;
   }

   public static <K, V> ConstantBiMap<K, V> singletonMap(K key, V value) {
      return new SingletonConstantBiMap<>(key, value);
   }

   ConstantBiMap() {
   }

   public abstract ConstantBiMap<V, K> inverse();

   @Override
   public final CollectionSource valueSet() {
      // The view is created on first use and stored in the inverse's entrySetView, so later calls
      // return the same object without rebuilding it.
      AbstractMultiMap inverse = this.inverse();
      EntrySetView view = inverse.entrySetView;
      if(view == null) {
         view = inverse.createEntrySetView();
         inverse.entrySetView = view;
         return view;
      } else {
         return view;
      }
   }

   @Override
   final CollectionSource createEntries() {
      throw new AssertionError("should never be called");
   }

   @Override
   Object writeReplace() {
      // The map is written as a SerializedMap whose readResolve feeds the entries back through
      // Builder, so the read map goes through the same size-based choice again.
      return new ConstantBiMap.SerializedMap(this);
   }

   @Override
   public Collection values() {
      // Same cached inverse view as valueSet, so values() and valueSet() return the same object
      // after the first call.
      AbstractMultiMap inverse = this.inverse();
      EntrySetView view = inverse.entrySetView;
      if(view == null) {
         view = inverse.createEntrySetView();
         inverse.entrySetView = view;
         return view;
      } else {
         return view;
      }
   }

   static final class SerializedMap extends AbstractMultiMap.SerializedForm {
      SerializedMap(ConstantBiMap<?, ?> map) {
         super(map);
      }

      @Override
      final Object readResolve() {
         return this.createFromBuilder(new ConstantBiMap.Builder<>());
      }
   }

   public static final class Builder<K, V> extends AbstractMultiMap.BuilderBase<K, V> {
      @Override
      public final AbstractMultiMap.BuilderBase put(Object key, Object value) {
         super.put((K) key, (V) value);
         return this;
      }

      @Override
      public final AbstractMultiMap build() {
         // For example, two entries give a regular map built from entries. One entry gives a
         // singleton of entries[0], and zero entries give the shared empty map.
         switch(this.size) {
         case 0:
            return ConstantBiMap.emptyMap();
         case 1:
            return ConstantBiMap.singletonMap(this.entries[0].getKey(), this.entries[0].getValue());
         default:
            // Marks the entry array as shared with the new map before the builder hands that array
            // over.
            this.entriesShared = true;
            return RegularConstantBiMap.create(this.size, this.entries);
         }
      }
   }
}
