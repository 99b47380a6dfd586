/*
 * A named group of Subject items; addDataItem appends to the list that getItems returns.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A group of examination subjects under a name. */
public class SubjectType implements Serializable {
	private String name;
	private List<Subject> items = new ArrayList<Subject>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This is the live list, so a caller's changes to it show here too.
	 */
	public List<Subject> getItems() {
		return items;
	}

	public void addDataItem(Subject item) {
		items.add(item);
	}
}
