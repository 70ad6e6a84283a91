/*
 * Base for selectable gallery items: subclasses supply delete and the same-data comparison, while
 * the base keeps a selected flag that starts false and reports every item as editable.
 */
package com.lenovo.leos.appstore.gallery.data;

public abstract class ImageObject {
    abstract public int delete();

    /**
     * 是否同一数据
     * 
     * @param obj
     * @return true：同一数据
     */
    abstract public boolean isSameObject(ImageObject obj);

    private boolean selected = false;

    public boolean isEditAble() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
