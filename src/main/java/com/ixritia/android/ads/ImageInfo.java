package com.ixritia.android.ads;

import android.graphics.Movie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated image decoded by Android's Movie. read fails, and puts the stream back to where it
 * began, when the image cannot be decoded, so that the caller can try BitmapFactory on it.
 */
class ImageInfo {
  int width;
  int height;
  Movie movie;

  void read(final InputStream stream) throws IOException {
    stream.mark(Integer.MAX_VALUE);
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final byte[] buffer = new byte[4096];
    int count;
    while ((count = stream.read(buffer)) != -1) {
      bytes.write(buffer, 0, count);
    }
    final byte[] data = bytes.toByteArray();
    movie = Movie.decodeByteArray(data, 0, data.length);
    if (movie == null) {
      stream.reset();
      throw new IOException("not an animated image");
    }
    width = movie.width();
    height = movie.height();
  }
}
