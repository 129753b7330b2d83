package com.bumptech.glide.s;

/**
 * Map that caches its hash code until it is modified.
 */
public final class b_2<K, V> extends c.e.a<K, V> {
  // Cached hash code; 0 means it has to be computed again.
  private int j;

  /**
   * Every override that can change the contents resets the cache before delegating, so hashCode
   * never returns a stale value.
   */
  @Override
  public void clear() {
    j = 0;
    super.clear();
  }

  @Override
  public int hashCode() {
    // A map whose real hash is 0 cannot be cached and is recomputed on every call.
    if (j == 0) {
      j = super.hashCode();
    }
    return j;
  }

  @Override
  public void k(c.e.h_2<? extends K, ? extends V> map) {
    j = 0;
    super.k(map);
  }

  @Override
  public V l(int index) {
    j = 0;
    return super.l(index);
  }

  @Override
  public V m(int index, V value) {
    j = 0;
    return super.m(index, value);
  }

  @Override
  public V put(K key, V value) {
    j = 0;
    return super.put(key, value);
  }
}
