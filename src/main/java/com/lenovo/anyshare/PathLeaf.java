/*
 * An end node of the path tree, which holds no children.
 */
package com.lenovo.anyshare;

class PathLeaf extends PathNode {
    PathLeaf(PathDirectory parent, String name) {
        super(parent, name);
    }
}
