package com.ixsario.zd;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
