/*
 * Plain mutable holder for output lines, an error message and a success flag.
 */
package com.lenovo.leos.appstore.su;

import java.util.ArrayList;
import java.util.List;

public class ConsoleOutput {
    
    public List<String>  contents = new ArrayList<String>();
    public String        error = "";
    /**
     * Starts false, so a result counts as failed until set.
     */
    public boolean       isSuccess = false;
}
