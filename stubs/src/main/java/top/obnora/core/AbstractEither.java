// Stand-in for the maker's library top.obnora.core, which is not available: a result or an error.
package top.obnora.core;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Either an error ({@link Left}) or a value ({@link Right}).
 */
public abstract class AbstractEither<L, R> {

  public abstract boolean isLeft();

  public boolean isRight() {
    return !isLeft();
  }

  public abstract L getLeft();

  public abstract R get();

  public <T> T fold(Function<? super L, ? extends T> leftFunction, Function<? super R, ? extends T> rightFunction) {
    return isLeft() ? leftFunction.apply(getLeft()) : rightFunction.apply(get());
  }

  public <U> AbstractEither<L, U> map(Function<? super R, ? extends U> function) {
    return isLeft() ? Left.apply(getLeft()) : Right.apply(function.apply(get()));
  }

  @SuppressWarnings("unchecked")
  public <U> AbstractEither<L, U> flatMap(Function<? super R, ? extends AbstractEither<L, ? extends U>> function) {
    return isLeft() ? Left.apply(getLeft()) : (AbstractEither<L, U>) function.apply(get());
  }

  public void ifRight(Consumer<? super R> consumer) {
    if (isRight()) {
      consumer.accept(get());
    }
  }

  /**
   * The value, or what the supplier gives for a Left; the supplier's type may be wider than the
   * value's.
   */
  @SuppressWarnings("unchecked")
  public <B> B getOrElse(Supplier<? extends B> supplier) {
    return isLeft() ? supplier.get() : (B) get();
  }
}
