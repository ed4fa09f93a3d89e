// Stand-in for the maker's library top.obnora.core, which is not available: the error side.
package top.obnora.core;

import java.util.NoSuchElementException;

public final class Left<L, R> extends AbstractEither<L, R> {
  private final L value;

  private Left(L value) {
    this.value = value;
  }

  public static <L, R> Left<L, R> apply(L value) {
    return new Left<>(value);
  }

  @Override
  public boolean isLeft() {
    return true;
  }

  @Override
  public L getLeft() {
    return value;
  }

  @Override
  public R get() {
    throw new NoSuchElementException("Left.get");
  }
}
