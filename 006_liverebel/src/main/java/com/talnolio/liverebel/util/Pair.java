/*
 * An immutable pair made through the static of factory; toString gives "(first, second)", e.g.
 * "(1, a)".
 */
package com.talnolio.liverebel.util;

/**
 * Two values held together.
 */
public class Pair<A, B> {

  private final A first;
  private final B second;

  private Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> of(A first, B second) {
    return new Pair<A, B>(first, second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
