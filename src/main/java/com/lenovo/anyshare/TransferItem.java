/*
 * One entry in a transfer list, wrapping a source that is either a collection or a single item;
 * size, label and content type are each read from whichever kind it is. Progress, selection,
 * checking and import state are kept in public fields.
 */
package com.lenovo.anyshare;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class TransferItem {
	public long transferred = 0;
	public boolean selected = false;
	public boolean checked = false;
	public ImportState importState = ImportState.UNIMPORTED;
	public ContentSource2 source;
	public String name;
	public long size;

	public TransferItem(ContentSource2 source) {
		Preconditions.checkNotNull(source);

		this.source = source;
		// Size is copied once here, so later changes in the source do not reach it.
		this.size = (source.getKind() == ContentKind.COLLECTION ? source.getCollection().getSize()
				: source.getItem().getSize());
	}

	public boolean isCollection() {
		return this.source.getKind() == ContentKind.COLLECTION;
	}

	public CharSequence getLabel() {
		CharSequence label;
		if (this.source.getKind() == ContentKind.COLLECTION) {
			String contentCount = "(" + this.source.getCollection().getItemCount() + ")";
			SpannableString span = new SpannableString(this.source.getCollection().getName() + " " + contentCount);
			// Both spans cover only the count suffix; for a collection named Music with 3 items
			// the label is "Music (3)", and "(3)" covers its last three characters.
			span.setSpan(new ForegroundColorSpan(-9079435), span.length() - contentCount.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(12, true), span.length() - contentCount.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			label = span;
		} else {
			label = this.source.getItem().getName();
		}
		return label;
	}

	public ContentType getContentType() {
		return (this.source.getKind() == ContentKind.COLLECTION ? this.source.getCollection()
				.getContentType() : this.source.getItem().getContentType());
	}
}
