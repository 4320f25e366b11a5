/*
 * Declares an empty class with no fields, methods or supertype other than Object.
 */
package com.renroro.app.reader.dataAdapter;

public class SortGroupAdapter   {
}
