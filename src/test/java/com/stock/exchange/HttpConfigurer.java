/*
 * Robolectric configurer that keeps the normal Android instrumentation but excludes the
 * org.apache.http package from the sandbox.
 */
package com.stock.exchange;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/** Lets the app use httpclient's org.apache.http classes instead of android-all's old copies. */
public class HttpConfigurer extends AndroidConfigurer {
	public HttpConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// Called after the base setup so that this exclusion is added on top of it.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
