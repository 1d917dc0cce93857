/*
 * Gson-mapped menu: a flat list of items plus per-language menus, each with its own items and a
 * default flag. Items keep type and action as raw strings and turn them into enums on request.
 */
package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Menu
{
	@Expose public List<MenuItem>menuItems;
	@Expose public List<LangMenu>langMenus;

	public enum ActionType
	{
		Show_Firm,
		List_Commissions,

		Unknown
	}

	public enum ItemType
	{
		Form,
		Wysiwyg,
		Image_List,
		Api,
		Url,
		Unknown
	}


	public class MenuItem
	{
		@Expose public String title;
		@Expose public String subtitle;
		@Expose public String icon;
		@Expose public String type;
		@Expose public String action;
		@Expose public String wysiwygUrl;
		@Expose public String formUrl;
		@Expose public String listUrl;
		@Expose public String submitUrl;
		@Expose public String submitMethod;
		@Expose public String url;

		public ItemType getItemType()
		{
			// Case-insensitive match on the enum name, so "image_list" gives Image_List, but
			// "imagelist", an unknown word or null gives Unknown.
			for (ItemType itemType : ItemType.values()) {
				if (itemType.name().equalsIgnoreCase(type)) {
					return itemType;
				}
			}

			return ItemType.Unknown;
		}


		public ActionType getActionType()
		{
			// Same matching as getItemType: "show_firm" gives Show_Firm, and anything else gives
			// Unknown.
			for (ActionType actionType : ActionType.values()) {
				if (actionType.name().equalsIgnoreCase(action)) {
					return actionType;
				}
			}

			return ActionType.Unknown;
		}

		@Override public String toString()
		{
			return title;
		}
	}

	public class LangMenu
	{
		@Expose public String name;
		@Expose public List<MenuItem> items;
		@Expose public boolean isDefault;

		@Override public String toString()
		{
			return name;
		}
	}
}
