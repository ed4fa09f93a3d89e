// Stand-in for the maker's library top.obnora.core, which is not available: an absent value.
package top.obnora.core;

import java.util.NoSuchElementException;

public final class None<T> extends AbstractOption<T> {
  private static final None<?> INSTANCE = new None<>();

  private None() {
  }

  @SuppressWarnings("unchecked")
  public static <T> None<T> apply() {
    return (None<T>) INSTANCE;
  }

  @Override
  public boolean isDefined() {
    return false;
  }

  @Override
  public T get() {
    throw new NoSuchElementException("None.get");
  }
}
