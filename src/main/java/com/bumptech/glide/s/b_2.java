package com.bumptech.glide.s;

/**
 * Map that caches its hash code until it is modified.
 */
public final class b_2<K, V> extends androidx.collection.ArrayMap<K, V> {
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
  public void putAll(androidx.collection.SimpleArrayMap<? extends K, ? extends V> map) {
    j = 0;
    super.putAll(map);
  }

  @Override
  public V removeAt(int index) {
    j = 0;
    return super.removeAt(index);
  }

  @Override
  public V setValueAt(int index, V value) {
    j = 0;
    return super.setValueAt(index, value);
  }

  @Override
  public V put(K key, V value) {
    j = 0;
    return super.put(key, value);
  }
}
