/*
 * Immutable entry: a name tagged as parent link, directory or document.
 */
package com.artifex.mupdf;

public class ChoosePDFItem {
	public enum Type { PARENT, DIR, DOC };

	public final Type type;
	public final String name;

	public ChoosePDFItem(Type t, String n)
	{
		type = t;
		name = n;
	}
}
