/*
 * Declares an empty reader class with no fields or methods.
 */
package com.renroro.app.reader.ui;

public class BookReaderActvity {

	
	
	
}
