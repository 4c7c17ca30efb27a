package com.belrorio.simalert.menu;

/**
 * One menu entry: the action sent to MainActivity, its title, icon and counter, and the row layout
 * that shows it.
 */
public class Template {

	private String action;
	private String title;
	private int icon;
	private int counter;
	private int layout;

	public Template(String action, String title, int icon, int counter, int layout) {
		this.action = action;
		this.title = title;
		this.icon = icon;
		this.counter = counter;
		this.layout = layout;
	}

	public String getAction() {
		return action;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getCounter() {
		return counter;
	}

	public int getLayout() {
		return layout;
	}
}
