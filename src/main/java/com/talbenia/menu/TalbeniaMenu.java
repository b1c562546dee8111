/*
 * Builds a navigation menu from theme attributes and sends each selection either to a content view
 * or to an app action. create clears the Menu and fills group 1 with view entries from viewList
 * and group 2 with action entries from menuList. Each entry's item id is the style resource whose
 * attributes later supply its view or action class. select checks a group 1 item, after which
 * shouldDraw and drawView build its ViewDesign by reflection; a group 2 item maps its class name
 * to a MenuAction and runs the matching action. Call create before select, and destroy to release
 * the theme.
 */
package com.talbenia.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.talbenia.lib.R;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;
import com.talbenia.view.ViewDesign;
import com.talbenia.view.ViewDesignAd;

import java.util.LinkedHashMap;
import java.util.Map;

public class TalbeniaMenu {

	/**
	 * Maps each action listed in menuList to the style resource id of its item, so the public
	 * action methods can read that style's attributes; a repeated action keeps the later id.
	 */
	private final Map<MenuAction, Integer> actionIds;
	final Context context;
	private View header;
	/**
	 * The item drawView last built a view for; shouldDraw compares the selection against it so one
	 * selection is not drawn twice.
	 */
	private MenuItem lastDrawnItem;
	private final Menu menu;
	private Toolbar toolbar;
	private final Theme theme;

	/**
	 * firstItem is the first visible view entry, for the caller to select by default; selectedItem
	 * is the checked view entry, null until select picks a group 1 item.
	 */
	private MenuItem firstItem, selectedItem;

	/**
	 * The view from the last drawView call, null if that build failed; freeAds and onBackPressed
	 * act on it.
	 */
	private ViewDesign currentView;

	public TalbeniaMenu(Context context, Menu menu) {
		this.context = context;
		this.menu = menu;
		// Menu settings come from the TalbeniaMenu theme attribute and must be released by
		// destroy().
		this.theme = new Theme(context, null, 0, R.styleable.TalbeniaMenu, R.styleable.TalbeniaMenu_talbeniaMenu);
		this.actionIds = new LinkedHashMap<>();
	}

	/**
	 * Returns 0 for an action absent from menuList, and callers pass that 0 on as the style
	 * resource.
	 */
	private int getActionId(MenuAction action) {
		return this.actionIds.containsKey(action) ? this.actionIds.get(action) : 0;
	}

	/**
	 * Reads a text attribute, falling back to a string resource when it is unset or blank, then
	 * replaces [NAME] with the app label and [ID] with the package name; for example "Try [NAME]"
	 * in an app labelled Demo gives "Try Demo". A null array returns the resource text without
	 * replacement.
	 */
	private String resolveString(TypedArray array, int attr, int strId) {
		if (array == null)
			return this.context.getString(strId);

		String data = array.getString(attr);

		if (Helper.empty(data))
			data = this.context.getString(strId);

		return data.replace("[NAME]", Helper.getApplicationName(this.context)).replace("[ID]", this.context.getPackageName());
	}

	/**
	 * Null stays null, which MenuAction.fromClassName turns into UNKNOWN.
	 */
	private String resolveClassName(String data) {
		if (data == null)
			return null;

		// A leading dot is shorthand for the com.talbenia package, so ".menu.ShareApp" becomes
		// "com.talbenia.menu.ShareApp".
		return data.startsWith(".") ? "com.talbenia" + data : data;
	}

	private void addViewItems() {
		TypedArray views = this.theme.obtainTypedArray(R.styleable.TalbeniaMenu_viewList, 0);

		// Each non-zero entry of viewList is a style resource; its title, icon and visible flag
		// become a group 1 item whose id is that resource id, which drawView reads back.
		for (int i = 0; i < views.length(); i++)
			if (views.getResourceId(i, 0) != 0) {
				int id = views.getResourceId(i, 0);
				TypedArray array = this.context.obtainStyledAttributes(id, R.styleable.TalbeniaMenu);

				MenuItem item = this.menu.add(1, id, 0, array.getString(R.styleable.TalbeniaMenu_title)).setIcon(array.getDrawable(R.styleable.TalbeniaMenu_icon)).setVisible(array.getBoolean(R.styleable.TalbeniaMenu_visible, true));

				array.recycle();

				// Hidden entries are passed over, so firstItem stays null if no view entry is
				// visible.
				if (item.isVisible() && this.firstItem == null)
					this.firstItem = item;
			}

		views.recycle();

		// Group 1 is exclusively checkable, so checking one view item unchecks the others, like
		// radio buttons.
		this.menu.setGroupCheckable(1, true, true);
	}

