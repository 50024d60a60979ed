package com.obvanex.appcloud.loader;

// TODO issue 7
public abstract class LoadTask {
	public abstract void load(String... urls);
	public interface ImageLoadCallback { void onLoaded(Object result, Object tag); }
}
