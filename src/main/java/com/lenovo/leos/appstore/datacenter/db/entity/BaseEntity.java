package com.lenovo.leos.appstore.datacenter.db.entity;

import java.io.Serializable;

/**
 * The common base of the store's data entities: they travel in intents and caches as Serializable.
 */
public abstract class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
