/*
 * Keeps one shared tree of named nodes under a static ROOT directory, mapping slash-separated
 * paths to nodes and each node to a weakly held content item. find and findLeaf split a path, walk
 * down from the root creating missing directories, and return the final node; toString rebuilds
 * the path by walking parents back up. Every tree access locks PathNode.class, so lookups, value
 * updates and path rendering never interleave.
 */
package com.lenovo.anyshare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PathNode {
    private static PathDirectory rootNode = new PathDirectory(null, "ROOT");

    private final String name;
    private final PathDirectory parent;
    /**
     * Weak, so a bound item can be garbage collected while the node stays in the tree; getValue
     * then returns null.
     */
    private WeakReference valueRef;

    PathNode(PathDirectory parent, String name) {
        AssertUtil.assertNotNull(name);
        this.parent = parent;
        this.name = name;
    }
    
    public static PathNode find(String path) {
        AssertUtil.assertNotNull(path);
        
        synchronized (PathNode.class) {
            String[] segments = splitPath(path);
            PathDirectory parent;
            PathNode leaf;

            if (segments.length == 0) {
                leaf = rootNode;
            } else {
                parent = rootNode;
                for (int i = 0; i < segments.length - 1; i++) {
                    parent = parent.getOrCreateDirectory(segments[i]);
                }
                // The last segment is fetched as a directory too, so find always returns the root
                // or a PathDirectory; a path ending at a leaf's name fails the directory
                // assertion.
                leaf = parent.getOrCreateDirectory(segments[segments.length - 1]);
                AssertUtil.assertNotNull(leaf);
            }

            return leaf;
        }
    }
    
    public static PathLeaf findLeaf(String path) {
        AssertUtil.assertNotNull(path);

        synchronized (PathNode.class) {
            String[] segments = splitPath(path);
            
            // it is an error to ask for a leaf on the root node
            AssertUtil.assertTrue(segments.length > 0);
    
            PathDirectory parent = rootNode;
            for (int i = 0; i < segments.length - 1; i++) {
                parent = parent.getOrCreateDirectory(segments[i]);
            }
    
            // Only the last segment becomes a leaf, e.g. "/a/b/c" yields directories a and b and
            // leaf c.
            PathLeaf leaf = parent.getOrCreateLeaf(segments[segments.length - 1]);
    
            AssertUtil.assertNotNull(leaf);
            return leaf;
        }
    }

    private String[] toSegments() {
        synchronized (PathNode.class) {
            int count = 0;
            PathNode node = this;
    
            // The first pass counts depth to size the array and the second fills it from the end,
            // so a node at /a/b gives ["a","b"]; the root gives an empty array.
            while (node != rootNode) {
                node = node.parent;
                count++;
            }
    
            String[] segments = new String[count];
    
            node = this;
            while (node != rootNode) {
                segments[--count] = node.name;
                node = node.parent;
            }
    
            return segments;
        }
    }

    // splits "/a/b/{c/d}" into segments; slashes inside braces do not split
    private static String[] splitPath(String p) {
        // A non-empty path must start with '/'. Tracing "/a/{b/c}/d": "a" stops at index 2, the
        // brace scan passes the slash at 5 and stops at 8 for "{b/c}", then "d" runs to the end.
        int n = p.length();
        String[] segments;
        
        if (n == 0) return new String[0];
        if (p.charAt(0) != '/') throw new RuntimeException("malformed path:" + p);
        
        ArrayList result = new ArrayList();
        int iChar;
        
        for (int i = 1; i < n; i = iChar + 1) {
            int brackets = 0;
            
            for (iChar = i; iChar < n; iChar++) {
                char c = p.charAt(iChar);
                
                if(c == '{') {
                    brackets += 1;
                } else if(c == '}') {
                    brackets -= 1;
                } else if(brackets == 0 && c == '/') {
                    break;
                }
            }
            
            if(brackets != 0) {
                throw new RuntimeException("unbalanced brace in path:" + p);
            }
            
            // A trailing slash adds nothing because the loop ends at n, while a doubled slash adds
            // an empty segment.
            result.add(p.substring(i, iChar));
        }
        
        segments = new String[result.size()];
        result.toArray(segments);
        
        return segments;
    }
    
    public ContentItem getValue()
    {
        synchronized (PathNode.class) {
            return valueRef == null ? null : (ContentItem)valueRef.get();

        }
    }
    
    public void setValue(ContentItem value)
    {
        synchronized (PathNode.class) {
            // Media items bind only to leaves and containers only to directories; the item is also
            // given this node as its path, linking both ways.
            AssertUtil.assertTrue(
                    (value instanceof MediaItem && this instanceof PathLeaf) ||
                    (value instanceof ContentContainer && this instanceof PathDirectory));
            value.setPath(this);
            valueRef = new WeakReference(value);
        }
    }
    
    @Override
    public String toString()
    {
        synchronized (PathNode.class) {
            StringBuilder sb = new StringBuilder();
            String[] segments = toSegments();
            for (int i = 0; i < segments.length; i++) {
                sb.append("/");
                sb.append(segments[i]);
            }
            return sb.toString();
        }
    }

}
