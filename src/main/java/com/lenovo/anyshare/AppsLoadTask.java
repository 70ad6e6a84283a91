/*
 * Loads an apps view's category lists and binds them to its adapter. execute creates or reloads
 * the root app album, loads, sorts and pins each category container, sorts the categories, and can
 * put a zip-items album first. onFailure pushes the stored list into the adapter, scrolls to the
 * top and switches the empty and progress views.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.apps.AppsView;

import java.util.Collections;
import java.util.List;

public class AppsLoadTask extends BaseTask {
	final AppsView view;
	final boolean includeHidden;

	public AppsLoadTask(AppsView appsView, boolean includeHidden) {
		this.view = appsView;
		this.includeHidden = includeHidden;
	}

	@Override
	public void execute() {
		try {
			// The first run creates the album. Later runs reload it only when hidden items are
			// requested, and otherwise reuse what is already loaded.
			if (AppsView.getContainer(this.view) == null) {
				AppsView.setContainer(this.view, AppsView.getSource(this.view)
						.createAlbum(ContentType.APP, "system"));
			} else if (this.includeHidden) {
				AppsView.getSource(this.view).loadContainer(
						AppsView.getContainer(this.view));
			}

			for (ContentContainer container : (List<ContentContainer>) AppsView.getContainer(this.view)
					.getContainers()) {
				// Unloaded containers are always loaded; includeHidden forces loaded ones to
				// reload as well.
				if (!container.isLoaded() || this.includeHidden) {
					AppsView.getSource(this.view).loadContainer(container);
				}

				// Sorting and pinning run on every container, including ones that were not
				// reloaded.
				Collections.sort(container.getItems(), ContentActions.getComparator());
				AppsView.pinApps(view, container.getItems());
			}

			List<ContentContainer> apps = AppsView.getContainer(this.view)
					.getContainers();
			Collections.sort(apps, AppsView.getSortComparator(this.view));

			AppsView.setApps(this.view, apps);

			// The zip entry is added only when the view shows zips and the context has zip items;
			// if its album cannot be created, the zip entry is quietly left out.
			if (!AppsView.isShowZip(this.view)
					|| !AppPackageLoader.hasZipItems(this.view.getContext())) {
				return;
			}

			ContentContainer target;
			
			try {
				target = ContentManager.getInstance().getSource()
						.createAlbum(ContentType.APP, "zip/items");
			} catch (ContentException e) {
				return;
			}
			
			// An empty zip album is not shown.
			if (target.getItems().isEmpty()) {
				return;
			}
			
			Collections.sort(target.getItems(), AppsView.getOrderComparator(view));
			// Index 0 puts the zip album ahead of every category.
			AppsView.getApps(this.view).add(0, target);
		} catch (ContentException e) {
			Logger.error("UI", e.toString());
			AppsView.setContainer(view, null);
			AppsView.getApps(view).clear();
		}
	}

	@Override
	public void onFailure(Exception exception) {
		AppsView.getAdapter(this.view).setItems(AppsView.getApps(this.view));
		AppsView.getListView(this.view).setPosition(0);
		// The info view is shown (0) only when the adapter is empty; the progress view is hidden
		// (8) in every case.
		AppsView.getInfoView(this.view).setVisibility(AppsView.getAdapter(this.view).isEmpty() ? 0 : 8);
		AppsView.getProgressView(this.view).setVisibility(8);
	}
}
