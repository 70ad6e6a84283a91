/*
 * Defines a base tab view that loads its content asynchronously by command string. runCommand
 * wraps the command in a new LoadContentTask, which calls the subclass's processData in its
 * doInBackground step and then passes the same command and the boolean result to updateUiAfterLoad
 * in onPostExecute. The lifecycle hooks destroy, initForLoad, pause and resume do nothing here, so
 * subclasses override only those they need.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.utils.LeAsyncTask;

public abstract class AppDetailAbstractTabView extends RelativeLayout implements IViewLazyLoad  {

    public AppDetailAbstractTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDetailAbstractTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public AppDetailAbstractTabView(Context context) {
        super(context);
    }
    
	protected String referer;

    public void destroy() {
    }

    public void initForLoad() {
    }

    public void pause() {
    }
    
    /**
     * Each call starts a fresh task, so repeated commands can load concurrently.
     */
    public void runCommand(String cmd) {
        LoadContentTask loadContentTask = new LoadContentTask();
        loadContentTask.execute(cmd);
    }

    /**
     * Returns whether loading succeeded; that flag is what updateUiAfterLoad receives.
     */
    abstract boolean processData(String cmd);

    abstract void updateUiAfterLoad(String cmd, boolean result);

    public void resume() {
    }

    private class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        /**
         * Kept so onPostExecute can report which command produced the result.
         */
        private String cmd = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // Any exception from processData is printed and turned into a false result.
            try {
                cmd = params[0];
                return processData(cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            // UI update errors are swallowed so the task still completes normally.
            try {
                updateUiAfterLoad(cmd, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
    
	public void setReferer(String from) {
		this.referer = from;
	}
}
