/*
 * Serializable label with an ID and a name, both defaulting to empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookLabelInfo  implements Serializable{

	private static final long serialVersionUID = 1L;

	public String labelId = "";

	public String labelName = "";

}
