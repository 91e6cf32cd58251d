/*
 * Worker thread that reads an image stream into the view, first through ImageInfo and, if that
 * throws or reports a zero width or height, through BitmapFactory. Whatever the outcome, it then
 * posts a layout update to the main handler, requests a redraw and clears the view's loadingImage
 * flag.
 */
package com.ixritia.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

class AdImageLoader extends Thread {

  final AdVision view;
  private final InputStream inputStream;

  AdImageLoader(final AdVision vision, final InputStream stream) {
    this.view = vision;
    this.inputStream = stream;
  }

  @Override
  public void run() {
    try {
      final ImageInfo imageInfo = new ImageInfo();

      imageInfo.read(inputStream);

      view.imageWidth = imageInfo.width;
      view.imageHeight = imageInfo.height;

      // A zero size counts as a failure, so the bitmap path is tried instead.
      if (view.imageWidth == 0 || view.imageHeight == 0) {
        throw new Exception();
      }

      view.imageInfo = imageInfo;
    } catch (Throwable error) {
      try {
        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        view.imageWidth = bitmap.getWidth();
        view.imageHeight = bitmap.getHeight();
        view.imageBitmap = bitmap;
      } catch (Exception decodeError) {
      }
    } finally {
      view.mainHandler.post(new AdLayoutUpdater(this));
      view.postInvalidate();
      view.loadingImage = false;
    }
  }
}
