/*
 * Empty interface that ShareListener extends; it declares no methods.
 */
package com.lenovo.anyshare;

public interface ShareObserver {

}
