/*
 * Mutable holder for a named input stream, carrying either a size or a content type. The byte,
 * offset and buffer fields are left at their defaults by both constructors.
 */
package com.dallador.android.VLW;

import java.io.InputStream;

public class StreamData {
  public String name = null;
  public int size = 0;
  public String contentType = null;
  public InputStream stream = null;
  public byte[] bytes = null;
  public int offset = 0;
  public byte[] buffer = null;

  public StreamData(String name, int size, InputStream is) {
    this.name = name;
    this.size = size;
    this.stream = is;

  }

  public StreamData(String name, String contentType, InputStream is) {
    this.name = name;
    this.contentType = contentType;
    this.stream = is;
  }

}
