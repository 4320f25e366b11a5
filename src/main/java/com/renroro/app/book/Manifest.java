/*
 * Declares the custom permission string used by the push service.
 */
package com.renroro.app.book;

public final class Manifest {
  public static final class permission {
    public static final String xyd = "getui.permission.GetuiService.com.kong.app.book.xyd";
  }
}