	private void selectItem(MenuItem item) {
		item.setChecked(true);
		this.selectedItem = item;
	}

	private void addMenuItems() {
		TypedArray menus = this.theme.obtainTypedArray(R.styleable.TalbeniaMenu_menuList, 0);

		for (int i = 0; i < menus.length(); i++)
			if (menus.getResourceId(i, 0) != 0) {
				int id = menus.getResourceId(i, 0);
				TypedArray array = this.context.obtainStyledAttributes(id, R.styleable.TalbeniaMenu);

				boolean visible = array.getBoolean(R.styleable.TalbeniaMenu_visible, true);

				this.menu.add(2, id, 0, array.getString(R.styleable.TalbeniaMenu_title)).setIcon(array.getDrawable(R.styleable.TalbeniaMenu_icon)).setVisible(visible);
				// Actions are registered even for hidden items, so the public action methods still
				// find their style when no visible item exists.
				this.actionIds.put(MenuAction.fromClassName(this.resolveClassName(array.getString(R.styleable.TalbeniaMenu_menuClass))), id);

				array.recycle();
			}

		menus.recycle();

		// Action items are not checkable, so running one leaves the current view's check in place.
		this.menu.setGroupCheckable(2, false, false);
	}

	private void performAction(MenuItem item) {
		// Reads menuClass from the item's own style rather than from actionIds; a class that
		// matches no action maps to UNKNOWN and does nothing.
		TypedArray array = this.context.obtainStyledAttributes(item.getItemId(), R.styleable.TalbeniaMenu);
		String className = array.getString(R.styleable.TalbeniaMenu_menuClass);

		switch (MenuAction.fromClassName(this.resolveClassName(className))) {
			case FreeAds:
				this.freeAds();
				break;

			case MoreApps:
				this.moreApps();
				break;

			case ShareApp:
				this.shareApp();
				break;

			case RateApp:
				this.rateApp();
				break;

			case CloseApp:
				this.closeApp();
				break;

			default:
				break;
		}

		array.recycle();
	}

	public void closeApp() {
		TypedArray array = this.context.obtainStyledAttributes(this.getActionId(MenuAction.CloseApp), R.styleable.TalbeniaMenu);
		String message = this.resolveString(array, R.styleable.TalbeniaMenu_message, R.string.talbenia_menu_close_message);

		// confirm defaults to true, so without the attribute a dialog asks first; with confirm
		// false an Activity context finishes at once and any other context is left as is.
		if (!array.getBoolean(R.styleable.TalbeniaMenu_confirm, true))
			if (this.context instanceof Activity)
				((Activity) this.context).finish();
			else;
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

			builder.setMessage(message);
			// Only OK finishes, through FinishOnClickListener; Cancel just dismisses the dialog.
			builder.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);

