// Stand-in for the host's data-model API (not the host's code): the node an XPath function runs on.
package dreisoft.tresos.datamodel2.api.model.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

/**
 * The context node the host hands to an XPath function.
 */
public class CurrentContext {
	private final DCtxt ctxt;

	public CurrentContext(DCtxt ctxt) {
		this.ctxt = ctxt;
	}

	public DCtxt getDCtxt() {
		return ctxt;
	}
}
