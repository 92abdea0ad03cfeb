// Stand-in for the host's data-model API (not the host's code): base of XPath function classes.
package dreisoft.tresos.datamodel2.api.model.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.lib2.api.log.APIInvalidOperationException;

/**
 * Base of the classes whose public static functions the host calls by reflection.
 */
public abstract class AbstractXPathFunctions {
	// turns a function's argument into the configuration node it stands for
	protected static DCtxt toDCtxt(Object obj) throws APIInvalidOperationException {
		if (obj instanceof DCtxt) {
			return (DCtxt) obj;
		}
		throw new APIInvalidOperationException("not a configuration node: " + obj);
	}
}