			builder.show();
		}

		array.recycle();
	}

	public void create() {
		// Clearing first lets create run again without duplicating items; view items end up before
		// action items.
		this.menu.clear();

		this.addViewItems();
		this.addMenuItems();
	}

	public void destroy() {
		// Releases the theme's attributes; setHeader and setToolbar read the theme and so must run
		// before this.
		this.theme.recycle();
	}

	public ViewDesign drawView() {
		if (this.selectedItem == null)
			return null;

		// Recorded before the build, so a failed build is not retried by shouldDraw until a
		// different item is selected.
		this.lastDrawnItem = this.selectedItem;

		int viewId = this.selectedItem.getItemId();
		TypedArray array = this.context.obtainStyledAttributes(viewId, R.styleable.TalbeniaMenu);
		ViewDesign view = null;

		try {
			// viewClass must name a ViewDesign with a (Context, int) constructor, which receives
			// the item id, that is the view's style resource; any reflection failure is printed
			// and leaves null.
			view = (ViewDesign) Class.forName(this.resolveClassName(array.getString(R.styleable.TalbeniaMenu_viewClass))).getDeclaredConstructor(Context.class, int.class).newInstance(this.context, viewId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		array.recycle();

		// currentView is replaced even by null, so a failed build also turns off freeAds and back
		// handling for the old view.
		return this.currentView = view;
	}

	public void freeAds() {
		// Acts only when the current view is a ViewDesignAd; otherwise the call does nothing.
		if (this.currentView instanceof ViewDesignAd)
			((ViewDesignAd) this.currentView).ads().showRewardedDialog();
	}

	public MenuItem getFirst() {
		return this.firstItem;
	}

	public MenuItem getSelected() {
		return this.selectedItem;
	}

	public void moreApps() {
		TypedArray array = this.context.obtainStyledAttributes(this.getActionId(MenuAction.MoreApps), R.styleable.TalbeniaMenu);
		String devId = array.getString(R.styleable.TalbeniaMenu_developerId);

		// Opens the Google Play developer page named by the developerId attribute of the MoreApps
		// style.
		this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + devId)));

		array.recycle();
	}

	public boolean onBackPressed() {
		// True only when a drawn view consumed the back press; with no view the caller must handle
		// it.
		return this.currentView != null && this.currentView.onBackPressed();
	}

	public void rateApp() {
		TypedArray array = this.context.obtainStyledAttributes(this.getActionId(MenuAction.RateApp), R.styleable.TalbeniaMenu);
		String message = this.resolveString(array, R.styleable.TalbeniaMenu_message, R.string.talbenia_menu_rate_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		builder.setMessage(message);
		// OK hands off to RateAppClickListener; Cancel only dismisses.
		builder.setPositiveButton(android.R.string.ok, new RateAppClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);

		builder.show();

		array.recycle();
	}

	public void select(MenuItem item) {
		if (item == null)
			return;

		// Group 1 items become the checked view, group 2 items run their action at once without
		// changing the selection, and items of any other group are ignored.
		if (item.getGroupId() == 1)
			this.selectItem(item);
		else if (item.getGroupId() == 2)
			this.performAction(item);
	}

	public void setHeader(View header, int imageId, int titleId, int subtitleId) {
		this.header = header;

		// The image, title and subtitle are set from the theme's icon, title and subtitle; a view
		// not found or an attribute not set leaves the layout's own content.
		if (this.header != null) {
			ImageView image = this.header.findViewById(imageId);

			if (image != null && this.theme.hasValue(R.styleable.TalbeniaMenu_icon))
				image.setImageResource(this.theme.getResourceId(R.styleable.TalbeniaMenu_icon, 0));

			TextView title = this.header.findViewById(titleId);

			if (title != null && this.theme.hasValue(R.styleable.TalbeniaMenu_title))
				title.setText(this.theme.getString(R.styleable.TalbeniaMenu_title));

			TextView subtitle = this.header.findViewById(subtitleId);

			if (subtitle != null && this.theme.hasValue(R.styleable.TalbeniaMenu_subtitle))
				subtitle.setText(this.theme.getString(R.styleable.TalbeniaMenu_subtitle));
		}
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;

		if (this.toolbar != null)
			this.toolbar.setVisibility(this.theme.getBoolean(R.styleable.TalbeniaMenu_toolbar, true) ? View.VISIBLE : View.GONE);
	}

	public void shareApp() {
		TypedArray array = this.context.obtainStyledAttributes(this.getActionId(MenuAction.ShareApp), R.styleable.TalbeniaMenu);

		String message = this.resolveString(array, R.styleable.TalbeniaMenu_message, R.string.talbenia_menu_share_message);
		String dialog = this.resolveString(array, R.styleable.TalbeniaMenu_dialog, R.string.talbenia_menu_share_dialog);

		// The message goes out as plain text through the system chooser, whose title is the dialog
		// attribute.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		this.context.startActivity(Intent.createChooser(intent, dialog));

		array.recycle();
	}

	public boolean shouldDraw() {
		// True when the selected view item differs from the last drawn one; selecting A, drawing
		// it, then selecting A again gives false.
		return this.selectedItem != null && !this.selectedItem.equals(this.lastDrawnItem);
	}

	enum MenuAction {

		// classes
		FreeAds("com.talbenia.menu.FreeAds"), MoreApps("com.talbenia.menu.MoreApps"), ShareApp("com.talbenia.menu.ShareApp"), RateApp("com.talbenia.menu.RateApp"), CloseApp("com.talbenia.menu.CloseApp"), UNKNOWN("");

		private String className;

		MenuAction(String className) {
			this.className = className;
		}

		/**
		 * Matching is exact, so a name not listed here, or null, gives UNKNOWN.
		 */
		public static MenuAction fromClassName(String className) {
			for (MenuAction action : MenuAction.values())
				if (action.className.equals(className))
					return action;

			return MenuAction.UNKNOWN;
		}

	}

}
