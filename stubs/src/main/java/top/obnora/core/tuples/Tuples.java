// Stand-in for the maker's library top.obnora.core.tuples, which is not available.
package top.obnora.core.tuples;

public class Tuples {
  public static <A, B> Tuple2<A, B> apply(A first, B second) {
    return new Tuple2<>(first, second);
  }
}
