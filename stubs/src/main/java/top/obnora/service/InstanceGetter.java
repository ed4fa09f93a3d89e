// Stand-in for the maker's library top.obnora.service, which is not available: an instance, or the
// key to load it by.
package top.obnora.service;

import java.util.function.Function;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Right;

public class InstanceGetter<K, T> {
  private final K key;
  private final T instance;

  private InstanceGetter(K key, T instance) {
    this.key = key;
    this.instance = instance;
  }

  public static <K, T> InstanceGetter<K, T> applyParameter(K key) {
    return new InstanceGetter<>(key, null);
  }

  public static <K, T> InstanceGetter<K, T> applyInstance(T instance) {
    return new InstanceGetter<>(null, instance);
  }

  /**
   * The instance when one was given, else the function applied to the key.
   */
  public AbstractEither<ErrorMessage, T> get(Function<K, AbstractEither<ErrorMessage, T>> function) {
    return instance != null ? Right.apply(instance) : function.apply(key);
  }
}
