/*
 * Declares an empty class with no fields, methods or explicit supertype.
 */
package com.renroro.app.reader.ui;

public class LocalBookReaderActvity{
}
