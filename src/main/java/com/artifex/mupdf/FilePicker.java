/*
 * pick hands this picker to the support object given at construction; subclasses receive a chosen
 * Uri through onPick.
 */
package com.artifex.mupdf;

import android.net.Uri;

public abstract class FilePicker
{
	public interface FilePickerSupport
	{
		void performPickFor(FilePicker picker);
	}

	private final FilePickerSupport support;

	public FilePicker(FilePickerSupport support) {
		this.support = support;
	}

	public void pick()
	{
		support.performPickFor(FilePicker.this);
	}

	public abstract void onPick(Uri uri);
}
