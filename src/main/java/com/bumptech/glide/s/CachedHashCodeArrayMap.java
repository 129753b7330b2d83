/*
 * hashCode computes ArrayMap's hash once and keeps it in a field. Each overridden mutator zeroes
 * that field before it calls the superclass, so the next hashCode call recomputes the hash from
 * the new contents.
 */
package com.bumptech.glide.s;

/**
 * Map that caches its hash code until it is modified.
 */
public final class CachedHashCodeArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {
  // Cached hash code; 0 means it has to be computed again.
  private int hashCode;

  /**
   * Every override that can change the contents resets the cache before delegating, so hashCode
   * never returns a stale value.
   */
  @Override
  public void clear() {
    hashCode = 0;
    super.clear();
  }

  @Override
  public int hashCode() {
    // A map whose real hash is 0 cannot be cached and is recomputed on every call.
    if (hashCode == 0) {
      hashCode = super.hashCode();
    }
    // Example: after put("a", 1) the field is 0, so the next call computes and stores the hash,
    // and later calls return it until another override runs.
    return hashCode;
  }

  @Override
  public void putAll(androidx.collection.SimpleArrayMap<? extends K, ? extends V> map) {
    hashCode = 0;
    super.putAll(map);
  }

  @Override
  public V removeAt(int index) {
    hashCode = 0;
    return super.removeAt(index);
  }

  @Override
  public V setValueAt(int index, V value) {
    hashCode = 0;
    return super.setValueAt(index, value);
  }

  @Override
  public V put(K key, V value) {
    hashCode = 0;
    return super.put(key, value);
  }
}
