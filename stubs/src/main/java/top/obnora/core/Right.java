// Stand-in for the maker's library top.obnora.core, which is not available: the value side.
package top.obnora.core;

import java.util.NoSuchElementException;

public final class Right<L, R> extends AbstractEither<L, R> {
  private final R value;

  private Right(R value) {
    this.value = value;
  }

  public static <L, R> Right<L, R> apply(R value) {
    return new Right<>(value);
  }

  @Override
  public boolean isLeft() {
    return false;
  }

  @Override
  public L getLeft() {
    throw new NoSuchElementException("Right.getLeft");
  }

  @Override
  public R get() {
    return value;
  }
}
