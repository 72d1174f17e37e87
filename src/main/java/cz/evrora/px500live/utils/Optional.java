package cz.evrora.px500live.utils;

/**
 * A value that may be absent, for streams that cannot carry null. of(null) is empty.
 */
public final class Optional<T> {

    public interface Consumer<T> {
        void accept(T value);
    }

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    /**
     * Calls consumer with the value only when one is present.
     */
    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
