/*
 * A tree node owning named children, each a directory or a leaf, that returns an existing child by
 * name or creates and stores one. Both lookups lock PathNode.class, the monitor the static path
 * methods hold, so the tree changes under one lock.
 */
package com.lenovo.anyshare;

class PathDirectory extends PathNode {
    ChildMap children;
    
    PathDirectory(PathDirectory parent, String name)
    {
        super(parent, name);
    }

    public PathDirectory getOrCreateDirectory(String name)
    {
        synchronized (PathNode.class) {
            // Directories that never had a child keep children null; the map is created on first
            // lookup.
            if (children == null) children = new ChildMap();
            PathNode pn = (PathNode) children.get(name);
            PathDirectory pd = null;
            
            if (pn != null) {
                // A name already used by a leaf fails this assertion rather than being replaced.
                AssertUtil.assertTrue(pn instanceof PathDirectory);
                pd = (PathDirectory)pn;
            }
    
            if (pd == null) {
                pd = new PathDirectory(this, name);
                children.put(name, pd);
            }
    
            AssertUtil.assertNotNull(pd);
            return pd;
        }
    }
    
    public PathLeaf getOrCreateLeaf(String name)
    {
        synchronized (PathNode.class) {
            if (children == null) children = new ChildMap();
            PathNode pn = (PathNode) children.get(name);
            PathLeaf pl = null;
            
            if (pn != null) {
                AssertUtil.assertTrue(pn instanceof PathLeaf);
                pl = (PathLeaf)pn;
            }
    
            if (pl == null) {
                pl = new PathLeaf(this, name);
                children.put(name, pl);
            }
    
            AssertUtil.assertNotNull(pl);
            return pl;
        }
    }
}
