package com.handmark.tweetcaster;

/**
 * A class defines options menu item properties:
 * Text, Icon and Uqique Code used to identify menu item withing options menu callback
 * 
 *
 */
public class MenuItemDetails {
	/**
	 * Icon value that the icon-less constructors store to mark the item as having no icon.
	 */
	public static final int HIDE_ICON=-1010; 
	public Integer icon=null;
	public String text;
	public int textId;
	public int code;
	
	public MenuItemDetails(String text,int icon, int code){
		this.icon = icon;
		this.text = text;
		this.code = code;
	}
	
	/**
	 * Leaves textId at 0. The id-based constructors below leave text null instead.
	 */
	public MenuItemDetails(String text,  int code) {
		icon = HIDE_ICON; //Hide Icon
		this.text = text;
		this.code = code;
	}

	public MenuItemDetails(int textId,int icon, int code){
		this.icon = icon;
		this.textId = textId;
		this.code = code;
	}
	
	public MenuItemDetails(int textId,  int code) {
		icon = HIDE_ICON; //Hide Icon
		this.textId = textId;
		this.code = code;
	}
}
