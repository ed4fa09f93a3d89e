// Stand-in for the maker's library top.obnora.core, which is not available: an optional value.
package top.obnora.core;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * An optional value: {@link Some} holds one, {@link None} holds none. It is written to JSON as its
 * value, or null when empty.
 */
public abstract class AbstractOption<T> {

  public static <T> AbstractOption<T> apply(T value) {
    return value == null ? None.apply() : Some.apply(value);
  }

  public abstract boolean isDefined();

  public boolean isEmpty() {
    return !isDefined();
  }

  public abstract T get();

  @JsonValue
  public T orNull() {
    return isDefined() ? get() : null;
  }

  /**
   * The value, or the given default; the default's type may be wider than the value's.
   */
  @SuppressWarnings("unchecked")
  public <B> B getOrElse(B other) {
    return isDefined() ? (B) get() : other;
  }

  @SuppressWarnings("unchecked")
  public <B> B getOrElse(Supplier<? extends B> supplier) {
    return isDefined() ? (B) get() : supplier.get();
  }

  public <U> AbstractOption<U> map(Function<? super T, ? extends U> function) {
    return isDefined() ? apply(function.apply(get())) : None.apply();
  }

  @SuppressWarnings("unchecked")
  public <U> AbstractOption<U> flatMap(Function<? super T, ? extends AbstractOption<? extends U>> function) {
    return isDefined() ? (AbstractOption<U>) function.apply(get()) : None.apply();
  }

  public <L> AbstractEither<L, T> toRight(L left) {
    return isDefined() ? Right.apply(get()) : Left.apply(left);
  }
}
