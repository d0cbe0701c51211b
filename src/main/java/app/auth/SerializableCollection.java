/*
 * Read-only collection whose contains, size and isEmpty calls go to delegate(). When serialized,
 * it writes a SerializedForm that holds the delegate. On reading, that form rebuilds the
 * collection through the delegate's create().
 */
package app.auth;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Collection that forwards to an underlying collection
 * and serializes through it
 * @param <E> type
 */
abstract class SerializableCollection<E> extends ImmutableCollection<E> {

    abstract CollectionSource<E> delegate();

    @Override
    public boolean contains(Object object) {
        return this.delegate().contains(object);
    }

    @Override
    public int size() {
        return this.delegate().size();
    }

    @Override
    public boolean isEmpty() {
        return this.delegate().isEmpty();
    }

    /**
     * Reading this class directly is refused, so instances come back only through SerializedForm.
     */
    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        throw new InvalidObjectException("Use SerializedForm");
    }

    @Override
    Object writeReplace() {
        return new SerializableCollection.SerializedForm(this.delegate());
    }

    static final class SerializedForm implements Serializable {
        private CollectionSource<?> collection;

        SerializedForm(CollectionSource<?> collection) {
            this.collection = collection;
        }

        /**
         * The object returned here replaces the deserialized form, so readers receive the rebuilt
         * collection.
         */
        final Object readResolve() {
            return this.collection.create();
        }
    }
}
