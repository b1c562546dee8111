package com.talbenia.view;

/**
 * This is the parent class for all *View classes. It holds the underlying
 * views of a view.
 */
public class TalbeniaView {

	/** Constructor. */
	public TalbeniaView() {
	}
}
