/*
 * Maps a sort entry to the ORMLite table bookshelf_sort_column, keyed by sort_id, with a name, a
 * remark and an associated id.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bookshelf_sort_column")
public class BookSortColumn implements Serializable {

	private static final long serialVersionUID = 4986010826418128143L;

	@DatabaseField(id = true)
	private String sort_id;
	
	/**
	 * Set to the empty string in Java, so a new instance does not hold null here unless a setter
	 * passes one.
	 */
	@DatabaseField
	private String associate_id="";

	@DatabaseField(defaultValue = "")
	private String sort_name;

	@DatabaseField
	private String remark;

	/**
	 * ORMLite builds rows through a no-argument constructor, so this one has to stay.
	 */
	public BookSortColumn() {

	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public String getAssociate_id() {
		return associate_id;
	}

	public void setAssociate_id(String associate_id) {
		this.associate_id = associate_id;
	}

	public String getSort_name() {
		return sort_name;
	}

	public void setSort_name(String sort_name) {
		this.sort_name = sort_name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
