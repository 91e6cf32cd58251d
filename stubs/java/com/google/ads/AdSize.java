/*
 * Stand-in for the AdMob SDK's banner size, which no registry serves: a width and height in dp.
 */
package com.google.ads;

public class AdSize {
  public static final AdSize BANNER = new AdSize(320, 50);

  final int width;
  final int height;

  private AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
