/*
 * Declares BookShelfActivity as an empty class with no members or behaviour.
 */
package com.renroro.app.reader.ui;

public class BookShelfActivity {}
