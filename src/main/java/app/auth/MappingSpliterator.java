package app.auth;

import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Spliterator that maps each element of another through a function, splitting where it splits.
 */
final class MappingSpliterator<A, B> implements Spliterator<B> {
    private final Spliterator<A> source;
    private final Function<? super A, ? extends B> function;

    MappingSpliterator(Spliterator<A> source, Function<? super A, ? extends B> function) {
        this.source = source;
        this.function = function;
    }

    @Override
    public final boolean tryAdvance(Consumer<? super B> action) {
        return source.tryAdvance(a -> action.accept(function.apply(a)));
    }

    @Override
    public final void forEachRemaining(Consumer<? super B> action) {
        source.forEachRemaining(a -> action.accept(function.apply(a)));
    }

    @Override
    public final Spliterator<B> trySplit() {
        Spliterator<A> split = source.trySplit();
        return split == null ? null : new MappingSpliterator<>(split, function);
    }

    @Override
    public final long estimateSize() {
        return source.estimateSize();
    }

    @Override
    public final int characteristics() {
        // Mapped values need not be distinct, non-null or sorted like the source's elements.
        return source.characteristics() & ~(Spliterator.DISTINCT | Spliterator.NONNULL | Spliterator.SORTED);
    }
}
