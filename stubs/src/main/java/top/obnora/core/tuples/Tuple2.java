// Stand-in for the maker's library top.obnora.core.tuples, which is not available: a pair.
package top.obnora.core.tuples;

public class Tuple2<A, B> {
  public final A _1;
  public final B _2;

  public Tuple2(A first, B second) {
    this._1 = first;
    this._2 = second;
  }
}
