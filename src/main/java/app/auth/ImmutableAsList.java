package app.auth;

/**
 * List view of an immutable collection over an array of its elements; contains and size ask the
 * collection.
 */
final class ImmutableAsList<E> extends SerializableCollection<E> {
    private final CollectionSource<E> collection;
    private final Object[] elements;

    ImmutableAsList(CollectionSource<E> collection, Object[] elements) {
        this.collection = collection;
        this.elements = elements;
    }

    @Override
    final CollectionSource<E> delegate() {
        return collection;
    }

    @Override
    public final E get(int index) {
        return (E) elements[index];
    }
}
