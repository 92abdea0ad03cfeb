// Stand-in for the host's data-model API (not the host's code): a value kept per configuration.
package dreisoft.tresos.datamodel2.api.model;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.w3c.dom.Document;

/**
 * A value built once per loaded configuration by the given builder and handed back after that.
 */
public class Cache<T> {
	private final Function<DCtxt, T> builder;
	private final Map<Document, T> values = new WeakHashMap<Document, T>();

	public Cache(Function<DCtxt, T> builder) {
		this.builder = builder;
	}

	public synchronized T get(DCtxt ctxt) {
		return values.computeIfAbsent(ctxt.doc, doc -> builder.apply(ctxt));
	}
}
