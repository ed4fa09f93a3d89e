// Stand-in for the maker's library top.obnora.core, which is not available: a present value.
package top.obnora.core;

public final class Some<T> extends AbstractOption<T> {
  private final T value;

  private Some(T value) {
    this.value = value;
  }

  public static <T> Some<T> apply(T value) {
    return new Some<>(value);
  }

  @Override
  public boolean isDefined() {
    return true;
  }

  @Override
  public T get() {
    return value;
  }
}
