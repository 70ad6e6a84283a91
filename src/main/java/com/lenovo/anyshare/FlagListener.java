/*
 * Share event listener whose only working callback is onFilter, which returns whether the data
 * source has more content and turns the active flag off once it has none; the other callbacks do
 * nothing.
 */
package com.lenovo.anyshare;

class FlagListener implements ShareEventListener {
    final TaskOwner owner;
    FlagListener(TaskOwner owenr)
    {
        this.owner = owenr;
        active = true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onItemChanged(ContactField item) {

    }

    @Override
    public boolean onFilter(ContentSource dataSource) {
        if(!dataSource.hasMore())
            active = false;
        else
            return true;
        return false;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onClear() {

    }

    /**
     * Starts true in the constructor and becomes false the first time onFilter sees a source with
     * no more content; nothing here sets it back.
     */
    public boolean isActive() {
        return active;
    }

    private boolean active;
}
