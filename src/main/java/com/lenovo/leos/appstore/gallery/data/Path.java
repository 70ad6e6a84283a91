/*
 * Key that names an image by its type and its file path.
 */
package com.lenovo.leos.appstore.gallery.data;

public class Path { 
	
	public enum PathType{ ALBUM, LOCALIMAGE, BIGIMAGE }

	private PathType keyType;
	
	private String filePath;
	
	public Path(PathType keyType) {
		super();
		this.keyType = keyType;
	}
	
    /**
     * Equal when the other object is a Path with the same key type and the two file paths are
     * either both null or equal strings. For example, ALBUM with null matches ALBUM with null but
     * not ALBUM with a path.
     */
    public boolean equels(Object obj) {
        boolean ret = false;
        if(obj instanceof Path){
            Path path = (Path)obj;
            if((filePath != null || path.getFilePath() == null)
                    && (filePath == null || filePath.equals(path.getFilePath()))
                    && (keyType == path.getKeyType())){
                ret = true;
            }
        }
        return ret;
    }

	public String getFilePath() {
		return filePath;
	}

	public PathType getKeyType() {
		return keyType;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setKeyType(PathType keyType) {
		this.keyType = keyType;
	}
}
